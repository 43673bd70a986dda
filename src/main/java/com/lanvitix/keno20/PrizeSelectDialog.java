/*
 * A setup dialog for a keno bet: the user picks how many numbers to play from a spinner, sets how
 * many bets to place with plus and minus buttons or by typing, and enters a value through a
 * ValueInput. The spinner labels come from the quantities found in DataSource.Prizes, so prizes
 * must be loaded before the dialog is built. Confirm reports the chosen quantity, the bet count
 * and the value to the callback, and cancel only calls onCancel. With isVerPremios set, the
 * quantity and bet rows are hidden, but confirm still reports their values.
 */
package com.lanvitix.keno20;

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

import androidx.annotation.NonNull;

import com.lanvitix.jb_clube.R;
import com.lanvitix.keno20.classes.DataSource;
import com.lanvitix.keno20.classes.ValueInput;

import java.util.ArrayList;
import java.util.Locale;

public class PrizeSelectDialog extends Dialog {

    public interface PrizeSelectDialogInterface {
        void onCancel(PrizeSelectDialog dialog);
        void onConfirm(PrizeSelectDialog dialog, int quantity, int hunchesQtty, float hunchValue);
    }

    private EditText etNumHunches;
    private ValueInput valueInput;

    public PrizeSelectDialog(@NonNull Context context, PrizeSelectDialogInterface psdi, boolean isVerPremios) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // With no window the constructor stops here, so the layout, listeners, etNumHunches and
        // valueInput are never set up.
        if(getWindow() == null)
            return;
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.keno20_prize_select_dialog);

        // getPossibleQuantities iterates DataSource.Prizes, so the prize list must already be
        // loaded when this runs.
        ArrayList<Integer> possibleQtties = DataSource.getPossibleQuantities();
        String[] strOptions = new String[possibleQtties.size()];
        for(int c = 0; c < possibleQtties.size(); c++) {
            // Builds a plural label for each quantity: 1 gives "1 dezena" and 10 gives "10
            // dezenas".
            strOptions[c] = String.format(Locale.US,"%d dezena%s", possibleQtties.get(c),
                    possibleQtties.get(c) > 1 ? "s" : "");
        }
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, strOptions);
        Spinner spinner = findViewById(R.id.spinner);
        spinner.setAdapter(arrayAdapter);

        findViewById(R.id.button3).setOnClickListener((view) -> {
            if(psdi != null) {
                psdi.onCancel(this);
            }
        });
        findViewById(R.id.button4).setOnClickListener(view -> {
            if(psdi != null) {
                // The spinner position maps into possibleQtties because both come from the same
                // list in the same order. The bet count is parsed from free text; a blank or
                // non-numeric field reads as 1.
                psdi.onConfirm(this, possibleQtties.get(((Spinner)findViewById(R.id.spinner)).getSelectedItemPosition()),
                        readHunches(), valueInput.getValue());
            }
        });

        // The bet count starts at 1, which is also the value readHunches falls back to.
        etNumHunches = findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        // This only hides views; the spinner, bet count and valueInput still exist and are still
        // read on confirm.
        if(isVerPremios) {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);

            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener(view -> {
            decHunches();
        });
        findViewById(R.id.button29).setOnClickListener(view -> {
            incHunches();
        });

        // valueInput is created after the confirm listener is attached, but it is only read when
        // confirm is clicked, so it is set by then.
        valueInput = new ValueInput(context, null, "1", 1, 10000, null);
        ((LinearLayout)findViewById(R.id.llBet)).addView(valueInput);
    }

    /**
     * Caps the bet count at 50. If the field holds 50 or more, the count is not increased, and the
     * parsed value is written back as it is.
     */
    private void incHunches() {
        int hunches = readHunches();
        if(hunches < 50) {
            hunches++;
        }
        etNumHunches.setText(String.valueOf(hunches));
    }
    /**
     * Floors the bet count at 1. As with increment, text the user typed that is not a number reads
     * as 1.
     */
    private void decHunches() {
        int hunches = readHunches();
        if(hunches > 1) {
            hunches--;
        }
        etNumHunches.setText(String.valueOf(hunches));
    }

    /**
     * Anything Integer.parseInt rejects, such as an empty field or "2a", becomes 1. A typed 0 or a
     * negative number is returned unchanged.
     */
    private int readHunches() {
        try {
            return Integer.parseInt(etNumHunches.getText().toString());
        } catch (NumberFormatException e) {
            return 1;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The window size is adjusted in onCreate, after the constructor has set the content, so
        // the dialog stretches to the full width.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.horizontalMargin = 20;
        getWindow().setAttributes(lp);
    }

}
