/*
 * Dialog click handlers shared as preset static instances, one named per screen, that differ only
 * in an integer type read by onClick. Type 0 dismisses the dialog; types 1 to 6 return without
 * calling anything on the dialog. No type uses the which argument. An instance holds nothing but
 * its final type, so one object can be attached to many dialogs.
 */
package app.deeplink;

import android.content.DialogInterface;

import com.callefen.android.auth.MissingEmailFragment;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.profile.UserProfileFragment;
import com.callefen.android.settings.BlockedListFragment;
import com.callefen.android.settings.SettingsFragment;

public final class FragmentDialogClickListener implements DialogInterface.OnClickListener {

    public static final FragmentDialogClickListener missingEmail = new FragmentDialogClickListener(0);
    public static final FragmentDialogClickListener boxSettings = new FragmentDialogClickListener(1);
    public static final FragmentDialogClickListener home = new FragmentDialogClickListener(2);
    public static final FragmentDialogClickListener userProfile = new FragmentDialogClickListener(3);
    public static final FragmentDialogClickListener blockedList = new FragmentDialogClickListener(4);
    public static final FragmentDialogClickListener settings = new FragmentDialogClickListener(5);
    /**
     * Type 6 has no case of its own and takes the default branch.
     */
    public static final FragmentDialogClickListener noOp = new FragmentDialogClickListener(6);

    public final int type;

    /**
     * The public constructor accepts any int; a value outside 0 to 5 behaves like noOp.
     */
    public FragmentDialogClickListener(int type) {
        this.type = type;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                int requestCode = MissingEmailFragment.DEFAULT_REQUEST;
                // Closes whichever dialog the click came from.
                dialog.dismiss();
            }
            return;

            case 1: {
                int flag = BoxSettingsFragment.DEFAULT_FLAG;
            }
            return;

            case 2: {
                int startIndex = HomeFragment.START_INDEX;
            }
            return;

            case 3: {
                int zero = UserProfileFragment.ZERO;
            }
            return;

            case 4: {
                int initialValue = BlockedListFragment.INITIAL_VALUE;
            }
            return;

            case 5: {
            }
            return;

            default:
                return;
        }
    }
}
