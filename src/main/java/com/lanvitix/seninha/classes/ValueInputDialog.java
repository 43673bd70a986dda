/*
 * Wraps ValueInput in a title-less dialog that closes itself before forwarding OK or Cancel to the
 * listener, which may be null.
 */
package com.lanvitix.seninha.classes;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * A ValueInput in a dialog that closes itself on OK and on Cancel.
 */
public class ValueInputDialog extends Dialog {

    public ValueInputDialog(Context context, String title, String value, float min, float max, ValueInput.ValueInputInterface listener) {
        super(context);
        // Must run before setContentView, since Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ValueInput(context, title, value, min, max, new ValueInput.ValueInputInterface() {
            @Override
            public void onOk(float v) {
                dismiss();
                if (listener != null) listener.onOk(v);
            }

            @Override
            public void onCancel() {
                dismiss();
                if (listener != null) listener.onCancel();
            }
        }));
    }
}
