/*
 * Checks that both fields are filled, hashes the password with Globals.getHashed and calls
 * TransactionHelper.pickerLogin with the hash. A server reply, success or not, and the cancel
 * button all end in finish, which dismisses before calling the listener. A hashing failure only
 * shows a message and leaves the dialog open.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.lanvitix.jb_clube.classes.TransactionHelper;
import com.lanvitix.jb_clube.classes.UserInfo;

/**
 * Asks the picker (collector) for username and password and checks them with pickerLogin. The
 * listener gets the picker's UserInfo and the hashed password the picker calls send, or a null
 * user when the login failed or was cancelled; the dialog closes itself before calling it.
 */
public class PickerLoginDialog extends Dialog {

    public interface PickerLoginDialogInterface {
        void onResult(PickerLoginDialog dialog, UserInfo user, String password);
    }

    private final Context context;
    private final PickerLoginDialogInterface listener;
    private EditText etUsername;
    private EditText etPassword;
    private View progressBar;
    private Button btOk;

    public PickerLoginDialog(Context context, PickerLoginDialogInterface listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.picker_login);
        // Back presses and outside touches cannot close it, so closing goes through the two
        // buttons, which report a result to the listener, or through a login reply.
        setCancelable(false);

        etUsername = findViewById(R.id.editText1);
        etPassword = findViewById(R.id.editText2);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btOk = findViewById(R.id.button1);
        btOk.setOnClickListener(v -> login());
        findViewById(R.id.button2).setOnClickListener(v -> finish(null, null));
    }

    private void login() {
        String username = etUsername.getText().toString().trim();
        String password = etPassword.getText().toString();
        if (username.isEmpty()) {
            etUsername.setError(context.getString(R.string.digite_o_usu_rio_));
            return;
        }
        if (password.isEmpty()) {
            etPassword.setError(context.getString(R.string.digite_a_senha_));
            return;
        }

        String hashed;
        try {
            hashed = Globals.getHashed(password);
        } catch (Exception e) {
            Globals.showMessage(context, context.getString(R.string.houve_um_erro));
            return;
        }

        // Disabled until the reply arrives, so a second tap cannot start a parallel login.
        btOk.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        new TransactionHelper().pickerLogin(context, username, hashed, result -> {
            progressBar.setVisibility(View.GONE);
            btOk.setEnabled(true);
            if (result.Success) {
                // The listener gets the hash, not the typed password, so the caller can reuse it
                // in later picker requests.
                finish((UserInfo) result.Data, hashed);
            } else {
                Globals.showMessage(context, (String) result.Data);
                // A rejected login also closes the dialog with a null user after the server text
                // is shown, so the caller must open a new one to retry.
                finish(null, null);
            }
        });
    }

    private void finish(UserInfo user, String password) {
        dismiss();
        if (listener != null)
            listener.onResult(this, user, password);
    }
}
