/*
 * Presents the login dialog, checks the club, username and password fields, looks up the club
 * record over the network and then authenticates the user. A click on the login button hashes the
 * typed password or reuses the stored one, keeps it in lpass and calls getClub. getClub goes
 * straight to login when the cached club matches the saved club number; otherwise it fetches the
 * club and points the shared network service at the club's base URL. login publishes the user and
 * password to Globals, and once the host accepts, onLoginSuccessful offers to save or forget the
 * credentials in the "settings" preferences, which are used to prefill the fields the next time
 * the dialog opens.
 */
package com.lanvitix.jb_clube;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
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

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.lanvitix.jb_clube.classes.ClubInfo;
import com.lanvitix.jb_clube.classes.UserInfo;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;
import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginDialogFragment extends DialogFragment {
    /**
     * Characters from which getDummyPassword draws its placeholder text.
     */
    private final static String ALLOWED_CHARACTERS = "0123456789qwertyuiopasdfghjklzxcvbnm";

    private EditText tvUsername;
    private EditText tvPassword;
    private EditText tvClubId;
    private ProgressDialog pd;
    /**
     * Club lookup in flight; while it is non-null a second getClub call returns without sending
     * another request, and the lookup's callback clears it.
     */
    private Request<?> request;

    private LoginDialogInterface loginDialogInterface;
    /**
     * Values read from the "settings" preferences in onViewCreated; savedPassword is the
     * already-hashed password stored after an earlier login, so it is sent as it is rather than
     * hashed again.
     */
    private String savedClubId;
    private String savedUsername;
    private String savedPassword;

    /**
     * Password prepared by the login click and read later by login(), which runs asynchronously
     * after the club lookup.
     */
    private String lpass;

    public void setListener(LoginDialogInterface li) {
        loginDialogInterface = li;
    }

    /**
     * Attached only when a saved password was prefilled: the first edit to a watched field drops
     * the saved username and password and clears the placeholder, so a real password must be
     * typed. It detaches from the username and password fields before clearing, so the setText("")
     * call does not re-enter it.
     */
    private final TextWatcher textChangedListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {}

        @Override
        public void afterTextChanged(Editable s) {
            tvPassword.removeTextChangedListener(this);
            tvUsername.removeTextChangedListener(this);
            tvPassword.setText("");
            savedUsername = null;
            savedPassword = null;
        }
    };

    /**
     * Host callbacks: onNeedAdminLogin when the admin button is pressed, and onResult after a
     * successful login; only a true return from onResult leads on to the save-credentials step.
     */
    public interface LoginDialogInterface {
        public void onNeedAdminLogin();
        public boolean onResult(boolean success);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.activity_login, container, false);
        // Transparent background and no title bar, so only the inflated layout is visible;
        // requestFeature has to run before the window's content is set.
        if(this.getDialog() != null && this.getDialog().getWindow() != null) {
            this.getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
            this.getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if(getActivity() == null)
            return;

        tvUsername = view.findViewById(R.id.editText1);
        tvPassword = view.findViewById(R.id.editText2);
        TextView tvSerial = view.findViewById(R.id.textView21);
        TextView tvVersion = view.findViewById(R.id.textView25);
        TextView tvClubName = view.findViewById(R.id.textView27);
        tvClubId = view.findViewById(R.id.etClubId);

        tvSerial.setText(Globals.DEVICE_ID);
        tvVersion.setText(Globals.VERSION_NAME);
        tvClubId.setVisibility(Globals.isPagSeguro() ? View.GONE : View.VISIBLE);
            tvClubId.setVisibility(View.GONE);
            tvClubName.setText("");
            tvClubName.setText("Clube 2015");
            tvClubId.setText("2015");

        // In PagSeguro mode with a club already cached, the label shows that club's name.
        if(Globals.isPagSeguro() && Globals.clubInfo != null) {
            tvClubName.setText("Clube " + Globals.clubInfo.Name);
        }

        // Validation stops at the first empty field, shows its message and focuses it; the club
        // number is required only outside PagSeguro mode.
        view.findViewById(R.id.button1).setOnClickListener(v -> {
            if(getActivity() == null) {
                return;
            }

            String clubNumber = tvClubId.getText().toString();
            if(!Globals.isPagSeguro() && clubNumber.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_clube));
                tvClubId.requestFocus();
                return;
            }
            String username = tvUsername.getText().toString();
            if(username.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_o_usu_rio_));
                tvUsername.requestFocus();
                return;
            }
            String password = tvPassword.getText().toString();
            if(password.isEmpty()) {
                Globals.showMessage(getActivity(), getActivity().getString(R.string.digite_a_senha_));
                tvPassword.requestFocus();
                return;
            }

            // A typed password is salted with Globals.PASS_SALT and hashed with SHA1; while saved
            // credentials are still in effect the field holds only a placeholder, so the stored
            // hash is used instead.
            if(savedPassword == null)
                try {
                    password = Globals.SHA1(Globals.PASS_SALT + password);
                } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            else {
                password = savedPassword;
            }

            // Non-cancelable progress dialog, dismissed by the getClub and login callbacks.
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getActivity().getString(R.string.aguarde_));
            pd.setCancelable(false);
            pd.show();
            lpass = password;
            // While NetServices is still initializing, getClub is handed to its OnInitialized hook
            // instead of running now.
            if(NetServices.initializing)
                NetServices.OnInitialized = this::getClub;
            else
                getClub();
        });

        // Back presses and outside touches do not close the dialog; it closes through dismiss() in
        // onLoginSuccessful.
        setCancelable(false);

        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        savedUsername = settings.getString("username", null);
        savedPassword = settings.getString("password", null);
        savedClubId = settings.getString("clubId", null);
        if(savedUsername != null)
            tvUsername.setText(savedUsername);

        // The stored password is a hash and is never displayed; a random placeholder fills the
        // field so the empty-password check passes.
        if(savedPassword != null)
            tvPassword.setText(getDummyPassword());

        if(savedClubId != null)
            tvClubId.setText(savedClubId);

        // The watchers are added on a later message, so text set while the view is still being set
        // up does not count as a user edit; focus moves to the login button because every field is
        // already filled.
        if(savedPassword != null) {
            new Handler().post(() -> {
                tvUsername.addTextChangedListener(textChangedListener);
                tvPassword.addTextChangedListener(textChangedListener);
                tvClubId.addTextChangedListener(textChangedListener);
            });
            view.findViewById(R.id.button1).requestFocus();
        }

        view.findViewById(R.id.imageButton3).setOnClickListener(v -> switchToAdminLogin());

        view.findViewById(R.id.button33).setOnClickListener(v -> showRegisterDialog());
        view.findViewById(R.id.button35).setOnClickListener(v -> showPassRecoveryDialog());
    }

    private void showRegisterDialog() {
        RegisterDialogFragment registerDialogFragment = new RegisterDialogFragment();
        // After a successful registration, the new club, phone and password are copied into the
        // fields, and the password is hashed on the next login click.
        registerDialogFragment.setListener((success, clubId, phone, pass) -> {
            if(success) {
                tvClubId.setText(clubId);
                tvUsername.setText(phone);
                tvPassword.setText(pass);
            }
            return success;
        });
        registerDialogFragment.show(getActivity().getSupportFragmentManager(), "register");
    }

    private void showPassRecoveryDialog() {
        PassRecoverDialogFragment passRecoverDialogFragment = new PassRecoverDialogFragment();
        passRecoverDialogFragment.setListener((success, phone, pass) -> {
            if(success) {
                // A successful recovery sets the club number to 2015 and fills in the phone and
                // the new password.
                tvClubId.setText("2015");
                tvUsername.setText(phone);
                tvPassword.setText(pass);
            }
            return success;
        });
        passRecoverDialogFragment.show(getActivity().getSupportFragmentManager(), "recovery");
    }

    private void switchToAdminLogin() {
        if(loginDialogInterface != null)
            loginDialogInterface.onNeedAdminLogin();
    }

    /**
     * Shortcut: when a club is cached and the field still shows the saved club number, login runs
     * on a later message with no network call.
     */
    private void getClub() {
        if(Globals.clubInfo != null && savedClubId != null && savedClubId.equals(tvClubId.getText().toString())) {
            new Handler().post(this::login);
            return;
        }
        if(request != null)
            return;

        // A cached club replaces the field's text with its own number before the lookup.
        if(Globals.clubInfo != null)
            tvClubId.setText(Globals.clubInfo.Number);
        NetServices netServices = new NetServices(getActivity());
        request = netServices.getClub(tvClubId.getText().toString(), result -> {
            request = null;
            if(result.Success) {
                if(result.ResponseData instanceof JSONObject) {
                    JSONObject jobj = (JSONObject) result.ResponseData;
                    try {
                        String qRet = jobj.getString("data");
                        Globals.clubInfo = ClubInfo.fromJson(qRet);
                        // BaseUrl is made to end with a slash before it becomes the server base,
                        // so that relative paths can be appended to it.
                        if(!Globals.clubInfo.BaseUrl.endsWith("/"))
                            Globals.clubInfo.BaseUrl += "/";
                        Globals.netServices.setServerBase(Globals.clubInfo.BaseUrl);

                        // A MinAppVersion of 0 stops the flow with a "not enabled" message and no
                        // login attempt.
                        if(Globals.clubInfo.MinAppVersion == 0) {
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
                    Toast.makeText(getActivity(), R.string.clube_nao_encontrado, Toast.LENGTH_SHORT).show();
                }
            } else {
                pd.dismiss();
                String msg = getActivity().getString(R.string.erro);
                // When the Volley error carries a response, its HTTP status is appended; for
                // example, a 404 gives the error text followed by " [404]".
                if(result.ResponseData instanceof VolleyError) {
                    VolleyError volleyError = (VolleyError)result.ResponseData;
                    if(volleyError.networkResponse != null)
                        msg += " [" + volleyError.networkResponse.statusCode +"]";
                }
                Globals.showMessage(getActivity(), msg);
            }
        });
    }

    public static LoginDialogFragment newInstance() {
        return new LoginDialogFragment ();
    }

    private void login() {
        // With no club loaded yet, the club is fetched first, and getClub calls login again once
        // the fetch succeeds.
        if(Globals.clubInfo == null) {
            getClub();
            return;
        }

        Globals.netServices.login(tvUsername.getText().toString(), lpass, result -> {
            // The progress dialog is dismissed before any branch runs, so every outcome below
            // leaves the dialog hidden.
            pd.dismiss();
            if(result.Success) {
                if(result.ResponseData instanceof String) {
                    String s = (String)result.ResponseData;
                    UserInfo userInfo = null;
                    // A parse failure leaves userInfo null and sends the reply to the error-text
                    // branch.
                    try { userInfo = UserInfo.fromJson(new JSONObject(s)); } catch (JSONException e) { e.printStackTrace(); }
                    if(userInfo != null) {
                        Globals.Password = lpass;
                        Globals.userInfo = userInfo;
                        Globals.getPrinterLogo(getActivity());
                        // Credentials are stored in Globals before the host is told;
                        // onLoginSuccessful runs only when the host returns true.
                        if(loginDialogInterface != null && loginDialogInterface.onResult(true))
                            onLoginSuccessful();
                    } else {
                        // ERR_L_1 or ERR_L_2 in the reply means a wrong username or password.
                        // Other replies not starting with "{" are shown in full after code [1]; a
                        // JSON reply that did not parse as a user shows only the code.
                        if(s.contains("ERR_L_2") || s.contains("ERR_L_1")) {
                            Globals.showMessage(getActivity(), "Usu\u00e1rio ou senha incorreta");
                        } else {
                            if (!s.startsWith("{"))
                                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1] - " + result.ResponseData);
                            else
                                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [1]");
                        }
                    }
                } else
                    Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [2] - " + result.ResponseData);
            } else {
                String msg;
                // A failure can carry a string resource id as an Integer, which is resolved to its
                // text; otherwise the payload's toString is used, or an empty string for null.
                if (result.ResponseData instanceof Integer)
                    msg = getActivity().getString((int) result.ResponseData);
                else
                    msg = result.ResponseData != null ? result.ResponseData.toString() : "";
                Globals.showMessage(getActivity(), getActivity().getString(R.string.erro) + " [3] - " + msg);
            }
        });
    }

    // Random placeholder text shown in the password field while a saved password is in use
    private static String getDummyPassword() {
        Random random = new Random();
        // Length is 8 to 17, since nextInt(10) returns 0 to 9.
        int t = 8 + random.nextInt(10);
        StringBuilder sb = new StringBuilder(t);
        for (int i = 0; i < t; i++) {
            sb.append(ALLOWED_CHARACTERS.charAt(random.nextInt(ALLOWED_CHARACTERS.length())));
        }
        return sb.toString();
    }

    private void onLoginSuccessful() {
        if(getActivity() == null)
            return;
        SharedPreferences settings = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
        String uname = settings.getString("username", null);
        String pwd = settings.getString("password", null);
        String cid = settings.getString("clubId", null);
        String message = getActivity().getString(R.string.deseja_salvar_o_usu_rio_e_senha_);
        // The prompt is skipped when the preferences already hold exactly this username, password
        // hash and club number; otherwise the user is asked whether to save them.
        if(uname != null && pwd != null && cid != null) {
            if(uname.equals(Globals.userInfo.Username) && pwd.equals(Globals.Password) && cid.equals(Globals.clubInfo.Number)) {
                dismiss();
                return;
            }
        } else {
            message = getActivity().getString(R.string.deseja_salvar_o_usu_rio_e_senha_);
        }

        AlertDialog alert = new AlertDialog.Builder(getActivity()).create();
        alert.setTitle(null);
        alert.setMessage(message);
        // "No" removes any stored credentials, so the next opening has nothing to prefill; "Yes"
        // overwrites them with the current user, password hash and club number.
        alert.setButton(DialogInterface.BUTTON_NEGATIVE, getContext().getString(R.string.n_o), (d, id) -> {
            SharedPreferences settings1 = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings1.edit();
            editor1.remove("username");
            editor1.remove("password");
            editor1.remove("clubId");
            editor1.apply();
            dismiss();
        });
        alert.setButton(DialogInterface.BUTTON_POSITIVE, getContext().getString(R.string.sim), (d, id) -> {
            SharedPreferences settings12 = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor1 = settings12.edit();
            editor1.putString("username", Globals.userInfo.Username);
            editor1.putString("password", Globals.Password);
            editor1.putString("clubId", Globals.clubInfo.Number);
            editor1.apply();
            dismiss();
        });
        alert.show();
    }

    /**
     * The fragment is added with commitAllowingStateLoss, so showing it after the activity has
     * saved its state does not throw; any IllegalStateException from the transaction is only
     * logged.
     */
    @Override
    public void show(FragmentManager fragmentManager, String tag) {
        try {
            FragmentTransaction ft = fragmentManager.beginTransaction();
            ft.add(this, tag);
            ft.commitAllowingStateLoss();
        } catch (IllegalStateException e) {
            Log.d("LoginDialogFragment", "Exception", e);
        }
    }
}
