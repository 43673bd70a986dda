/*
 * Shows a dialog with one button per bet subtype, four to a row, and reports the tapped type to
 * the listener. With no parent type it lists BetInfo's top-level choices at once. With a parent,
 * it loads the children for the current betslip's placement asynchronously, adds the locally known
 * children that the server list lacks, and then builds the rows. The listener receives the dialog
 * itself so that it can dismiss it.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;

import java.util.ArrayList;

class BetsDialog extends Dialog {

    private final LinearLayout root;
    private ProgressBar pb;
    private final BetsDialogInterface listener;
    private final Context context;

    /**
     * Removes the title and sets the bordered background and content right away;
     * requestWindowFeature has to come before setContentView.
     */
    BetsDialog(Context ctx, BetInfo betTypeAlt, BetsDialogInterface listener) {
        super(ctx);
        context = ctx;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null)
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.bets_dialog);
        this.listener = listener;
        root = findViewById(R.id.root);
        findViewById(R.id.button11).setOnClickListener(v -> dismiss());
        pb = findViewById(R.id.progressBar6);

        setBetType(betTypeAlt);

        pb.setVisibility(View.GONE);
    }

    private void setBetType(BetInfo betTypeAlt) {
        pb.setVisibility(View.VISIBLE);
        if (betTypeAlt == null) {
            updateDisplay(BetInfo.getPossibleChildren(null));
        } else {
            // Each local child whose Prefix matches none in the server list is inserted at index
            // 0. For example, local A and B missing from the server end up as B, A ahead of the
            // server's items.
            betTypeAlt.getPossibleChildrenOnDemand(Betslip.getCurrent().Placement, possibleChildren -> {
                pb.setVisibility(View.GONE);
                ArrayList<BetInfo> alBetInfo = BetInfo.getPossibleChildren(betTypeAlt);
                // prepend local children that the server list lacks
                a:
                for (BetInfo t : alBetInfo) {
                    for (BetInfo t1 : possibleChildren) {
                        if (t1.Prefix.equals(t.Prefix))
                            continue a;
                    }
                    possibleChildren.add(0, t);
                }
                updateDisplay(possibleChildren);
            });
        }
    }

    /**
     * Each button's tag holds its BetInfo, which is passed to the listener together with this
     * dialog.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (listener != null)
                listener.onBetTypeSelected(BetsDialog.this, (BetInfo) v.getTag());
        }
    };

    /**
     * Each row has a weight sum of 100 and each button a weight of 25, so four buttons fill a row.
     * A row is closed after every fourth index, MB entries included, so a row containing an MB
     * entry shows only three buttons. For example, six types give a row of four, and a row of two
     * is added after the loop.
     */
    private void updateDisplay(ArrayList<BetInfo> betTypes) {

        LinearLayout alt = new LinearLayout(context);
        alt.setOrientation(LinearLayout.HORIZONTAL);
        alt.setWeightSum(100f);
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT);
        llp.weight = 25;
        for (int i = 0; i < betTypes.size(); i++) {
            if (!"MB".equals(betTypes.get(i).Prefix)) {
                Button btn = new Button(context);
                btn.setText(betTypes.get(i).Prefix);
                btn.setLayoutParams(llp);
                btn.setTag(betTypes.get(i));
                btn.setOnClickListener(clickListener);
                alt.addView(btn);
            }
            if ((i + 1) % 4 == 0) {
                root.addView(alt);
                alt = new LinearLayout(context);
                alt.setWeightSum(100f);
                alt.setOrientation(LinearLayout.HORIZONTAL);
            }
        }

        try {
            // The last row is added even when it is empty; any exception from addView is
            // swallowed.
            root.addView(alt);
        } catch (Exception ignored) {
        }

    }

    public interface BetsDialogInterface {
        void onBetTypeSelected(BetsDialog betsDialog, BetInfo betTypeAlt);
    }

}
