/*
 * Two constructors take a betslip from either this package or com.lanvitix.ff.classes and label
 * the toggle the same way through setLabel. The label is the first raffle's name, or the betslip's
 * Id when it has no raffles.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

/** A toggle for one ticket of a multi-draw ticket, labelled with its draw. */
public class MyRaffleToggleButton extends ToggleButton {
    public MyRaffleToggleButton(Context context, Betslip betslip) {
        super(context);
        setLabel(betslip.Raffles.isEmpty() ? String.valueOf(betslip.Id) : betslip.Raffles.get(0).Name);
    }

    public MyRaffleToggleButton(Context context, com.lanvitix.ff.classes.Betslip betslip) {
        super(context);
        setLabel(betslip.Raffles.isEmpty() ? String.valueOf(betslip.Id) : betslip.Raffles.get(0).Name);
    }

    private void setLabel(String label) {
        // The same text for on and off means checking changes only the look. setChecked(false)
        // makes the toggle start unchecked and applies the label.
        setTextOn(label);
        setTextOff(label);
        setChecked(false);
    }
}
