/*
 * Applies the outcome of a follow request to the row it came from, in either the followers or the
 * following list. The constructor chosen sets mode, which decides how fragment is cast and which
 * list is updated. On success, the user at position is marked as followed, its approved flag is
 * set from following, the adapter redraws that row, and an analytics event records the followed
 * uid. On failure, only a log line is written and the row is left as it was.
 */
package app.profile.listeners;

import android.os.Bundle;

import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.callefen.android.profile.FollowersFragment;
import com.callefen.android.profile.FollowingFragment;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class FollowResultCallback implements OnCompleteListener {
    public final Object fragment;
    /**
     * Inverted into the approved flag: true gives approved false, and false gives approved true.
     */
    public final boolean following;
    public final int mode;
    public final int position;
    public final String uid;

    public FollowResultCallback(FollowersFragment followersFragment, int position, boolean following, String uid) {
        this.mode = 0;
        this.fragment = followersFragment;
        this.position = position;
        this.following = following;
        this.uid = uid;
    }

    public FollowResultCallback(FollowingFragment followingFragment, int position, boolean following, String uid) {
        this.mode = 1;
        this.fragment = followingFragment;
        this.position = position;
        this.following = following;
        this.uid = uid;
    }

    @Override
    public final void onComplete(Task task) {
        // Stays null unless the failed task carries an exception.
        String message = null;
        int mode = this.mode;
        int position = this.position;
        boolean following = this.following;
        Object fragment = this.fragment;
        String uid = this.uid;
        // Mode 0 comes from the FollowersFragment constructor; any other value comes from the
        // FollowingFragment one.
        switch (mode) {
            case 0: {
                FollowersFragment followersFragment = (FollowersFragment) fragment;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                // position indexes the fragment's list as it was when the request started; if the
                // list has since shrunk, get throws IndexOutOfBoundsException.
                if (task.isSuccessful()) {
                    AppLogger.Companion.log("Followed");
                    followersFragment.followers.get(position).setFollowing(Boolean.TRUE);
                    followersFragment.followers.get(position).setApproved(Boolean.valueOf(!following));
                    RecyclerView.Adapter adapter = followersFragment.adapter;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    // The list and row are updated before the analytics check, so when analytics
                    // is still null the row already shows the follow and then
                    // UninitializedPropertyAccessException is thrown.
                    FirebaseAnalytics firebaseAnalytics = followersFragment.analytics;
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_followed_following_id", uid);
                        firebaseAnalytics.logEvent("user_followed", bundle);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                // On failure, the message is read from the task's exception when there is one;
                // with no exception, stringPlus renders the null as text, giving "Follow error:
                // null".
                AppLogger.Companion logger = AppLogger.Companion;
                Exception exception = task.getException();
                if (exception != null) {
                    message = exception.getMessage();
                }
                logger.log(Intrinsics.stringPlus("Follow error: ", message));
                return;
            }
            default: {
                FollowingFragment followingFragment = (FollowingFragment) fragment;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                // Same steps as mode 0, applied to followingUsers of the following screen.
                if (task.isSuccessful()) {
                    AppLogger.Companion.log("Followed");
                    followingFragment.followingUsers.get(position).setFollowing(Boolean.TRUE);
                    followingFragment.followingUsers.get(position).setApproved(Boolean.valueOf(!following));
                    RecyclerView.Adapter adapter = followingFragment.adapter;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    FirebaseAnalytics firebaseAnalytics = followingFragment.analytics;
                    if (firebaseAnalytics != null) {
                        Bundle bundle = new Bundle();
                        bundle.putString("user_followed_following_id", uid);
                        firebaseAnalytics.logEvent("user_followed", bundle);
                        return;
                    }
                    Intrinsics.throwUninitializedPropertyAccessException("firebaseAnalytics");
                    throw null;
                }
                AppLogger.Companion logger = AppLogger.Companion;
                Exception exception = task.getException();
                if (exception != null) {
                    message = exception.getMessage();
                }
                logger.log(Intrinsics.stringPlus("Follow error: ", message));
                return;
            }
        }
    }
}
