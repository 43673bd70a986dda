/*
 * Lets the user pick one prize tier from DataSource.Prizes, a hunch count held between 1 and 50 by
 * the plus and minus buttons, and a stake typed into a ValueInput, then reports the three to the
 * listener on confirm. The spinner labels are built once in the constructor from
 * DataSource.Prizes, and the confirm handler reads the selected position back into that same list,
 * so the list must keep its order while the dialog is open. Neither button dismisses the dialog;
 * the listener does that.
 */
package com.lanvitix.lotinha;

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
import com.lanvitix.lotinha.classes.DataSource;
import com.lanvitix.lotinha.classes.PrizeInfo;
import com.lanvitix.lotinha.classes.ValueInput;

import java.util.Locale;

public class PrizeSelectDialog extends Dialog {

    public PrizeSelectDialog(Context context, PrizeSelectDialogInterface listener, boolean hideBet){
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.lotinho_prize_select_dialog);

        // One label per prize in list order: the quantity, a dash, then the prize as currency;
        // e.g. quantity 5 gives "5 - " followed by the formatted prize.
        final String[] opt_strs = new String[DataSource.Prizes.size()];
        for(int i=0; i<DataSource.Prizes.size(); i++) opt_strs[i] = String.format(Locale.US,"%d - %s", DataSource.Prizes.get(i).Quantity, Globals.floatToCurrencyString(DataSource.Prizes.get(i).Prize));
        final ArrayAdapter adapter = new ArrayAdapter(context, android.R.layout.simple_list_item_1, opt_strs);
        final Spinner s = findViewById(R.id.spinner);
        s.setAdapter(adapter);

        findViewById(R.id.button3).setOnClickListener((v)-> {if(listener!=null) listener.onCancel(this); });
        // The hunch count is parsed from the text field at click time; a non-numeric entry
        // reads as 1.
        findViewById(R.id.button4).setOnClickListener((v)-> {
            // The spinner position indexes DataSource.Prizes directly, matching the order of the
            // labels built above; valueInput is read at click time, so it is already assigned when
            // any click can arrive.
            if(listener!=null) listener.onConfirm(
                    this,
                    DataSource.Prizes.get(
                            ((Spinner) findViewById(R.id.spinner)).getSelectedItemPosition()),
                            readHunches(),
                    valueInput.getValue());
        } );
        etNumHunches = findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        // hideBet only hides the count and stake rows; confirm still reads the count field, which
        // starts at 1, and the ValueInput.
        if(hideBet){
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener((v)->decHunches());
        findViewById(R.id.button29).setOnClickListener((v)->incHunches());

        valueInput = new ValueInput(context,null,"1", 1, 10000f, null);
        ((LinearLayout) findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Adds one unless the count is already 50 or more, so a typed 70 is written back unchanged and
     * an unreadable entry becomes 2.
     */
    private void incHunches(){
        int cur_val = readHunches();
        if(cur_val<50){
            cur_val++;
        }
        etNumHunches.setText(String.valueOf(cur_val));
    }

    private void decHunches(){
        int cur_val = readHunches();
        if(cur_val>1){
            cur_val--;
        }
        etNumHunches.setText(String.valueOf(cur_val));

    }

    private int readHunches(){
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.horizontalMargin = 20f;
        getWindow().setAttributes(params);
    }

    private ValueInput valueInput;
    private EditText etNumHunches;

    public interface PrizeSelectDialogInterface{
        void onCancel(PrizeSelectDialog dialog);
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prizeInfo, int hunches, float value);
    }
}
