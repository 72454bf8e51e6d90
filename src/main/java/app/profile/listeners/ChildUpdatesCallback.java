/*
 * Runs the second step of an unfollow started from the followers or following list: once the
 * preceding task completes, it either applies a prepared map of database paths or reports failure
 * on the list row. The constructor used fixes mode, and mode decides how fragment is cast, so the
 * two must stay paired. On success, the completion of the database update goes to
 * UnfollowResultCallback with the same fragment, position and dialog, which finishes the flow. On
 * failure, this class shows the error and dismisses the dialog itself.
 */
package app.profile.listeners;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.R;
import com.callefen.android.profile.FollowersFragment;
import com.callefen.android.profile.FollowingFragment;

import java.util.HashMap;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import kotlin.jvm.internal.Intrinsics;

public final class ChildUpdatesCallback implements OnCompleteListener {
    /**
     * Path-to-value map handed unchanged to updateChildren; the action listeners build it with
     * null values, which the Realtime Database treats as deletions.
     */
    public final HashMap childUpdates;
    public final DialogInterface dialog;
    public final Object fragment;
    public final int mode;
    public final int position;

    public ChildUpdatesCallback(HashMap hashMap, FollowersFragment followersFragment, int position, DialogInterface dialogInterface) {
        this.mode = 0;
        this.childUpdates = hashMap;
        this.fragment = followersFragment;
        this.position = position;
        this.dialog = dialogInterface;
    }

    public ChildUpdatesCallback(HashMap hashMap, FollowingFragment followingFragment, int position, DialogInterface dialogInterface) {
        this.mode = 1;
        this.childUpdates = hashMap;
        this.fragment = followingFragment;
        this.position = position;
        this.dialog = dialogInterface;
    }

    @Override
    public final void onComplete(Task task) {
        int mode = this.mode;
        HashMap childUpdates = this.childUpdates;
        DialogInterface dialogInterface = this.dialog;
        Object fragment = this.fragment;
        int position = this.position;
        switch (mode) {
            case 0: {
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(childUpdates, "$childUpdates");
                Intrinsics.checkNotNullParameter((FollowersFragment) fragment, "this$0");
                // The database entries are removed only after the preceding task succeeds, so a
                // failed first step leaves the stored relationship untouched.
                if (task.isSuccessful()) {
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new UnfollowResultCallback((FollowersFragment) fragment, position, dialogInterface));
                    return;
                }
                // Toast duration 0 is Toast.LENGTH_SHORT. Re-binding the row at position redraws
                // it from the unchanged list data, and the dialog is closed here because no
                // further callback runs on this path.
                Toast.makeText(((FollowersFragment) fragment).requireActivity(), R.string.action_failed, 0).show();
                RecyclerView.Adapter adapter = ((FollowersFragment) fragment).adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                dialogInterface.dismiss();
                return;
            }
            default: {
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(childUpdates, "$childUpdates");
                Intrinsics.checkNotNullParameter((FollowingFragment) fragment, "this$0");
                if (task.isSuccessful()) {
                    FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(new UnfollowResultCallback((FollowingFragment) fragment, position, dialogInterface));
                    return;
                }
                Toast.makeText(((FollowingFragment) fragment).requireActivity(), R.string.action_failed, 0).show();
                RecyclerView.Adapter adapter = ((FollowingFragment) fragment).adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                dialogInterface.dismiss();
                return;
            }
        }
    }
}
