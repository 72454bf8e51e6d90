package app.callbacks;

import androidx.fragment.app.FragmentActivity;

import com.callefen.android.box.BoxSettingsFragment;

import app.backend.AppUtils;

public final class FragmentStateUtils {

    /**
     * requireActivity throws when the fragment is detached. The result comes only from
     * AppUtils.isNetworkAvailable for the activity.
     */
    public static boolean checkFragmentState(BoxSettingsFragment fragment, String fragmentTag) {
        FragmentActivity activity = fragment.requireActivity();
        m6.a_2.j(activity, fragmentTag);
        return AppUtils.isNetworkAvailable(activity);
    }
}
