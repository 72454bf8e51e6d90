package app.ripple;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;

/**
 * Helpers for ripple color state lists and for deciding whether a drawable state counts as
 * interactive.
 */
public class RippleColors {
    public static final String TAG = RippleColors.class.getSimpleName();

    /**
     * Used by ensureDefaultColor to read the color for a view that is both enabled and pressed.
     */
    public static final int[] ENABLED_PRESSED_STATE_SET = {
            android.R.attr.state_enabled, android.R.attr.state_pressed
    };

    /**
     * Returns a non-null ripple color state list. On API 27 and below, logs a warning if the
     * default color is transparent while the enabled and pressed color is not.
     *
     * @param rippleColor the provided ripple color state list
     * @return non-null ripple color state list
     */
    public static ColorStateList ensureDefaultColor(ColorStateList rippleColor) {
        // A null input becomes a fully transparent list, so this method never returns null.
        if (rippleColor == null) {
            return ColorStateList.valueOf(Color.TRANSPARENT);
        }
        // The check runs only on API 27 (O_MR1) and below. It only logs; the list is returned
        // unchanged either way.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1
                && Color.alpha(rippleColor.getDefaultColor()) == 0
                && Color.alpha(rippleColor.getColorForState(ENABLED_PRESSED_STATE_SET, Color.TRANSPARENT))
                != 0) {
            Log.w(TAG,
                    "Use a non-transparent color for the default color as it will be used to finish"
                            + " ripple animations.");
        }
        return rippleColor;
    }

    /**
     * Returns {@code true} if the drawable state is "interactive" -- pressed, focused, hovered
     * while enabled.
     *
     * @param stateSet the drawable state set to evaluate
     * @return true if the state set is interactive
     */
    public static boolean hasInteractiveState(int[] stateSet) {
        boolean sawEnabled = false;
        boolean sawInteractive = false;

        // Both flags are collected over the whole array, so order does not matter. An empty set
        // gives false, and so does a pressed state without enabled.
        for (int state : stateSet) {
            if (state == android.R.attr.state_enabled) {
                sawEnabled = true;
                continue;
            }
            if (state == android.R.attr.state_focused
                    || state == android.R.attr.state_pressed
                    || state == android.R.attr.state_hovered) {
                sawInteractive = true;
            }
        }

        return sawEnabled && sawInteractive;
    }
}
