/*
 * Shows a modal administrator login dialog. It collects user, password and agent, hashes the
 * password, loads the club's info to set the server base, then sends the admin login and stores
 * the returned user data in Globals. The button handler checks the fields, shows a progress dialog
 * and starts getClub, either at once or, while NetServices is still initializing, as its
 * OnInitialized callback. getClub continues into login, and login reports to the
 * LoginDialogInterface listener, whose return value decides whether the dialog closes. The fields
 * pd and lpass carry state across these asynchronous steps, so the click handler sets them before
 * getClub runs.
 */
package com.lanvitix.jb_clube;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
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

import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AdminLoginDialogFragment extends DialogFragment {

    /**
     * Implemented by the host. onResult gets true after a successful admin login, and its return
     * value decides whether the dialog dismisses itself. onNeedLogin asks the host to switch to
     * the regular login.
     */
    public interface LoginDialogInterface {
        boolean onResult(boolean isAdmin);

        void onNeedLogin();
    }

    /**
     * Bound in onViewCreated and read later by the click handler, getClub and login, so those
     * steps need the view to exist.
     */
    private EditText tvUsername, tvPassword, tvAgent, tvClubId;
    private ProgressDialog pd;
    private LoginDialogInterface loginDialogInterface;
    /**
     * Hashed password kept between the click and the asynchronous login reply; on success it is
     * also copied to Globals.Password.
     */
    private String lpass;

    /**
     * Set this before a login finishes. With no listener, a successful login never dismisses the
     * dialog and the switch button does nothing.
     */
    public void setListener(LoginDialogInterface loginDialogInterface) {
        this.loginDialogInterface = loginDialogInterface;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.activity_admin_login, container, false);

        // The transparent background lets the layout's own shape show, and the title bar is
        // removed while the window is still being set up.
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        return rootView;
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null)
            return;

        tvUsername = view.findViewById(R.id.editText1);
        tvPassword = view.findViewById(R.id.editText2);
        tvAgent = view.findViewById(R.id.editText3);
        TextView tvDeviceId = view.findViewById(R.id.textView21);
        TextView tvVersion = view.findViewById(R.id.textView25);
        TextView tvClubName = view.findViewById(R.id.textView27);
        tvClubId = view.findViewById(R.id.etClubId);

        tvDeviceId.setText(Globals.DEVICE_ID);
        tvVersion.setText(Globals.VERSION_NAME);

        // The club id field stays hidden but is preset to 2015, so the empty-id check below fails
        // only if that text is cleared. With PagSeguro and club info already loaded, the heading
        // shows that club's name instead.
        tvClubId.setVisibility(View.GONE);
        tvClubName.setText("");

        tvClubName.setText("Clube 2015");
        tvClubId.setText("2015");
        if (Globals.isPagSeguro() && Globals.clubInfo != null) {
            tvClubName.setText("Clube " + Globals.clubInfo.Name);
        }

        // Checks run in the order club id, user, password; the first empty one shows a message,
        // takes focus and stops the login.
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            if (getActivity() == null)
                return;
            String clubId = tvClubId.getText().toString();

            if (!Globals.isPagSeguro() && clubId.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_clube));
                tvClubId.requestFocus();
                return;
            }

            if (tvUsername.getText().toString().isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_usu_rio_));
                tvUsername.requestFocus();
                return;
            }

            String password = tvPassword.getText().toString();
            if (password.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_a_senha_));
                tvPassword.requestFocus();
                return;
            }

            // The salt is prepended before hashing. If hashing throws, the exception is only
            // printed and the password as typed goes on.
            try {
                password = Globals.SHA1(Globals.PASS_SALT + password);
            } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            // The dialog can't be cancelled, so it closes only through the dismiss calls in
            // getClub or login.
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();
            lpass = password;
            // While NetServices is initializing, getClub is stored as OnInitialized instead of
            // being run, which replaces any callback stored earlier.
            if (NetServices.initializing)
                NetServices.OnInitialized = this::getClub;
            else getClub();
        });

        // Back and outside taps don't close this dialog; it closes through onLoginSuccessful.
        setCancelable(false);
        view.findViewById(R.id.imageButton3).setOnClickListener(v1 ->
                switchToLogin()
        );

    }

    private void switchToLogin() {
        if (loginDialogInterface != null)
            loginDialogInterface.onNeedLogin();
    }

    /**
     * Looks up the club by the id in the field. On success it stores the ClubInfo in Globals,
     * points netServices at its BaseUrl and goes on to login. A MinAppVersion of 0 stops here with
     * a message.
     */
    private void getClub() {
        new NetServices(getActivity()).getClub(tvClubId.getText().toString(), response -> {
            if (response.Success && response.ResponseData instanceof JSONObject) {
                try {
                    Globals.clubInfo = ClubInfo.fromJson(((JSONObject) response.ResponseData).getString("data"));
                    // A slash is appended only when missing, so "abc" becomes "abc/" while "abc/"
                    // stays as it is.
                    if (!Globals.clubInfo.BaseUrl.endsWith("/"))
                        Globals.clubInfo.BaseUrl += "/";
                    Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

                    if (Globals.clubInfo.MinAppVersion == 0) {
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.aplicativo_nao_habilitado));
                        pd.dismiss();
                        return;
                    }

                    login();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                    tvClubId.requestFocus();
                    pd.dismiss();
                }
            } else {
                pd.dismiss();
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro));
            }
        });
    }


    /**
     * No arguments are passed, so the listener must be set afterwards through setListener.
     */
    public static AdminLoginDialogFragment newInstance() {
        AdminLoginDialogFragment f = new AdminLoginDialogFragment();

        return f;
    }

    /**
     * Falls back to getClub when no club info is loaded; getClub calls back here once it has
     * loaded it.
     */
    private void login() {
        if (Globals.clubInfo == null) {
            getClub();
            return;
        }

        Globals.netServices.adminLogin(tvUsername.getText().toString(), lpass, tvAgent.getText().toString(), response -> {

            // The progress dialog closes before any branch runs, so every outcome ends the wait.
            pd.dismiss();
            if (response.Success) {
                // The reply text is parsed as a JSON user. If parsing fails, userInfo stays null
                // and the text is matched against the error codes below.
                if (response.ResponseData instanceof String) {
                    String s = (String) response.ResponseData;
                    UserInfo userInfo = null;
                    JSONObject jsonObject = null;
                    try {
                        jsonObject = new JSONObject(s);
                        userInfo = UserInfo.fromJson(jsonObject);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // A parsed user means success. Otherwise ERR_L_1 or ERR_L_2 mean wrong
                    // credentials, text not starting with "{" is shown after code [1], and JSON
                    // without a user shows [1] alone.
                    if (userInfo != null) {

                        Globals.Password = lpass;
                        Globals.userInfo = userInfo;
                        // The admin entry is read from the same reply. If it is missing, the error
                        // is printed and Globals.adminInfo keeps its previous value.
                        try {
                            Globals.adminInfo = UserInfo.fromJson(jsonObject.getString("admin"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        Globals.getPrinterLogo(getActivity());

                        // If the listener returns false, the dialog stays open even though the
                        // user data is already stored.
                        if (loginDialogInterface != null) {
                            if (loginDialogInterface.onResult(true))
                                onLoginSuccessful();
                        }


                    } else if (s.contains("ERR_L_2") || s.contains("ERR_L_1")) {
                        Globals.showMessage(getActivity(), "Usuário ou senha incorreta");
                    } else if (!s.startsWith("{"))
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1] - " + response.ResponseData);
                    else
                        Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");

                } else {
                    // Code [2] marks a successful reply whose data isn't a string; [3] below marks
                    // a failed request.
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2] - " + response.ResponseData);
                }
            } else {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + response.ResponseData);
            }
        });
    }

    private static final String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    private static String getDummyPassword() {
        Random random = new Random();
        int len = 8 + random.nextInt(10);
        StringBuilder sb = new StringBuilder(len);
        for (int i = 0; i < len; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    /**
     * Skips dismiss when the fragment is no longer attached to an activity.
     */
    private void onLoginSuccessful() {
        if (getActivity() == null)
            return;
        dismiss();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        // Adds itself through a transaction committed with state loss allowed, so it can appear
        // even after the host saved its state. An IllegalStateException is only logged, and then
        // the dialog isn't shown.
        try {
            FragmentTransaction transaction = manager.beginTransaction();
            transaction.add(this, tag);

            // allow showing even after the state has been saved
            transaction.commitAllowingStateLoss();

        } catch (IllegalStateException e) {
            Log.d("LoginDialogFragment", "Exception", e);
        }
    }

}
