/*
 * Dialog that lists the bet types allowed under a parent type as buttons, four per row. Tapping a
 * button hands its BetInfo to the listener and leaves dismissal to the listener. The close button
 * only dismisses. Rows are built once, in the constructor.
 */
package com.lanvitix.ff;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lanvitix.ff.classes.BetInfo;
import com.lanvitix.jb_clube.R;

import java.util.ArrayList;

class BetsDialog extends Dialog {
    private final LinearLayout root;
    private final Context context;
    private final BetsDialogInterface listener;
    /**
     * Shared by every type button; the BetInfo it reports is the one stored as the button's tag in
     * setBetType.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onBetTypeSelected(BetsDialog.this, (BetInfo) v.getTag());
        }
    };


    /**
     * parentBetType goes straight to BetInfo.getPossibleChildren; FragmentBetslip passes null here
     * for the top-level list.
     */
    BetsDialog(Context context, BetInfo parentBetType, BetsDialogInterface listener) {
        super(context);
        this.context = context;

        // Window features must be requested before setContentView, or the request fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        }
        setContentView(R.layout.bets_dialog);

        this.listener = listener;

        root = findViewById(R.id.root);

        findViewById(R.id.button11).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        setBetType(parentBetType);
    }


    private void setBetType(BetInfo   parentBetType) {
        int i;

        LinearLayout ll = new LinearLayout(context);
        ll.setOrientation(LinearLayout.HORIZONTAL);
        ll.setWeightSum(100);

        // Every button shares these params: a quarter of the row's weight sum of 100 at zero
        // width, so four buttons fill a row equally.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.weight = 25;


        ArrayList<BetInfo> children = BetInfo.getPossibleChildren(parentBetType);

        for (i = 0; i < children.size(); i++) {
            // BDO is skipped, but i still advances, so the row break below counts it as a slot.
            if (!"BDO".equals(children.get(i).Prefix)) {   // Skip BDO
                Button btn = new Button(context);
                btn.setText(children.get(i).Prefix);
                btn.setLayoutParams(llp);
                btn.setTag(children.get(i));
                btn.setOnClickListener(clickListener);

                ll.addView(btn);
            }

            // Rows close on the child index, not on buttons added. Example: with BDO at index 2,
            // indices 0–3 give a row of three buttons. When the size is a multiple of four, the
            // trailing row added after the loop is empty.
            if ((i + 1) % 4 == 0) {
                root.addView(ll);
                ll = new LinearLayout(context);
                ll.setWeightSum(100);
                ll.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        try {
            // The last, possibly partial row is added here; any exception from it is ignored.
            root.addView(ll);
        } catch (Exception ignored) {}
    }


    public interface BetsDialogInterface {
        void onBetTypeSelected(BetsDialog dialog, BetInfo value);
    }
}
