package com.lanvitix.jb_clube.classes;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvitix.jb_clube.R;

/**
 * A menu button: an icon over a label (layout glyph_button). Its tag is the function id, which the
 * menu's click handler reads; lines is the most lines the label may take.
 */
public class GlyphButton extends LinearLayout {
    public GlyphButton(Context context, int funcId, int drawableRes, int stringRes, int lines) {
        super(context);
        // attachToRoot is true, so the views of glyph_button become direct children of this
        // layout.
        LayoutInflater.from(context).inflate(R.layout.glyph_button, this, true);
        setOrientation(VERTICAL);
        setClickable(true);
        setFocusable(true);
        // Both the id and the tag are funcId, so two buttons with the same function share an id.
        setId(funcId);
        setTag(funcId);
        ((ImageView) findViewById(R.id.imageView)).setImageResource(drawableRes);
        TextView tv = findViewById(R.id.textView);
        tv.setText(stringRes);
        // Values below 1 are raised to 1, so the label always gets at least one line.
        tv.setMaxLines(Math.max(1, lines));
    }
}
