/*
 * Checks the key and the amount locally, then sends them with the chosen key type to
 * NetServices.PIX_WITHDRAW. The OK button stays disabled while the request runs. On an accepted
 * reply the listener gets the amount inside the callback given to showMessage, after the dialog is
 * dismissed. On failure the dialog stays open, showing the server text without its "NOK," prefix.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.HashMap;

/**
 * Pix withdrawal of an online client: key type, key and amount go to pixWithdraw; the reply's
 * message is shown and the dialog closes on success.
 */
public class PixWithdrawDialog extends Dialog {

    public interface PixWithdrawDialogInterface {
        void onWithdraw(PixWithdrawDialog dialog, float value);
    }

    private final Context context;
    private final PixWithdrawDialogInterface listener;
    private final Spinner spKeyType;
    private final EditText etKey;
    private final EditText etValue;
    private final View progressBar;
    private final Button btOk;

    public PixWithdrawDialog(Context context, PixWithdrawDialogInterface listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Unlike the deposit and login dialogs, this one stays cancelable, and closing it that way
        // reports nothing to the listener.
        setContentView(R.layout.pix_withdraw_dialog);

        spKeyType = findViewById(R.id.spinner);
        // The order of R.array.pix_key_types2 matters, because the request sends the selected
        // position rather than its label.
        spKeyType.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1,
                context.getResources().getStringArray(R.array.pix_key_types2)));
        etKey = findViewById(R.id.editText1);
        etValue = findViewById(R.id.editText2);
        progressBar = findViewById(R.id.progressBar);
        progressBar.setVisibility(View.GONE);
        btOk = findViewById(R.id.button1);
        btOk.setOnClickListener(v -> withdraw());
        findViewById(R.id.button2).setOnClickListener(v -> dismiss());
    }

    private void withdraw() {
        String key = etKey.getText().toString().trim();
        if (key.isEmpty()) {
            etKey.setError("Digite a chave Pix");
            return;
        }
        float value = Globals.parseFloat(etValue.getText().toString());
        // Rejects zero, negative amounts and NaN before any request is made.
        if (!(value > 0)) {
            etValue.setError("Digite um valor válido!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Sends the zero-based spinner index, so the first entry goes as "0".
        params.put("key_type", String.valueOf(spKeyType.getSelectedItemPosition()));
        params.put("key", key);
        params.put("value", String.valueOf(value));
        btOk.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Globals.netServices.get(NetServices.PIX_WITHDRAW, params, res -> {
            progressBar.setVisibility(View.GONE);
            btOk.setEnabled(true);
            // Error must also be 0; a completed call with a nonzero Error falls to the message
            // branch.
            if (res.Success && res.Error == 0) {
                Globals.showMessage(context, "Saque solicitado", () -> {
                    dismiss();
                    if (listener != null)
                        listener.onWithdraw(this, value);
                });
            } else {
                // The reply text is shown without its "NOK," prefix, for example "NOK,abc" becomes
                // "abc", and a reply that is not a String shows the generic error.
                String s = res.ResponseData instanceof String ? (String) res.ResponseData : context.getString(R.string.houve_um_erro);
                Globals.showMessage(context, s.startsWith("NOK,") ? s.substring(4) : s);
            }
        });
    }
}
