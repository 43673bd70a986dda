/*
 * Modal picker for a whole number: the minus and plus buttons both go through setQtty, which
 * clamps the value and redraws it, so the field qtty and the shown text never differ. OK and
 * cancel only report to the listener.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;
import android.widget.TextView;

/**
 * Asks for a quantity between min and max (both included) with minus and plus buttons; starts at
 * min. The listener decides when the dialog closes.
 */
public class QttyDialog extends Dialog {

    public interface QttyDialogInterface {
        void onOk(QttyDialog dialog, int qtty);

        void onCancel(QttyDialog dialog);
    }

    private final int min;
    private final int max;
    private int qtty;
    private final TextView tvQtty;

    public QttyDialog(Context context, int min, int max, QttyDialogInterface listener) {
        super(context);
        this.min = min;
        this.max = max;
        this.qtty = min;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_number_input);
        // Back and outside touches cannot close it, so the listener's two callbacks are the only
        // way out.
        setCancelable(false);

        tvQtty = findViewById(R.id.textView1);
        findViewById(R.id.bt_minus).setOnClickListener(v -> setQtty(qtty - 1));
        findViewById(R.id.bt_plus).setOnClickListener(v -> setQtty(qtty + 1));
        findViewById(R.id.button1).setOnClickListener(v -> {
            if (listener != null)
                listener.onOk(this, qtty);
        });
        findViewById(R.id.button2).setOnClickListener(v -> {
            if (listener != null)
                listener.onCancel(this);
        });
        // Without this call the text view would keep the layout's text until the first minus or
        // plus press.
        setQtty(min);
    }

    private void setQtty(int value) {
        // Example with min 1 and max 5: plus at 5 gives min(5, 6) = 5, then max(1, 5) = 5, so it
        // stays 5. If min were above max, every value would come out as min.
        qtty = Math.max(min, Math.min(max, value));
        tvQtty.setText(String.valueOf(qtty));
    }
}
