package com.lanvitix.super4.classes;

import android.content.Context;
import android.widget.ToggleButton;

/**
 * A list row that shows one raffle and whether it is chosen.
 */
public class MyToggleButton extends ToggleButton {
    private final RaffleInfo raffle;

    /**
     * The label is the same whether on or off, so only the toggle state shows the choice. The text
     * is fixed at construction.
     */
    public MyToggleButton(Context context, RaffleInfo raffle) {
        super(context);
        this.raffle = raffle;
        setTextOn(raffle.getFormatted());
        setTextOff(raffle.getFormatted());
        setText(raffle.getFormatted());
    }

    public RaffleInfo getRaffle() {
        return raffle;
    }
}
