package com.lanvitix.keno20.classes;

import android.content.Context;

/**
 * The lotto stake input; the same view as lotinha's.
 */
public class ValueInput extends com.lanvitix.lotinha.classes.ValueInput {

    /**
     * Only forwards to lotinha's constructor; ValueInputInterface is inherited from there.
     */
    public ValueInput(Context ctx, String title, String value, float minValue, float maxValue, ValueInputInterface listener) {
        super(ctx, title, value, minValue, maxValue, listener);
    }
}
