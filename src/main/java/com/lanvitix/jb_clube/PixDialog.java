/*
 * Holds one charge at a time. deposit stores the amount and chargeId, and showCharge draws the QR
 * code and posts pollStatus on a main-looper Handler every POLL_INTERVAL_MS. A null chargeId is
 * the stop signal that pollStatus and its reply both check; it is set on payment, on expiry and in
 * close. close also drops pending posts and sends pixCancel for a charge that is still open.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * Pix deposit of an online client: the amount is sent to pixDeposit, whose reply holds the
 * charge id and its copy-and-paste code; the code is shown as a QR code and its status polled
 * (pixStatus) until paid. Closing an unpaid charge cancels it (pixCancel).
 */
public class PixDialog extends Dialog {

    public interface PixDialogInterface {
        void onPaid(PixDialog dialog, float value);
    }

    private static final long POLL_INTERVAL_MS = 5000;

    private final Context context;
    private final PixDialogInterface listener;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final EditText etValue;
    private final TextView tvStatus;
    private final View progressBar;
    private final Button btGenerate;
    private String chargeId;
    /**
     * Kept from deposit so onPaid reports the amount of the charge that was actually paid.
     */
    private float value;
    private boolean paid = false;

    public PixDialog(Context context, PixDialogInterface listener) {
        super(context);
        this.context = context;
        this.listener = listener;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.pix_deposit_dialog);
        setCancelable(false);

        etValue = findViewById(R.id.editText1);
        tvStatus = findViewById(R.id.textView2);
        progressBar = findViewById(R.id.progressBar);
        btGenerate = findViewById(R.id.button1);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.ll2).setVisibility(View.GONE);

        btGenerate.setOnClickListener(v -> deposit());
        findViewById(R.id.button2).setOnClickListener(v -> close());
        findViewById(R.id.button3).setOnClickListener(v -> copyCode());
    }

    private void deposit() {
        value = Globals.parseFloat(etValue.getText().toString());
        // The negated test also rejects NaN, which a plain value <= 0 check would let through.
        if (!(value > 0)) {
            etValue.setError("Digite um valor válido!");
            return;
        }
        HashMap<String, String> params = new HashMap<>();
        // Sent as Java's float text, so 25.5 goes as "25.5" and 10 as "10.0".
        params.put("value", String.valueOf(value));
        btGenerate.setEnabled(false);
        progressBar.setVisibility(View.VISIBLE);
        Globals.netServices.get(NetServices.PIX_DEPOSIT, params, res -> {
            progressBar.setVisibility(View.GONE);
            btGenerate.setEnabled(true);
            if (!res.Success || res.Error != 0) {
                showError(res.ResponseData);
                return;
            }
            try {
                JSONObject o = new JSONObject((String) res.ResponseData);
                chargeId = o.getString("id");
                showCharge(o.getString("code"));
            } catch (JSONException | ClassCastException | NullPointerException e) {
                showError(null);
            }
        });
    }

    private void showCharge(String code) {
        findViewById(R.id.ll1).setVisibility(View.GONE);
        findViewById(R.id.ll2).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.textView1)).setText(code);
        ImageView ivQr = findViewById(R.id.ivQr);
        try {
            // A 300 by 300 module matrix is copied pixel by pixel into an RGB_565 bitmap, black
            // for set cells and white otherwise.
            BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, 300, 300);
            Bitmap bmp = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.RGB_565);
            for (int x = 0; x < m.getWidth(); x++)
                for (int y = 0; y < m.getHeight(); y++)
                    bmp.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
            ivQr.setImageBitmap(bmp);
        } catch (Exception e) {
            // If encoding fails, only the image is hidden; the code text is still shown and can
            // still be copied.
            ivQr.setVisibility(View.GONE);
        }
        tvStatus.setText("Aguardando pagamento...");
        // Polling starts only after the charge is on screen.
        handler.postDelayed(this::pollStatus, POLL_INTERVAL_MS);
    }

    private void pollStatus() {
        // Stops the loop once the charge is settled or closed, or the dialog is no longer showing.
        if (chargeId == null || !isShowing())
            return;
        HashMap<String, String> params = new HashMap<>();
        params.put("id", chargeId);
        Globals.netServices.get(NetServices.PIX_STATUS, params, res -> {
            // close or an earlier result may have cleared the charge while this request was in
            // flight, so a late reply is ignored.
            if (chargeId == null)
                return;
            // A failed call or an unreadable reply counts as 0 and falls through to another poll,
            // so network errors do not end the wait.
            int status = 0;
            if (res.Success && res.Error == 0) {
                try {
                    status = new JSONObject((String) res.ResponseData).getInt("status");
                } catch (JSONException | ClassCastException | NullPointerException e) {
                    status = 0;
                }
            }
            if (status == 1) {
                paid = true;
                chargeId = null;
                tvStatus.setText(context.getString(R.string.pago));
                Globals.showMessage(context, "Pagamento confirmado", () -> {
                    dismiss();
                    if (listener != null)
                        listener.onPaid(this, value);
                });
            } else if (status < 0) {
                chargeId = null;
                tvStatus.setText("Cobrança expirada ou cancelada");
            } else {
                handler.postDelayed(this::pollStatus, POLL_INTERVAL_MS);
            }
        });
    }

    private void copyCode() {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText("pix", ((TextView) findViewById(R.id.textView1)).getText()));
            Toast.makeText(context, context.getString(R.string.copiado), Toast.LENGTH_SHORT).show();
        }
    }

    private void close() {
        // Drops any pending poll before the charge is cleared, so no request starts after closing.
        handler.removeCallbacksAndMessages(null);
        if (chargeId != null && !paid) {
            HashMap<String, String> params = new HashMap<>();
            params.put("id", chargeId);
            // Sent without a callback, so the dialog closes at once whatever the cancel reply is.
            Globals.netServices.get(NetServices.PIX_CANCEL, params, null);
            chargeId = null;
        }
        dismiss();
    }

    private void showError(Object data) {
        String s = data instanceof String ? (String) data : context.getString(R.string.houve_um_erro);
        Globals.showMessage(context, s.startsWith("NOK,") ? s.substring(4) : s);
    }
}
