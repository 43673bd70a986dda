/*
 * Toggle that keeps the RaffleInfo it was built for, so click handlers can get the raffle back
 * through getRaffle.
 */
package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.Globals;

/** A toggle row for one draw: its name and time. */
public class MyRaffleToggleButton2 extends ToggleButton {
    private final RaffleInfo raffle;

    public MyRaffleToggleButton2(Context context, RaffleInfo raffle) {
        super(context);
        this.raffle = raffle;
        // A raffle with a date shows its name, a space and the time as HH:mm, for example "Name
        // 14:30". Without a date it shows only the name.
        String label = raffle.Name + (raffle.Date != null ? " " + Globals.dateToString(raffle.Date, "HH:mm") : "");
        setTextOn(label);
        setTextOff(label);
        setChecked(false);
    }

    public RaffleInfo getRaffle() {
        return raffle;
    }
}
