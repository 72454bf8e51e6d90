/*
 * LiveData observer for the user settings screen; the index decides what the observed value is.
 * Index 0 expects an Integer count of follow notifications and shows the badge only when the count
 * is above zero. Any other index expects a User and rebinds the screen when a new, different user
 * arrives.
 */
package app.profile.listeners;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import databinding.FragmentUserSettingsBinding;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserSettingsFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;

public final class UserSettingsObserver implements Observer {
    public final int caseIndex;
    public final UserSettingsFragment fragment;

    public UserSettingsObserver(UserSettingsFragment userSettingsFragment, int i) {
        this.caseIndex = i;
        this.fragment = userSettingsFragment;
    }

    @Override
    public final void onChanged(Object object) {
        switch (caseIndex) {
            case 0: {
                UserSettingsFragment userSettingsFragment = fragment;
                // A non-Integer value throws ClassCastException here; a null count is logged first
                // and then rejected by the not-null check below.
                Integer count = (Integer) object;
                int initialState = UserSettingsFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(userSettingsFragment, "this$0");
                AppLogger.INSTANCE.log(Intrinsics.stringPlus("Follow notifications count: ", count));
                Intrinsics.checkNotNullExpressionValue(count, "count");
                // Zero or negative counts hide the badge with View.GONE; e.g. 3 shows it, 0 hides
                // it.
                if (count > 0) {
                    FragmentUserSettingsBinding authBinding = userSettingsFragment.getBinding();
                    Intrinsics.checkNotNull(authBinding);
                    ((TextView) authBinding.followNotificationsBadge).setVisibility(View.VISIBLE);
                } else {
                    FragmentUserSettingsBinding authBinding = userSettingsFragment.getBinding();
                    Intrinsics.checkNotNull(authBinding);
                    ((TextView) authBinding.followNotificationsBadge).setVisibility(View.GONE);
                }
                return;
            }
            default: {
                UserSettingsFragment userSettingsFragment = fragment;
                User user = (User) object;
                int initialState = UserSettingsFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(userSettingsFragment, "this$0");
                // Null values are ignored and a user equal to the current one is skipped, so
                // repeated emissions of the same data do not rebind the views; equality uses
                // User.equals.
                if (user != null && !Intrinsics.areEqual(user, userSettingsFragment.user)) {
                    // The field is updated before bindUser, so the next emission is compared
                    // against this user.
                    userSettingsFragment.user = user;
                    userSettingsFragment.bindUser(user);
                }
            }
        }
    }
}
