/*
 * Finishes an unfollow once the database update that removes the follow entries completes, for a
 * row in the followers or the following list; ChildUpdatesCallback attaches it to that update. The
 * constructor chosen sets mode, which decides how fragment is cast and which list is touched. On
 * success, the user at position is marked as neither following nor approved and the row is
 * redrawn. On failure, the error is logged, a short toast is shown and the row is redrawn from its
 * unchanged data. The dialog is dismissed in both outcomes.
 */
package app.profile.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.R;
import com.callefen.android.profile.FollowersFragment;
import com.callefen.android.profile.FollowingFragment;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class UnfollowResultCallback implements OnCompleteListener {
    public final DialogInterface dialog;
    public final Object fragment;
    public final int mode;
    public final int position;

    public UnfollowResultCallback(FollowersFragment followersFragment, int position, DialogInterface dialogInterface) {
        this.mode = 0;
        this.fragment = followersFragment;
        this.position = position;
        this.dialog = dialogInterface;
    }

    public UnfollowResultCallback(FollowingFragment followingFragment, int position, DialogInterface dialogInterface) {
        this.mode = 1;
        this.fragment = followingFragment;
        this.position = position;
        this.dialog = dialogInterface;
    }

    @Override
    public final void onComplete(Task task) {
        int mode = this.mode;
        DialogInterface dialogInterface = this.dialog;
        Object fragment = this.fragment;
        int position = this.position;
        switch (mode) {
            case 0: {
                FollowersFragment followersFragment = (FollowersFragment) fragment;
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                if (task.isSuccessful()) {
                    AppLogger.Companion.log("Unfollowed");
                    // position must still index the same user; if the list has shortened since the
                    // dialog opened, get throws IndexOutOfBoundsException.
                    followersFragment.followers.get(position).setFollowing(Boolean.FALSE);
                    // Both flags become false, the reverse of FollowResultCallback, which sets
                    // following to true.
                    followersFragment.followers.get(position).setApproved(Boolean.FALSE);
                    RecyclerView.Adapter adapter = followersFragment.adapter;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    dialogInterface.dismiss();
                    return;
                }
                AppLogger.Companion logger = AppLogger.Companion;
                Exception exception = task.getException();
                // With no exception on the task, stringPlus renders the null as text and the log
                // reads "Unfollow error: null".
                logger.log(Intrinsics.stringPlus("Unfollow error: ", exception == null ? null : exception.getMessage()));
                // Duration 0 is Toast.LENGTH_SHORT; requireActivity throws IllegalStateException
                // if the fragment is no longer attached when the task completes.
                Toast.makeText(followersFragment.requireActivity(), R.string.action_failed, 0).show();
                RecyclerView.Adapter adapter = followersFragment.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                // Dismissed here as well as on success, since no later callback runs for this
                // unfollow.
                dialogInterface.dismiss();
                return;
            }
            default: {
                FollowingFragment followingFragment = (FollowingFragment) fragment;
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                // Same handling as mode 0, applied to followingUsers of FollowingFragment.
                if (task.isSuccessful()) {
                    AppLogger.Companion.log("Unfollowed");
                    followingFragment.followingUsers.get(position).setFollowing(Boolean.FALSE);
                    followingFragment.followingUsers.get(position).setApproved(Boolean.FALSE);
                    RecyclerView.Adapter adapter = followingFragment.adapter;
                    if (adapter != null) {
                        adapter.notifyItemChanged(position);
                    }
                    dialogInterface.dismiss();
                    return;
                }
                AppLogger.Companion logger = AppLogger.Companion;
                Exception exception = task.getException();
                logger.log(Intrinsics.stringPlus("Unfollow error: ", exception == null ? null : exception.getMessage()));
                Toast.makeText(followingFragment.requireActivity(), R.string.action_failed, 0).show();
                RecyclerView.Adapter adapter = followingFragment.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
