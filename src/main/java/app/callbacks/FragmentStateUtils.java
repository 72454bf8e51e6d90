/*
 * Checks network availability through the fragment's host activity.
 */
package app.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.callefen.android.box.BoxSettingsFragment;

import app.backend.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class FragmentStateUtils {

    public static boolean checkFragmentState(BoxSettingsFragment fragment, String fragmentTag) {
        // requireActivity throws IllegalStateException when the fragment is not attached to an
        // activity.
        FragmentActivity activity = fragment.requireActivity();
        // The tag argument serves as the message of this null check.
        Intrinsics.checkNotNullExpressionValue(activity, fragmentTag);
        return AppUtils.isNetworkAvailable(activity);
    }
}
