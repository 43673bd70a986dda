package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

/** A toggle for one prize (draw position) such as "1", "SECO" or "1/5"; it shows the same text on and off. */
public class MySortToggleButton extends ToggleButton {
    private final String text;

    public MySortToggleButton(Context context, String text) {
        super(context);
        this.text = text;
        setTextOn(text);
        setTextOff(text);
        setChecked(false);
    }

    /**
     * This returns the prize text given at construction rather than whatever label the button
     * currently shows.
     */
    @Override
    public String getText() {
        return text;
    }
}
