/*
 * A two-step form. requestCode checks and normalizes the login into the data field and, once the
 * service accepts it, swaps panel ll1 for ll2. confirm then sends that same field with the code
 * and a hashed password. Every service reply is dropped if the fragment's view is already gone,
 * because each handler reads widgets from it.
 */
package com.lanvitix.jb_clube;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import java.util.HashMap;

/**
 * Password recovery of an online client, through the register service: first the e-mail or CPF
 * (passRecovery sends a verification code), then the code and the new password
 * (passRecoveryConf). On success the listener gets the login (the e-mail or CPF typed, which the
 * login accepts) and the new password, and the dialog closes.
 */
public class PassRecoverDialogFragment extends DialogFragment {

    public interface PassRecoverDialogInterface {
        /**
         * phone receives the normalized data field, not necessarily a phone number, and pass
         * receives the plain password as typed, not its hash.
         */
        boolean onResult(boolean success, String phone, String pass);
    }

    private PassRecoverDialogInterface listener;
    private EditText etEmail;
    private EditText etCode;
    private EditText etPass;
    private EditText etPassConf;
    private TextView tvErrorCode;
    private View progressBar;
    /**
     * Login normalized by requestCode and reused by confirm, so the code is checked against the
     * same value that requested it.
     */
    private String data;

    public void setListener(PassRecoverDialogInterface listener) {
        this.listener = listener;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_pass_recover, container, false);
        if (getDialog() != null && getDialog().getWindow() != null) {
            getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            // A transparent window background lets the layout's own shape show, and removing the
            // title bar keeps only the custom layout.
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        etEmail = view.findViewById(R.id.etEmail);
        etCode = view.findViewById(R.id.etCode);
        etPass = view.findViewById(R.id.etPass);
        etPassConf = view.findViewById(R.id.etPassConf);
        tvErrorCode = view.findViewById(R.id.tvErrorCode);
        progressBar = view.findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        // The code and new-password panel stays hidden until the service has sent a code.
        view.findViewById(R.id.ll2).setVisibility(View.GONE);

        view.findViewById(R.id.imageButton5).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.button1).setOnClickListener(v -> requestCode());
        view.findViewById(R.id.button2).setOnClickListener(v -> confirm());
    }

    private void requestCode() {
        String s = etEmail.getText().toString().trim();
        // Either an e-mail or a CPF is accepted, and the same error message covers both.
        if (!Globals.isValidEmail(s) && !Globals.isValidCPF(s)) {
            etEmail.setError(getString(R.string.email_ou_cpf));
            return;
        }
        // An e-mail is sent as typed, while a CPF keeps only its digits: 123.456.789-09 becomes
        // 12345678909.
        data = Globals.isValidEmail(s) ? s : s.replaceAll("[^0-9]", "");
        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        progressBar.setVisibility(View.VISIBLE);
        Globals.netServices.getRegisterService("?f=passRecovery", params, object -> {
            if (getView() == null)
                return;
            progressBar.setVisibility(View.GONE);
            // Success only means the call completed; Error must also be 0 for the code to count as
            // sent.
            if (object.Success && object.Error == 0) {
                getView().findViewById(R.id.ll1).setVisibility(View.GONE);
                getView().findViewById(R.id.ll2).setVisibility(View.VISIBLE);
                Globals.showMessage(getContext(), getString(R.string.email_enviado));
            } else {
                showError(object.ResponseData);
            }
        });
    }

    private void confirm() {
        tvErrorCode.setText("");
        String code = etCode.getText().toString().trim();
        String pass = etPass.getText().toString();
        if (code.isEmpty()) {
            tvErrorCode.setText(getString(R.string.digite_o_c_digo_de_verifica_o));
            return;
        }
        if (pass.isEmpty()) {
            etPass.setError(getString(R.string.digite_uma_senha));
            return;
        }
        // Compared before hashing, because only the typed texts can be compared here.
        if (!pass.equals(etPassConf.getText().toString())) {
            etPassConf.setError(getString(R.string.confirmacao_senha_invalida));
            return;
        }
        String passHash;
        try {
            // Only the hash goes to the server, and the plain text is kept for the listener.
            passHash = Globals.getHashed(pass);
        } catch (Exception e) {
            Globals.showMessage(getContext(), getString(R.string.erro));
            return;
        }

        HashMap<String, String> params = new HashMap<>();
        params.put("data", data);
        params.put("code", code);
        params.put("pass", passHash);
        progressBar.setVisibility(View.VISIBLE);
        Globals.netServices.getRegisterService("?f=passRecoveryConf", params, object -> {
            if (getView() == null)
                return;
            progressBar.setVisibility(View.GONE);
            if (object.Success && object.Error == 0) {
                // The listener is called and the dialog dismissed only from the callback given to
                // showMessage.
                Globals.showMessage(getContext(), getString(R.string.senha_alterada), () -> {
                    if (listener != null)
                        listener.onResult(true, data, pass);
                    dismiss();
                });
            } else if (object.Success) {
                tvErrorCode.setText(getString(R.string.c_digo_de_verifica_o_inv_lido));
            } else {
                showError(object.ResponseData);
            }
        });
    }

    private void showError(Object data) {
        String s = data instanceof String ? (String) data : getString(R.string.houve_um_erro);
        // A "NOK," prefix is stripped, so "NOK,abc" shows as "abc"; data that is not a String
        // shows the generic error.
        Globals.showMessage(getContext(), s.startsWith("NOK,") ? s.substring(4) : s);
    }
}
