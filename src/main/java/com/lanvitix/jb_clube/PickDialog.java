package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import com.lanvitix.jb_clube.classes.ValueInput2;

/**
 * Amount entry of a collection (Recolha): a dialog around ValueInput2 (receive or pay). It closes
 * on OK or cancel and hands the result on to the listener.
 */
public class PickDialog extends Dialog {

    /**
     * A bare dialog around ValueInput2. value, min and max are passed through unchanged. It
     * dismisses itself before calling the listener, so the listener may open another dialog.
     */
    public PickDialog(Context context, String title, float value, float min, float max, ValueInput2.ValueInputInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(new ValueInput2(context, title, value, min, max, new ValueInput2.ValueInputInterface() {
            @Override
            public void onOk(float v) {
                dismiss();
                if (listener != null)
                    listener.onOk(v);
            }

            @Override
            public void onCancel() {
                dismiss();
                if (listener != null)
                    listener.onCancel();
            }
        }));
    }
}
