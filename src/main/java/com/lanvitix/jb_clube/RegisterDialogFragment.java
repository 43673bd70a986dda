/*
 * Shows a registration form, checks the entered data and registers the user on the club's server.
 * The submit button checks email, phone and password confirmation, then opens a blocking progress
 * dialog and calls getClub. getClub reuses Globals.clubInfo if it is set, or fetches it and points
 * Globals.netServices at the club's base URL; register then posts the form with a hashed password.
 * The CPF field is checked locally on each edit and, when valid, also on the server. The listener
 * is only called when the server rejects the registration with an error code.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.lanvitix.jb_clube.classes.ClubInfo;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterDialogFragment extends DialogFragment {
    private EditText etClubId;
    private EditText etName;
    private EditText etEmail;
    private EditText etPhone;
    private EditText etCPF;
    private EditText etPass;
    private EditText etPassConf;
    private EditText etReferalCode;

    private TextView tvErrorName;
    private TextView tvErrorEmail;
    private TextView tvErrorPhone;
    private TextView tvErrorCPF;
    private TextView tvErrorPass;
    private TextView tvErrorPassConf;
    private TextView tvErrorReferalCode;

    /**
     * Set through setListener and may stay null, so it is null-checked before the result callback
     * uses it.
     */
    private RegisterDialogInterface registerDialogInterface;

    /**
     * Created anew on each submit that passes the checks; the getClub and register callbacks
     * dismiss it on their error and result paths.
     */
    private ProgressDialog pd;

    private String lpass;

    public void setListener(RegisterDialogInterface registerDialogInterface){
        this.registerDialogInterface = registerDialogInterface;
    }

    /**
     * The transparent background lets the layout's own shape show, and the title bar is removed
     * before the view is returned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_register, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // If the fragment is not attached, no listeners or fields are set up, so the fields stay
        // null and show() skips clearing them.
        if (getActivity() == null)
            return;

        view.findViewById(R.id.imageButton5).setOnClickListener(view1 -> dismiss());

        etClubId = view.findViewById(R.id.etClubId);
        etName = view.findViewById(R.id.etName);
        etEmail = view.findViewById(R.id.etEmail);
        etPhone = view.findViewById(R.id.etPhone);
        etCPF = view.findViewById(R.id.etCPF);
        etPass = view.findViewById(R.id.etPass);
        etPassConf = view.findViewById(R.id.etPassConf);
        etReferalCode = view.findViewById(R.id.etReferalCode);

        tvErrorName = view.findViewById(R.id.tvErrorName);
        tvErrorEmail = view.findViewById(R.id.tvErrorEmail);
        tvErrorPhone = view.findViewById(R.id.tvErrorPhone);
        tvErrorCPF = view.findViewById(R.id.tvErrorCPF);
        tvErrorPass = view.findViewById(R.id.tvErrorPass);
        tvErrorPassConf = view.findViewById(R.id.tvErrorPassConf);
        tvErrorReferalCode =  view.findViewById(R.id.tvErrorReferalCode);

        // The full-name check runs only when the name field loses focus (b is false), not on
        // submit.
        etName.setOnFocusChangeListener((view1, b) -> {
            if (!b)
                validateFullName();
        });

        TextView tvVersionName = view.findViewById(R.id.textView25);
        TextView tvClubName = view.findViewById(R.id.textView27);

        tvVersionName.setText(Globals.VERSION_NAME);
        etClubId.setVisibility(Globals.isPagSeguro() ? View.GONE : View.GONE);
        tvClubName.setText("2015");

        if (Globals.isPagSeguro()) {

            if (Globals.clubInfo != null)
                tvClubName.setText("Clube " + Globals.clubInfo.Name);
        }

        // Each edit runs validateCPF, which shows the invalid message on a failed checksum; only a
        // valid checksum triggers the server's checkCpf request, whose reply replaces that
        // message.
        etCPF.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (validateCPF(s.toString())) {
                    HashMap<String, String> mapParams = new HashMap<>();
                    // The raw field text is sent, including any dots or dashes; the digit
                    // stripping in isValidCPF only affects the local check.
                    mapParams.put("data", etCPF.getText().toString());
                    Globals.netServices.getRegisterService("?f=checkCpf", mapParams, object -> {
                        if (object.Success) {
                            if (object.Error == 0) {
                                setErrorMessage(tvErrorCPF, getActivity().getString(R.string.ok));
                            } else {
                                if (object.ResponseData instanceof String)
                                    setErrorMessage(tvErrorCPF, (String) object.ResponseData);
                            }
                        }
                    });
                }
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        view.findViewById(R.id.button33).setOnClickListener(view1 -> {
            if (getActivity() == null)
                return;

            String clubId = etClubId.getText().toString();
            String name = etName.getText().toString();
            String email = etEmail.getText().toString();
            String phone = etPhone.getText().toString();
            String cpf = etCPF.getText().toString();
            String pass = etPass.getText().toString();
            String passConf = etPassConf.getText().toString();
            String referalCode = etReferalCode.getText().toString();

            // Both messages are cleared first because validateEmail and validatePhone only set a
            // message on failure and never clear it.
            setErrorMessage(tvErrorEmail, "");
            setErrorMessage(tvErrorPhone, "");
            validateEmail();
            validatePhone();
            boolean passMatch = pass.equals(passConf);
            setErrorMessage(tvErrorPassConf, passMatch ? "" : getActivity().getString(R.string.confirmacao_senha_invalida));
            // Only the email '@' check, a phone of at least 11 characters and matching passwords
            // block the request here.
            if (!email.contains("@") || phone.length() < 11 || !passMatch)
                return;

            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();

            lpass = pass;

            // While NetServices is still initializing, getClub is stored as the single
            // OnInitialized callback, replacing any earlier one; otherwise it runs at once.
            if (NetServices.initializing) {
                NetServices.OnInitialized = () -> getClub();
            } else {
                getClub();
            }
        });

        this.setCancelable(false);
    }

    private void validateFullName() {
        // Splits on single spaces after trimming, so "Ana Souza" gives 2 parts and passes, while
        // "Ana" gives 1 and fails.
        String[] names = etName.getText().toString().trim().split(" ");
        if (names.length < 2){
            setErrorMessage(tvErrorName, getActivity().getString(R.string.nome_completo_invalido));
        }
        else {
            setErrorMessage(tvErrorName, "");
        }
    }

    private void validateEmail() {
        String email = etEmail.getText().toString();
        if (!email.contains("@")){
            setErrorMessage(tvErrorEmail, getActivity().getString(R.string.email_invalido));
        }
    }

    private void validatePhone() {
        String phone = etPhone.getText().toString();
        // Counts every character, so any 11-character text passes, digits or not.
        if (!(phone.length() >= 11)){
            setErrorMessage(tvErrorPhone, getActivity().getString(R.string.telefone_invalido));
        }
    }

    /**
     * Writes the invalid message as a side effect but does not clear it on success; the server
     * reply does that.
     */
    private boolean validateCPF(String cpf) {
        boolean isOk = isValidCPF(cpf);

        if (!isOk){
            setErrorMessage(tvErrorCPF, getActivity().getString(R.string.cpf_invalido));
        }

        return isOk;
    }

    /**
     * Strips non-digits, requires 11 digits and compares the last two with computed check digits.
     * Example: for base 111444777 the weighted sum is 162, 162 % 11 = 8, so the first digit is 3;
     * with 1114447773 the sum is 204, 204 % 11 = 6, so the second is 5, and "111.444.777-35"
     * passes.
     */
    public static boolean isValidCPF(String cpf) {
        cpf = cpf.replaceAll("[^0-9]", "");

        if (cpf.length() != 11) {
            return false;
        }

        // Rejects eleven copies of one digit, such as 00000000000, which would otherwise pass the
        // check-digit test.
        if (cpf.matches("(\\d)\\1{10}")) {
            return false;
        }

        String baseCPF = cpf.substring(0, 9);
        String dv1 = calculateCheckDigit(baseCPF, 10);
        String dv2 = calculateCheckDigit(baseCPF + dv1, 11);
        String cpfGerado = dv1 + dv2;

        String cpfOriginal = cpf.substring(9, 11);
        return cpfGerado.equals(cpfOriginal);
    }

    /**
     * Multiplies each digit by a weight that starts at initialWeight and drops by one; a remainder
     * mod 11 below 2 gives 0, otherwise the digit is 11 minus the remainder.
     */
    private static String calculateCheckDigit(String base, int initialWeight) {
        int weight = initialWeight;
        int sum = 0;
        char[] digits = base.toCharArray();

        for (char digit : digits) {
            sum += Character.getNumericValue(digit) * weight;
            weight--;
        }

        int remainder = sum % 11;
        if (remainder < 2) {
            return "0";
        } else {
            return String.valueOf(11 - remainder);
        }
    }

    /**
     * Non-null while a club lookup is in flight, so repeated getClub calls do not start a second
     * lookup; the callback clears it.
     */
    private Request request;
    private void getClub() {
        if (Globals.clubInfo != null) {
            // With club info already loaded, register is posted to this thread's message queue
            // instead of being called directly.
            new Handler().post(this::register);
            return;
        }

        if (request != null)
            return;

        // The club ID field is overwritten before the lookup, so the query always uses this value.
        etClubId.setText("2015");
        request = new NetServices(getActivity()).getClub(etClubId.getText().toString(), object -> {
            request = null;

            if (object.Success && object.ResponseData instanceof JSONObject) {
                try {
                    Globals.clubInfo = ClubInfo.fromJson(((JSONObject) object.ResponseData).getString("data"));

                    // Ensures the base URL ends with '/' before it becomes the server base.
                    if (!Globals.clubInfo.BaseUrl.endsWith("/"))
                        Globals.clubInfo.BaseUrl += "/";

                    Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

                    // A MinAppVersion of 0 ends the flow with a message; register repeats this
                    // check for the path where the club info was cached.
                    if (Globals.clubInfo.MinAppVersion == 0) {
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
                        pd.dismiss();
                        return;
                    }
                    register();
                } catch (JSONException e) {
                    e.printStackTrace();

                    Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    etClubId.requestFocus();

                    pd.dismiss();
                }
            } else {
                pd.dismiss();
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro));
            }
        });

    }

    public static RegisterDialogFragment newInstance() {
        return new RegisterDialogFragment();
    }

    /**
     * An empty message clears the error label.
     */
    private void setErrorMessage(TextView textView, String message){
        textView.setText(message);
    }

    /**
     * If no club info exists yet, control goes back to getClub, which calls register again once
     * the lookup succeeds.
     */
    private void register() {
        if (Globals.clubInfo == null) {
            getClub();
            return;
        }

        if (getActivity() == null)
            return;

        if (Globals.clubInfo.MinAppVersion == 0) {
            Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
            pd.dismiss();
            return;
        }

        String clubId = etClubId.getText().toString();
        String name = etName.getText().toString();
        String email = etEmail.getText().toString();
        String phone = etPhone.getText().toString();
        String cpf = etCPF.getText().toString();
        String pass = etPass.getText().toString();
        String passConf = etPassConf.getText().toString();
        String referalCode = etReferalCode.getText().toString();

        String passHash;
        try {
            // Only the hash of the password is sent. If hashing throws, the method returns before
            // any request is made.
            passHash = Globals.getHashed(pass);
        } catch (Exception e) {
            e.printStackTrace();
            pd.dismiss();
            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2]");
            return;
        }

        // Besides the form fields, the hashed password and the device ID are sent; the plain
        // password is not.
        HashMap<String, String> mapParams = new HashMap<>();
        mapParams.put("name", name);
        mapParams.put("email", email);
        mapParams.put("phone", phone);
        mapParams.put("cpf", cpf);
        mapParams.put("referalCode", referalCode);
        mapParams.put("pass", passHash);
        mapParams.put("did", Globals.DEVICE_ID);

        Globals.netServices.postRegisterService("?f=register", mapParams, object -> {
            // Dismissed first, so every outcome of the request ends with the progress dialog
            // closed.
            pd.dismiss();

            if (object.Success) {
                try {
                    // ResponseData is cast to String before the instanceof check further down. A
                    // non-string response therefore fails here and is reported as error " [3]"
                    // instead of reaching error " [1]".
                    JSONObject json = new JSONObject((String) object.ResponseData);
                    int error = json.getInt("error");

                    // Error 0 means success: a message is shown and the dialog closes once it is
                    // acknowledged.
                    if (error == 0) {
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.cadastro_realizado_com_sucesso), this::dismiss);
                        return;
                    } else {
                        String msg = json.getString("data");

                        if (object.ResponseData instanceof String) {
                            // The server's text is shown with the code appended, e.g. "msg[4]";
                            // afterwards the listener gets register=false, the email as login and
                            // the confirmation password.
                            Globals.showMessage(getActivity(), msg + "[" + error + "]", () -> {
                                if (registerDialogInterface != null)
                                    registerDialogInterface.onResult(false, clubId, email, passConf);
                            });
                        } else {
                            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                        }

                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            // Reached when Success is false or parsing threw; the raw response is appended to the
            // message.
            Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3]" + " - " + object.ResponseData);
        });
    }

    /**
     * Commits with state loss allowed, so showing after the host saved its state does not throw,
     * and any IllegalStateException is only logged. When the view already exists, the fields are
     * cleared so a reused instance starts empty.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        try {
            FragmentTransaction ft = manager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("RegisterDialogFragment", "Exception", e);
        }

        if (etClubId != null) {
            etClubId.setText("");
            etName.setText("");

            etEmail.setText("");
            etPhone.setText("");
            etCPF.setText("");

            etPass.setText("");
            etPassConf.setText("");
            etReferalCode.setText("");
        }
    }

    public interface RegisterDialogInterface {
        /**
         * The boolean returned by onResult is not used in this dialog.
         */
        boolean onResult(boolean register, String clubId, String login, String pass);
    }
}
