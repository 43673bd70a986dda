/*
 * A dialog that lets the user pick one placement for a given bet type. Each time it starts, it
 * asks the network service for the placements of the bet type's prefix and rebuilds a list with
 * one toggle button per placement. The checked-change listener keeps at most one button checked,
 * and it shows the chosen placement's Extended text in the text view. OK checks that text against
 * the bet type's minimum, stores the placement on the current Betslip and hands the text to the
 * listener. Cancel only notifies the listener.
 */
package com.lanvitix.jb_clube;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvitix.jb_clube.classes.BetInfo;
import com.lanvitix.jb_clube.classes.Betslip;
import com.lanvitix.jb_clube.classes.MyPlacementToggleButton;
import com.lanvitix.jb_clube.classes.PlacementInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONException;

class SortsDialog2 extends Dialog {
    LinearLayout root;
    ProgressBar pb;
    private final ArrayList<MyPlacementToggleButton> bts = new ArrayList<>();
    private final ArrayList<MyPlacementToggleButton> bts1 = new ArrayList<>();

    private ArrayList<PlacementInfo> placements = new ArrayList<>();
    private String betString = "";
    private SortsDialogInterface listener;
    private TextView tvBetString;
    private BetInfo mBetType;
    /**
     * The checked button and its placement. The checked-change listener sets both, and both are
     * null when no button is checked.
     */
    MyPlacementToggleButton selectedButton;
    PlacementInfo selectedPlacement;

    public interface SortsDialogInterface {
        void onOk(SortsDialog2 dialog, String betString);
        void onCancel(SortsDialog2 dialog);
    }

    /**
     * All views and click handlers are wired only when a window exists. Without one, the listener
     * field stays null and root and pb are never found.
     */
    SortsDialog2(Context context, BetInfo bet_type, SortsDialogInterface listener) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawableResource(R.drawable.border_black);
            setContentView(R.layout.sorts_dialog);
            this.listener = listener;
            this.tvBetString = findViewById(R.id.textView4);
            root = findViewById(R.id.root);
            pb = findViewById(R.id.progressBar5);
            this.mBetType = bet_type;
            findViewById(R.id.button11).setOnClickListener(v -> {
                // A bet type without rules needs a minimum of 0, so a selection alone is enough.
                // Example: the text "AeBeC" splits on "e" into 3 pieces, which passes when
                // MinPrizes is 3 and shows the toast when it is 4.
                int minPrizes = bet_type.Rules == null ? 0 : bet_type.Rules.MinPrizes;
                if(selectedPlacement == null || tvBetString.getText().toString().split("e").length < minPrizes){
                    Toast.makeText(getContext(), String.format(Locale.US, "Mínimo de %d sorteios!", minPrizes), Toast.LENGTH_LONG).show();
                    return;
                }
                // The choice is written to the shared current Betslip before onOk runs, so the
                // listener already sees it there.
                Betslip.getCurrent().Placement = selectedPlacement;
                if (this.listener != null) this.listener.onOk(this, tvBetString.getText().toString());
            });
            findViewById(R.id.button10).setOnClickListener(v -> {
                if (this.listener != null) this.listener.onCancel(this);
            });
            if(!this.placements.isEmpty())updateDisplay();
        }
    }

    /**
     * Sends the bet type's Prefix as bet_type and shows the progress bar until the callback
     * arrives. A response that is not a success only hides the bar and leaves the list unchanged.
     */
    private void refresh() {
        HashMap<String, String> vars = new HashMap<>();
        vars.put("bet_type", mBetType.Prefix);
        pb.setVisibility(View.VISIBLE);
        Globals.netServices.get("service/service_jb_beta3.php?f=getPlacements", vars, (serviceResponse) -> {
            pb.setVisibility(View.GONE);
            if (serviceResponse.Success) {
                String data = (String)serviceResponse.ResponseData;
                try {
                    // The new list replaces the old one and its buttons.
                    placements = PlacementInfo.fromJson(data);
                    updateDisplay();
                } catch (JSONException e) {
                    // Bad JSON from the server is reported with a toast and the list stays as it was.
                    Toast.makeText(getContext(), "Erro ao carregar os sorteios!", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void updateDisplay() {
        // One layout-params object with 2-pixel margins is shared by every button of a rebuild.
        LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        llp.setMargins(2, 2, 2, 2);
        root.removeAllViews();
        for (int i = 0; i < placements.size(); i++) {
            MyPlacementToggleButton btn = getButton(placements.get(i), llp);
            root.addView(btn);
            bts.add(btn);
        }
    }

    private MyPlacementToggleButton getButton(PlacementInfo placement, LinearLayout.LayoutParams llp) {
        MyPlacementToggleButton result = new MyPlacementToggleButton(getContext(), placement);
        result.setLayoutParams(llp);
        // Only one placement button may be checked at a time
        result.setOnCheckedChangeListener((compoundButton, b) -> {
            // Checking button B while A is checked calls A.setChecked(false). That runs A's
            // listener with b false, which clears the selection and the text. Control then returns
            // here, where B and its placement become the selection.
            selectedPlacement = null;
            if(selectedButton != null && selectedButton != compoundButton) selectedButton.setChecked(false);
            if(b) {
                selectedButton = (MyPlacementToggleButton) compoundButton;
                selectedPlacement = selectedButton.Placement;
            }
            else {
                selectedButton = null;
                selectedPlacement = null;
            }
            setBetString();
        });

        return result;
    }
    /**
     * No selection gives empty text, and the OK handler then rejects it.
     */
    private void setBetString() {
        tvBetString.setText(selectedPlacement == null ? "" : selectedPlacement.Extended);
    }

    /**
     * The placements are reloaded from the server every time the dialog is shown.
     */
    @Override
    protected void onStart() {
        super.onStart();
        refresh();
    }
}
