package com.lanvitix.seninha.classes;

import android.content.Context;
import android.widget.ToggleButton;

import com.lanvitix.jb_clube.R;

/**
 * A number of the grid; it shows its label checked or not.
 */
public class MyNumberToggleButton extends ToggleButton {

    public MyNumberToggleButton(Context context, String label) {
        super(context);
        setTextOn(label);
        setTextOff(label);
        setText(label);
        setMinWidth(0);
        setMinimumWidth(0);
        setPadding(0, 0, 0, 0);
        setBackgroundResource(R.drawable.toggle_button2);
    }
}
