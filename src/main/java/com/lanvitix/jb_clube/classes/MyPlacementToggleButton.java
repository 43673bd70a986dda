package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.widget.ToggleButton;

/** A toggle for one placement (named set of prizes); Placement is the one it stands for. */
public class MyPlacementToggleButton extends ToggleButton {
    public final PlacementInfo Placement;

    public MyPlacementToggleButton(Context context, PlacementInfo placement) {
        super(context);
        Placement = placement;
        // The text is the same on and off, so checking changes only the state, never the label.
        setTextOn(placement.Name);
        setTextOff(placement.Name);
        setChecked(false);
    }
}
