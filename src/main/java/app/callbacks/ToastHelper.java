/*
 * Shows a string-resource toast through the fragment's activity; requireActivity throws
 * IllegalStateException when the fragment is detached.
 */
package app.callbacks;

import android.widget.Toast;

import com.callefen.android.box.BoxSettingsFragment;

public final class ToastHelper {

    public static void showToast(BoxSettingsFragment fragment, int resId, int duration) {
        Toast.makeText(
                fragment.requireActivity(),
                resId,
                duration).show();
    }
}
