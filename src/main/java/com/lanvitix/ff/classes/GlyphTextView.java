/*
 * A horizontal LinearLayout wrapping a single 20sp TextView. The mode is read only inside setText,
 * so setGlyphMode must be called before setText to affect the text shown.
 */
package com.lanvitix.ff.classes;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lanvitix.jb_clube.R;

/**
 * Text line of the FF bet input. In glyph mode each digit is shown as its team's glyph (ff_0 ..
 * ff_9); otherwise the text is shown as it is.
 */
public class GlyphTextView extends LinearLayout {
    /**
     * Index = digit value, so the character c maps to GLYPHS[c - '0'].
     */
    private static final int[] GLYPHS = {R.drawable.ff_0, R.drawable.ff_1, R.drawable.ff_2, R.drawable.ff_3,
            R.drawable.ff_4, R.drawable.ff_5, R.drawable.ff_6, R.drawable.ff_7, R.drawable.ff_8, R.drawable.ff_9};
    private final TextView textView;
    private boolean glyphMode;

    public GlyphTextView(Context context) {
        super(context);
        textView = new TextView(context);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setGlyphMode(boolean glyphMode) {
        this.glyphMode = glyphMode;
    }

    public void setText(String text) {
        SpannableStringBuilder sb = new SpannableStringBuilder(text == null ? "" : text);
        if (glyphMode) {
            // Glyphs are drawn square at 1.5 times the text size in pixels; for example, a 40px
            // text size gives 60px glyphs.
            int size = (int) (textView.getTextSize() * 1.5f);
            for (int i = 0; i < sb.length(); i++) {
                char c = sb.charAt(i);
                // Characters other than digits stay as plain text.
                if (c < '0' || c > '9') continue;
                Drawable d = ContextCompat.getDrawable(getContext(), GLYPHS[c - '0']);
                // A digit whose drawable can't be loaded is left as plain text.
                if (d == null) continue;
                d.setBounds(0, 0, size, size);
                // Each span covers exactly the one digit it replaces.
                sb.setSpan(new ImageSpan(d), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(sb);
    }
}
