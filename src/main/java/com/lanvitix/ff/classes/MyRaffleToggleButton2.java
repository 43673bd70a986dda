package com.lanvitix.ff.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.Globals;

/**
 * A list row that shows one FF raffle (date and name) and whether it is chosen.
 */
public class MyRaffleToggleButton2 extends ToggleButton {
    private final RaffleInfo raffle;

    public MyRaffleToggleButton2(Context context, RaffleInfo raffle) {
        super(context);
        this.raffle = raffle;
        // On and off show the same label, so toggling changes only the checked state. Without a
        // date, only the name is shown.
        String text = (raffle.Date == null ? "" : Globals.dateToString(raffle.Date) + " - ") + raffle.Name;
        setTextOn(text);
        setTextOff(text);
        setText(text);
    }

    public RaffleInfo getRaffle() {
        return raffle;
    }
}
