/*
 * Handles a confirmed choice in a dialog opened for one user row, acting on behalf of the
 * signed-in user. Kind 0 asks ProfileViewModel to unblock the user, with FollowersUnblockAction as
 * the follow-up. Kind 1 unfollows by unsubscribing from the user's "_box_open" messaging topic and
 * then, through ChildUpdatesCallback and UnfollowResultCallback, deleting four database entries.
 * Kind 2, set by the BlockedListFragment constructor, unblocks through that fragment's view model
 * with BlockedStatusAction. The button index passed to onClick is not consulted.
 */
package app.profile.listeners;

import android.content.DialogInterface;

import com.google.firebase.messaging.FirebaseMessaging;
import com.callefen.android.profile.FollowersFragment;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.settings.BlockedListFragment;

import java.util.HashMap;

import app.settings.ui.BlockedStatusAction;
import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.auth.FirebaseUser;

public final class FollowerActionClickListener implements DialogInterface.OnClickListener {
    /**
     * The first constructor accepts any int, but only 0 and 1 work with a FollowersFragment: any
     * other value reaches the default branch, which casts fragment to BlockedListFragment and
     * throws ClassCastException.
     */
    public final int kind;
    public final Object fragment;
    public final String uid;
    public final int position;

    public FollowerActionClickListener(FollowersFragment followersFragment, String uid, int position, int kind) {
        this.kind = kind;
        this.fragment = followersFragment;
        this.uid = uid;
        this.position = position;
    }

    public FollowerActionClickListener(BlockedListFragment blockedListFragment, String uid, int position) {
        this.kind = 2;
        this.fragment = blockedListFragment;
        this.uid = uid;
        this.position = position;
    }

    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        String currentUid = null;
        int kind = this.kind;
        String uid = this.uid;
        int position = this.position;
        switch (kind) {
            case 0: {
                FollowersFragment followersFragment = (FollowersFragment) this.fragment;
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                ProfileViewModel viewModel = followersFragment.getProfileViewModel();
                FirebaseUser firebaseUser = followersFragment.firebaseUser;
                if (firebaseUser != null) {
                    currentUid = firebaseUser.getUid();
                }
                // Unblocking needs a signed-in user; when firebaseUser or its uid is null, this
                // throws NullPointerException before the view model is called.
                Intrinsics.checkNotNull(currentUid);
                viewModel.unblockUser(currentUid, uid, new FollowersUnblockAction(followersFragment, position));
                return;
            }
            case 1: {
                FollowersFragment followersFragment = (FollowersFragment) this.fragment;
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                // With signed-in uid "me" and target "them", the keys are
                // "followinglists/me/them", "followerlists/them/me", "boxoptin/them/me" and
                // "myboxoptin/me/them". All map to null, so the later update deletes both sides of
                // the follow and the opt-in pair.
                HashMap hashMap = new HashMap();
                hashMap.put("followinglists/" + (followersFragment.firebaseUser == null ? null : followersFragment.firebaseUser.getUid()) + '/' + uid, null);
                StringBuilder followerPath = new StringBuilder("followerlists/");
                followerPath.append(uid);
                followerPath.append('/');
                hashMap.put(followerPath.append(followersFragment.firebaseUser == null ? null : followersFragment.firebaseUser.getUid()).toString(), null);
                StringBuilder boxOptinPath = new StringBuilder("boxoptin/");
                boxOptinPath.append(uid);
                boxOptinPath.append('/');
                hashMap.put(boxOptinPath.append(followersFragment.firebaseUser == null ? null : followersFragment.firebaseUser.getUid()).toString(), null);
                StringBuilder myBoxOptinPath = new StringBuilder("myboxoptin/");
                myBoxOptinPath.append(followersFragment.firebaseUser == null ? null : followersFragment.firebaseUser.getUid());
                myBoxOptinPath.append('/');
                hashMap.put(myBoxOptinPath.append(uid).toString(), null);
                // The topic is the target uid plus "_box_open", e.g. "them_box_open". The
                // deletions run only after the unsubscribe task succeeds, and the dialog is passed
                // along so the later callbacks can dismiss it.
                FirebaseMessaging.getInstance().unsubscribeFromTopic(Intrinsics.stringPlus(uid, "_box_open")).addOnCompleteListener(new ChildUpdatesCallback(hashMap, followersFragment, position, dialogInterface));
                return;
            }
            default: {
                BlockedListFragment blockedListFragment = (BlockedListFragment) this.fragment;
                int initialValue = BlockedListFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(blockedListFragment, "this$0");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                ProfileViewModel viewModel = blockedListFragment.getViewModel();
                FirebaseUser firebaseUser = blockedListFragment.currentUser;
                if (firebaseUser != null) {
                    currentUid = firebaseUser.getUid();
                }
                // Same requirement as kind 0: a null currentUser fails here with
                // NullPointerException.
                Intrinsics.checkNotNull(currentUid);
                viewModel.unblockUser(currentUid, uid, new BlockedStatusAction(blockedListFragment, position));
                return;
            }
        }
    }
}
