/*
 * Handles a confirmed dialog choice for one row of FollowingFragment, on behalf of the signed-in
 * user. Kind 0 unblocks the user through the fragment's ProfileViewModel, with
 * FollowingUnblockAction as the follow-up. Every other kind unfollows: it unsubscribes from the
 * user's "_box_open" messaging topic and then, through ChildUpdatesCallback and
 * UnfollowResultCallback, deletes four database entries and updates the row.
 */
package app.profile.listeners;

import android.content.DialogInterface;

import com.google.firebase.messaging.FirebaseMessaging;
import com.callefen.android.profile.FollowingFragment;
import com.callefen.android.profile.ProfileViewModel;

import java.util.HashMap;

import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.auth.FirebaseUser;

public final class FollowingActionClickListener implements DialogInterface.OnClickListener {
    /**
     * 0 selects unblock; any other value selects unfollow.
     */
    public final int kind;
    public final FollowingFragment fragment;
    public final String uid;
    public final int position;

    public FollowingActionClickListener(FollowingFragment followingFragment, String uid, int position, int kind) {
        this.kind = kind;
        this.fragment = followingFragment;
        this.uid = uid;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String currentUid = null;
        int kind = this.kind;
        FollowingFragment followingFragment = this.fragment;
        String uid = this.uid;
        int position = this.position;
        switch (kind) {
            case 0: {
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                ProfileViewModel viewModel = followingFragment.getViewModel();
                FirebaseUser firebaseUser = followingFragment.currentUser;
                if (firebaseUser != null) {
                    currentUid = firebaseUser.getUid();
                }
                // A null currentUser or uid makes this throw NullPointerException, so the unblock
                // request is never sent.
                Intrinsics.checkNotNull(currentUid);
                viewModel.unblockUser(currentUid, uid, new FollowingUnblockAction(followingFragment, position));
                return;
            }
            default: {
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                // For signed-in uid "me" and target "them", the null-valued keys are
                // "followinglists/me/them", "followerlists/them/me", "boxoptin/them/me" and
                // "myboxoptin/me/them"; the later updateChildren deletes all four together.
                HashMap hashMap = new HashMap();
                hashMap.put("followinglists/" + (followingFragment.currentUser == null ? null : followingFragment.currentUser.getUid()) + '/' + uid, null);
                StringBuilder followerPath = new StringBuilder("followerlists/");
                followerPath.append(uid);
                followerPath.append('/');
                hashMap.put(followerPath.append(followingFragment.currentUser == null ? null : followingFragment.currentUser.getUid()).toString(), null);
                StringBuilder boxOptinPath = new StringBuilder("boxoptin/");
                boxOptinPath.append(uid);
                boxOptinPath.append('/');
                hashMap.put(boxOptinPath.append(followingFragment.currentUser == null ? null : followingFragment.currentUser.getUid()).toString(), null);
                StringBuilder myBoxOptinPath = new StringBuilder("myboxoptin/");
                myBoxOptinPath.append(followingFragment.currentUser == null ? null : followingFragment.currentUser.getUid());
                myBoxOptinPath.append('/');
                hashMap.put(myBoxOptinPath.append(uid).toString(), null);
                // Unsubscribing comes first. ChildUpdatesCallback applies the deletions only if it
                // succeeds, and receives the dialog so either outcome can dismiss it.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Intrinsics.stringPlus(uid, "_box_open")).addOnCompleteListener(new ChildUpdatesCallback(hashMap, followingFragment, position, dialogInterface));
                return;
            }
        }
    }
}
