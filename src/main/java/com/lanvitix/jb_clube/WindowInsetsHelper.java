package com.lanvitix.jb_clube;

import android.view.View;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

/**
 * Utility helpers for handling system window insets.
 */
public final class WindowInsetsHelper {

    private WindowInsetsHelper() {
        // Utility class
    }

    /**
     * Sets the view's padding to the current system bars and display cutout insets,
     * replacing any existing padding.
     *
     * @param target the root view to which padding should be applied.
     */
    public static void applySystemBarInsets(View target) {
        if (target == null) {
            return;
        }
        // Padding is set again on every insets pass, so any padding set earlier on the view is
        // lost.
        ViewCompat.setOnApplyWindowInsetsListener(target, (view, insets) -> {
            // Cutout insets are joined with the system bars so content also clears a notch or
            // camera hole.
            Insets systemBars = insets.getInsets(
                    WindowInsetsCompat.Type.systemBars() |
                            WindowInsetsCompat.Type.displayCutout());
            view.setPadding(
                    systemBars.left,
                    systemBars.top,
                    systemBars.right,
                    systemBars.bottom
            );
            // The insets are passed on unchanged, so child views still get them.
            return insets;
        });
    }
}
