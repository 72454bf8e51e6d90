/*
 * Runs the confirmed action of a profile-screen dialog, chosen by the type code given by
 * ProfileClickListener or ProfileMenuListener when they build the dialog. Types 0 and 1 send the
 * opt-out or opt-in choice through the fragment's ProfileViewModel. Type 2 blocks the profile with
 * one Firebase multi-path write, and type 3 or any other code unblocks through the view model.
 * Every branch needs a signed-in user and a non-null profile uid, and throws otherwise.
 */
package app.profile.listeners;

import android.content.DialogInterface;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.profile.UserProfileFragment;

import java.util.HashMap;

import app.box.listeners.TaskCompleteListener;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.UserProfileBinding;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {

    // Selects which dialog action onClick runs
    public final int type;
    /**
     * Profile screen whose uid, currentUser, binding and view model are read when the button is
     * pressed.
     */
    public final UserProfileFragment fragment;

    public ProfileDialogListener(UserProfileFragment userProfileFragment, int type) {
        this.type = type;
        this.fragment = userProfileFragment;
    }

    /**
     * The button index in which is ignored; the action depends only on the type chosen when the
     * dialog was built.
     */
    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (this.type) {
            case 0:
                UserProfileFragment userProfileFragment = this.fragment;
                int ignored = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
                UserProfileBinding userProfileBinding = userProfileFragment.binding;
                Intrinsics.checkNotNull(userProfileBinding);
                // The opt-in button is disabled before the request so it cannot be pressed again
                // while the request runs. ProfileClickableEnabler receives the fragment as the
                // completion callback.
                userProfileBinding.optInButton.setClickable(false);
                ProfileViewModel profileViewModel = userProfileFragment.getProfileViewModel();
                String profileUid = userProfileFragment.uid;
                Intrinsics.checkNotNull(profileUid);
                FirebaseUser currentUser = userProfileFragment.currentUser;
                String currentUid = currentUser == null ? null : currentUser.getUid();
                // Needs a signed-in user; checkNotNull throws when there is none, before any
                // request is made.
                Intrinsics.checkNotNull(currentUid);
                // Differs from case 1 only in passing null instead of TRUE as the third argument.
                profileViewModel.approvedFollowers(profileUid, currentUid, null, new ProfileClickableEnabler(userProfileFragment));

                return;
            case 1:
                UserProfileFragment userProfileFragment2 = this.fragment;
                int ignored2 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment2, "this$0");
                UserProfileBinding userProfileBinding2 = userProfileFragment2.binding;
                Intrinsics.checkNotNull(userProfileBinding2);
                userProfileBinding2.optInButton.setClickable(false);
                ProfileViewModel profileViewModel2 = userProfileFragment2.getProfileViewModel();
                String profileUid2 = userProfileFragment2.uid;
                Intrinsics.checkNotNull(profileUid2);
                FirebaseUser currentUser2 = userProfileFragment2.currentUser;
                String currentUid2 = currentUser2 == null ? null : currentUser2.getUid();
                Intrinsics.checkNotNull(currentUid2);
                profileViewModel2.approvedFollowers(profileUid2, currentUid2, Boolean.TRUE, new ProfileClickableEnabler(userProfileFragment2));

                return;
            case 2:
                UserProfileFragment userProfileFragment3 = this.fragment;
                int ignored3 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment3, "this$0");
                ProfileViewModel profileViewModel3 = userProfileFragment3.getProfileViewModel();
                FirebaseUser currentUser3 = userProfileFragment3.currentUser;
                String currentUid3 = currentUser3 == null ? null : currentUser3.getUid();
                Intrinsics.checkNotNull(currentUid3);
                String profileUid3 = userProfileFragment3.uid;
                Intrinsics.checkNotNull(profileUid3);
                HashMap hashMap = new HashMap();
                // Setting a path to null in updateChildren deletes it, so a block removes follow
                // and box opt-in links in both directions. Example with viewer a and profile b:
                // followinglists/a/b, followinglists/b/a, followerlists/a/b and followerlists/b/a
                // are all deleted, and the box lists the same way.
                hashMap.put("followinglists/" + currentUid3 + '/' + profileUid3, null);
                hashMap.put("followinglists/" + profileUid3 + '/' + currentUid3, null);
                hashMap.put("followerlists/" + currentUid3 + '/' + profileUid3, null);
                hashMap.put("followerlists/" + profileUid3 + '/' + currentUid3, null);
                hashMap.put("boxoptin/" + currentUid3 + '/' + profileUid3, null);
                hashMap.put("boxoptin/" + profileUid3 + '/' + currentUid3, null);
                hashMap.put("myboxoptin/" + currentUid3 + '/' + profileUid3, null);
                hashMap.put("myboxoptin/" + profileUid3 + '/' + currentUid3, null);
                // The only entry that adds data: it records the block under the viewer's uid.
                // ServerValue.TIMESTAMP is replaced by the server's clock when the write is
                // applied.
                hashMap.put("blockedlist/" + currentUid3 + '/' + profileUid3, ServerValue.TIMESTAMP);
                FirebaseDatabase database = FirebaseDatabase.getInstance();
                // All nine paths go in one multi-path update, so Firebase applies them together.
                // TaskCompleteListener gets the view model to act when the task finishes.
                database.getReference().updateChildren(hashMap).addOnCompleteListener(new TaskCompleteListener(profileViewModel3));

                return;
            case 3:
                UserProfileFragment userProfileFragment4 = this.fragment;
                int ignored4 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment4, "this$0");
                ProfileViewModel profileViewModel4 = userProfileFragment4.getProfileViewModel();
                FirebaseUser currentUser4 = userProfileFragment4.currentUser;
                String currentUid4 = currentUser4 == null ? null : currentUser4.getUid();
                Intrinsics.checkNotNull(currentUid4);
                String profileUid4 = userProfileFragment4.uid;
                Intrinsics.checkNotNull(profileUid4);

                // The result callback is a no-op handler, so nothing in this class reacts to the
                // unblock's success or failure.
                profileViewModel4.unblockUser(currentUid4, profileUid4, NoOpBooleanHandler.INSTANCE);
                return;
            // Reached by type 4 from ProfileClickListener's unblock dialog; it does the same
            // unblock as case 3.
            default:
                UserProfileFragment userProfileFragment5 = this.fragment;
                int ignored5 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment5, "this$0");
                ProfileViewModel profileViewModel5 = userProfileFragment5.getProfileViewModel();
                FirebaseUser currentUser5 = userProfileFragment5.currentUser;
                String currentUid5 = currentUser5 == null ? null : currentUser5.getUid();
                Intrinsics.checkNotNull(currentUid5);
                String profileUid5 = userProfileFragment5.uid;
                Intrinsics.checkNotNull(profileUid5);

                profileViewModel5.unblockUser(currentUid5, profileUid5, NoOpBooleanHandler.INSTANCE);
                return;
        }
    }
}
