/*
 * Handles the outcome of a follow request started from a user's profile screen. On success it sets
 * the view model's follow status to PENDING when constructed with true and to FOLLOWING otherwise.
 * It then re-enables the follow button and logs a user_followed analytics event carrying the
 * target uid. On failure it only re-enables the button and logs the error text.
 */
package app.profile.listeners;

import android.os.Bundle;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.profile.UserProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;
import ui.binding.UserProfileBinding;

public final class FollowCompleteListener implements OnCompleteListener {
    /**
     * Chooses the status set on success: true gives PENDING, false gives FOLLOWING.
     */
    public final boolean wasFollowing;
    public final UserProfileFragment profileFragment;
    /**
     * Id of the profile being followed; a null makes onComplete throw at its parameter check.
     */
    public final String uid;

    public FollowCompleteListener(boolean wasFollowing,
                                  UserProfileFragment profileFragment,
                                  String str) {
        this.wasFollowing = wasFollowing;
        this.profileFragment = profileFragment;
        this.uid = str;
    }

    @Override
    public final void onComplete(Task task) {
        boolean wasFollowing = this.wasFollowing;
        UserProfileFragment userProfileFragment = this.profileFragment;
        String uid = this.uid;
        int zero = UserProfileFragment.ZERO;
        Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
        Intrinsics.checkNotNullParameter(uid, "$uid");
        if (task.isSuccessful()) {
            AppLogger.INSTANCE.log("Followed");
            if (wasFollowing) {
                userProfileFragment.getProfileViewModel().followStatus.setValue(ProfileViewModel.FollowStatus.PENDING);
            } else {
                userProfileFragment.getProfileViewModel().followStatus.setValue(ProfileViewModel.FollowStatus.FOLLOWING);
            }
            UserProfileBinding userProfileBinding = userProfileFragment.binding;
            Intrinsics.checkNotNull(userProfileBinding);
            // The button is made clickable on both outcomes, so the user can tap again.
            userProfileBinding.followButton.setClickable(true);
            FirebaseAnalytics firebaseAnalytics = userProfileFragment.analytics;
            // analytics must already be set on the fragment. Otherwise the Kotlin helper throws an
            // uninitialized-property exception, after the status and button were already updated,
            // and no event is logged.
            if (firebaseAnalytics == null) {
                Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                throw null;
            }
            Bundle bundle = new Bundle();
            Intrinsics.checkNotNullParameter("user_followed_following_id", "key");
            Intrinsics.checkNotNullParameter(uid, "value");
            bundle.putString("user_followed_following_id", uid);
            firebaseAnalytics.logEvent("user_followed", bundle);
        } else {
            UserProfileBinding userProfileBinding = userProfileFragment.binding;
            Intrinsics.checkNotNull(userProfileBinding);
            userProfileBinding.followButton.setClickable(true);
            AppLogger.LogSink logSink = AppLogger.INSTANCE;
            Exception exception = task.getException();
            logSink.log(Intrinsics.stringPlus("Follow error: ", exception != null ? exception.getMessage() : null));
        }
    }
}
