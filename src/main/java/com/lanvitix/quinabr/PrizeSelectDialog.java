/*
 * Dialog that collects a hunch count and a bet value and passes them to a listener. The count
 * lives as text in an EditText: readHunches reads it back, and the minus and plus buttons step it
 * within 1 to 50. The value comes from a ValueInput added to the llBet row. Confirm always reports
 * a null prize with these two numbers, and neither button dismisses the dialog here.
 */
package com.lanvitix.quinabr;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanvitix.jb_clube.R;
import com.lanvitix.quinabr.classes.PrizeInfo;
import com.lanvitix.quinabr.classes.ValueInput;

public class PrizeSelectDialog extends Dialog
{
    private EditText etNumHunches;
    private ValueInput valueInput;

    public interface PrizeSelectDialogInterface
    {
        void onConfirm(PrizeSelectDialog dialog, PrizeInfo prize, int hunches, float betValue);
        void onCancel(PrizeSelectDialog dialog);
    }
    public PrizeSelectDialog(Context context, PrizeSelectDialogInterface listener, boolean asQuickBet)
    {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawableResource(R.drawable.border_black);
        setContentView(R.layout.quinabr_prize_select_dialog);

        findViewById(R.id.button3).setOnClickListener(v ->
        {
            if(listener!=null) listener.onCancel(PrizeSelectDialog.this);
        });
        findViewById(R.id.button4).setOnClickListener(v ->
        {
            // valueInput is read when the button is clicked, so assigning it after this listener
            // is set still works.
            if(listener!=null) listener.onConfirm(PrizeSelectDialog.this, null, readHunches(), valueInput.getValue());
        });

        etNumHunches = findViewById(R.id.editTextNumber);
        etNumHunches.setText("1");

        // Quick-bet mode hides the count and bet rows and their labels. Confirm then reports the
        // untouched count text "1" and whatever the ValueInput holds.
        if(asQuickBet)
        {
            findViewById(R.id.textView35).setVisibility(View.GONE);
            findViewById(R.id.llQtty).setVisibility(View.GONE);
            findViewById(R.id.llBet).setVisibility(View.GONE);
            findViewById(R.id.textView40).setVisibility(View.GONE);
        }

        findViewById(R.id.button28).setOnClickListener(v -> decHunches());
        findViewById(R.id.button29).setOnClickListener(v -> incHunches());

        valueInput = new ValueInput(context, null, "1" , 1, 10000, null);
        LinearLayout b = findViewById(R.id.llBet);
        b.addView(valueInput);
    }

    /**
     * Empty or non-numeric text counts as 1. A typed number outside 1..50 is returned unchanged,
     * since only the buttons clamp.
     */
    private int readHunches()
    {
        try
        {
            return Integer.parseInt(etNumHunches.getText().toString());
        }
        catch (NumberFormatException e)
        {
            return 1;
        }
    }

    private void incHunches()
    {
        int v = readHunches();
        // Caps at 50: from 50 the text is rewritten as 50.
        v = v < 50 ? v + 1 : v;
        etNumHunches.setText(String.valueOf(v));
    }

    private void decHunches()
    {
        int v = readHunches();
        // Floors at 1, so pressing minus at 1 keeps 1.
        v = v > 1 ? v - 1 : v;
        etNumHunches.setText(String.valueOf(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Done after super.onCreate, so these attributes replace the default dialog width with the
        // full parent width.
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.horizontalMargin = 20;
        getWindow().setAttributes(layoutParams);
    }

}
