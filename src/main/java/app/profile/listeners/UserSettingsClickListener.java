/*
 * Handles clicks on a user settings screen; caseIndex, fixed at construction, chooses the action.
 * Each branch finds the fragment's NavController and either moves up the stack or navigates to a
 * destination. The profile, following and followers branches pass the signed-in Firebase user's
 * uid in a Bundle under the key "uid". The fragment must sit inside a navigation host, and those
 * three branches also need a non-null firebaseUser.
 */
package app.profile.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.profile.UserSettingsFragment;
import com.google.firebase.auth.FirebaseUser;

import kotlin.jvm.internal.Intrinsics;

/**
 * One class backs several buttons; only caseIndex differs between instances.
 */
public final class UserSettingsClickListener implements View.OnClickListener {

    // Selects which settings action this instance performs.
    public final int caseIndex;
    public final UserSettingsFragment fragment;

    @Override
    public final void onClick(View view) {
        switch (this.caseIndex) {
            case 0: {
                UserSettingsFragment this$0 = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // findNavController throws IllegalStateException when the fragment is not inside a
                // navigation host. The check after it also rejects a null result.
                NavController navController = NavHostFragment.findNavController(this$0);
                Intrinsics.checkExpressionValueIsNotNull(navController, "NavHostFragment.findNavController(this)");
                // Moves up one level in the navigation hierarchy rather than to a fixed
                // destination.
                navController.navigateUp();
                return;
            }
            case 1: {
                UserSettingsFragment it = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(it, "this$0");
                FirebaseUser currentUser = it.firebaseUser;
                String uid = null;
                if (currentUser != null) {
                    uid = currentUser.getUid();
                }
                // uid stays null with no signed-in user, and checkNotNull then throws
                // NullPointerException before any navigation happens.
                Intrinsics.checkNotNull(uid);
                NavController user = NavHostFragment.findNavController(it);
                Intrinsics.checkExpressionValueIsNotNull(user, "NavHostFragment.findNavController(this)");
                Bundle args = new Bundle();
                // Passes the signed-in user's own uid, so the profile opened is the current
                // user's.
                args.putString("uid", uid);
                // No NavOptions are given, so the action's default options apply.
                user.navigate(R.id.action_global_userProfileFragment, args, null);
                return;
            }
            case 2: {
                UserSettingsFragment this$02 = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(this$02, "this$0");
                NavController fCNnavigator = NavHostFragment.findNavController(this$02);
                Intrinsics.checkExpressionValueIsNotNull(fCNnavigator, "NavHostFragment.findNavController(this)");
                // No uid is sent here, only an empty Bundle.
                fCNnavigator.navigate(R.id.action_userSettingsFragment_to_notificationsFragment, new Bundle(), null);
                return;
            }
            case 3: {
                UserSettingsFragment this$03 = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(this$03, "this$0");
                FirebaseUser currentUser2 = this$03.firebaseUser;
                String uid = null;
                if (currentUser2 != null) {
                    uid = currentUser2.getUid();
                }
                Intrinsics.checkNotNull(uid);
                NavController following = NavHostFragment.findNavController(this$03);
                Intrinsics.checkExpressionValueIsNotNull(following, "NavHostFragment.findNavController(this)");
                Bundle args = new Bundle();
                args.putString("uid", uid);
                // Uses the same uid argument as the profile branch, sent to the following list.
                following.navigate(R.id.action_global_followingFragment, args, null);
                return;
            }
            case 4: {
                UserSettingsFragment this$04 = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(this$04, "this$0");
                FirebaseUser currentUser3 = this$04.firebaseUser;
                String uid = null;
                if (currentUser3 != null) {
                    uid = currentUser3.getUid();
                }
                Intrinsics.checkNotNull(uid);
                NavController followerNavController = NavHostFragment.findNavController(this$04);
                Intrinsics.checkExpressionValueIsNotNull(followerNavController, "NavHostFragment.findNavController(this)");
                Bundle args = new Bundle();
                args.putString("uid", uid);
                // Opens the followers list for the signed-in user, built the same way as the
                // following branch.
                followerNavController.navigate(R.id.action_global_followersFragment, args, null);
                return;
            }
            default: {
                UserSettingsFragment this$05 = (UserSettingsFragment) this.fragment;
                int i = UserSettingsFragment.y;
                Intrinsics.checkNotNullParameter(this$05, "this$0");
                NavController settingsNavigator = NavHostFragment.findNavController(this$05);
                Intrinsics.checkExpressionValueIsNotNull(settingsNavigator, "NavHostFragment.findNavController(this)");
                // Reached by index 5 and by any other value not matched above.
                settingsNavigator.navigate(R.id.action_global_app_settings_navigation, new Bundle(), null);
                return;
            }
        }
    }

    /**
     * The index is not validated; unknown values fall to the default branch in onClick.
     */
    public UserSettingsClickListener(UserSettingsFragment userSettingsFragment, int i) {
        this.caseIndex = i;
        this.fragment = userSettingsFragment;
    }
}
