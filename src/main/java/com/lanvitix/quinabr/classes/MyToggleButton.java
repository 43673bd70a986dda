/*
 * Wraps a RaffleInfo in a toggle button whose label stays the raffle's formatted name and date
 * whether checked or not, so a selection screen can read back the chosen raffle through getRaffle.
 */
package com.lanvitix.quinabr.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.R;

/**
 * A raffle as a checkable row.
 */
public class MyToggleButton extends ToggleButton {
    private final RaffleInfo raffle;

    public MyToggleButton(Context context, RaffleInfo raffle) {
        super(context);
        this.raffle = raffle;
        String label = raffle.getFormatted();
        setTextOn(label);
        setTextOff(label);
        setText(label);
        setBackgroundResource(R.drawable.toggle_button);
    }

    public RaffleInfo getRaffle() {
        return raffle;
    }
}
