/*
 * Dialog that lets the user pick one entry of DataSource.Prizes from a spinner, set a hunch count
 * with minus and plus buttons, and enter a bet value in a ValueInput, then reports these to a
 * PrizeSelectDialogInterface. The spinner labels are built in the same order as DataSource.Prizes,
 * so on confirm the selected position indexes that list directly. Neither button dismisses the
 * dialog; that is left to the listener.
 */
package com.lanvitix.quininha;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import com.lanvitix.jb_clube.Globals;
import com.lanvitix.jb_clube.R;
import com.lanvitix.quininha.classes.DataSource;
import com.lanvitix.quininha.classes.PrizeInfo;
import com.lanvitix.quininha.classes.ValueInput;

import java.util.Locale;

public class PrizeSelectDialog extends Dialog {
    private EditText etNumHunches;
    private ValueInput valueInput;

    /**
     * hideBetFields only hides the hunch and bet rows. The ValueInput is still added, and
     * onConfirm still passes its value and the hunch count.
     */
    public PrizeSelectDialog(Context context, PrizeSelectDialogInterface listener, boolean hideBetFields) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        this.setContentView(R.layout.quina_prize_select_dialog);
        String[] qtties = new String[DataSource.Prizes.size()];
        // A prize with Quantity 5 gets the label "5 - " followed by Globals' currency text for its
        // Prize; Locale.US keeps the count in ASCII digits.
        for(int i=0;i<DataSource.Prizes.size();++i) qtties[i]=String.format(Locale.US,"%d - %s", DataSource.Prizes.get(i).Quantity, Globals.floatToCurrencyString(DataSource.Prizes.get(i).Prize));
        ArrayAdapter adapter = new ArrayAdapter<>(context,android.R.layout.simple_list_item_1,qtties);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(adapter);

        findViewById(R.id.button3).setOnClickListener(v -> {
            if(listener!=null) listener.onCancel(this);
        });
        findViewById(R.id.button4).setOnClickListener(v -> {
            // Reads the spinner position at click time, so the prize passed is the one shown then.
            if(listener!=null) listener.onConfirm(this, DataSource.Prizes.get(((Spinner)findViewById(R.id.spinner)).getSelectedItemPosition()), parseHunches(), valueInput.getValue());
        });

        etNumHunches = findViewById(R.id.editTextNumber);
        // Starts at 1, the lower bound that decHunches keeps.
        etNumHunches.setText("1");
        if(hideBetFields) {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }
        findViewById(R.id.button28).setOnClickListener(v -> decHunches());
        findViewById(R.id.button29).setOnClickListener(v -> incHunches());
        valueInput = new ValueInput(context,null,"1",1,10000,null);
        ((LinearLayout)findViewById(R.id.llBet)).addView(valueInput);

    }
    /**
     * Falls back to 1 for empty or non-numeric text. A typed number is returned as is, without the
     * 1 to 50 bounds that the buttons apply.
     */
    private int parseHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 1;
        }
    }
    /**
     * Raises the count by one up to 50. For example, 50 stays 50, and text "abc" becomes 2 because
     * it parses as 1.
     */
    private void incHunches() {
        int val = parseHunches();
        if(val < 50) ++val;
        etNumHunches.setText(String.valueOf(val));
    }
    /**
     * Lowers the count by one, down to 1; unreadable text is rewritten as "1".
     */
    private void decHunches() {
        int val = parseHunches();
        if(val > 1) --val;
        etNumHunches.setText(String.valueOf(val));
    }

    /**
     * Stretches the window to the full parent width once the dialog is created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 20;
        getWindow().setAttributes(params);

    }

    public interface PrizeSelectDialogInterface {
        /**
         * value is the ValueInput's value at the moment of confirming.
         */
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int numHunches, float value);
        void onCancel(PrizeSelectDialog dialog);
    }
}
