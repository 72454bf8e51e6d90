/*
 * Handles every tap on the user profile screen through one View.OnClickListener, where a type code
 * fixed at construction picks the action that onClick runs. Each action reads the fragment's
 * fields at click time, not when the listener is built: the profile uid, the signed-in
 * FirebaseUser, the loaded User, the privacy and follow flags, and the view binding. Navigation
 * actions go through the fragment's NavController and pass the profile uid in a Bundle.
 * Confirmation actions build an AlertDialog whose positive button is a ProfileDialogListener with
 * its own type code, so the real work happens in that class. The follow action writes straight to
 * the Firebase Realtime Database.
 */
package app.profile.listeners;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.callefen.android.R;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserProfileFragment;

import java.util.HashMap;

import app.deeplink.FragmentDialogClickListener;
import app.box.listeners.FragmentDialogListener;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;
import ui.binding.UserProfileBinding;

/**
 * One instance is made per clickable view, each with a fixed type code. Types 6 and 8 both open
 * the unfollow dialog, and any type outside 0 to 8 falls to the unblock dialog.
 */
public final class ProfileClickListener implements android.view.View.OnClickListener {

    // Selects which click action onClick runs
    public final int type;
    /**
     * Profile screen whose state each click branch reads when the click happens, so every tap sees
     * the fragment's current values.
     */
    public final UserProfileFragment fragment;

    public ProfileClickListener(UserProfileFragment userProfileFragment, int type) {

        this.type = type;

        // Every branch stores the same fragment, so only the stored type decides behaviour in
        // onClick. An unknown type is accepted here and reaches the default branch there.
        switch (type) {
            case 0:
                this.fragment = userProfileFragment;
                break;
            case 1:
                this.fragment = userProfileFragment;
                break;
            case 2:
                this.fragment = userProfileFragment;
                break;
            case 3:
                this.fragment = userProfileFragment;
                break;
            case 4:
                this.fragment = userProfileFragment;
                break;
            case 5:
                this.fragment = userProfileFragment;
                break;
            case 6:
                this.fragment = userProfileFragment;
                break;
            case 7:
                this.fragment = userProfileFragment;
                break;
            default:
                this.fragment = userProfileFragment;
                break;
        }
    }

    @Override
    public final void onClick(View view) {
        // Used as a flag: 1 when the signed-in user is anonymous, and 0 when the user signed in
        // normally or no user is present.
        int guest;
        switch (this.type) {
            case 0:
                UserProfileFragment userProfileFragment = this.fragment;
                int ignored = UserProfileFragment.ZERO;
                // checkNotNullParameter throws if the fragment reference is null; each branch
                // starts with the same check.
                Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
                boolean isOwnProfile = Intrinsics.areEqual(userProfileFragment.uid, userProfileFragment.currentUser == null ? null : userProfileFragment.currentUser.getUid());
                String navControllerExpression = "NavHostFragment.findNavController(this)";
                // It is the user's own profile when the profile uid equals the signed-in uid. With
                // no signed-in user the comparison is against null, so it matches only if uid is
                // null too, and then checkNotNull below throws.
                if (isOwnProfile) {
                    String uid = userProfileFragment.uid;
                    Intrinsics.checkNotNull(uid);
                    NavController findNavController = NavHostFragment.findNavController(userProfileFragment);
                    Intrinsics.checkNotNullExpressionValue(findNavController, navControllerExpression);
                    Bundle bundle = new Bundle();
                    bundle.putString("uid", uid);
                    // The followers destination receives the profile uid under the key "uid".
                    findNavController.navigate(R.id.action_global_followersFragment, bundle, null);
                } else if (Intrinsics.areEqual(userProfileFragment.getProfileViewModel().blockedForYou.getValue(), Boolean.FALSE) && (userProfileFragment.isFollowing || !userProfileFragment.isPrivate)) {
                    // For another user's profile this runs only when blockedForYou holds exactly
                    // FALSE and the viewer follows them or the profile is public. A null value
                    // there, or a private profile the viewer does not follow, makes the tap do
                    // nothing.
                    String uid2 = userProfileFragment.uid;
                    Intrinsics.checkNotNull(uid2);
                    NavController findNavController2 = NavHostFragment.findNavController(userProfileFragment);
                    Intrinsics.checkNotNullExpressionValue(findNavController2, navControllerExpression);
                    Bundle bundle2 = new Bundle();
                    bundle2.putString("uid", uid2);
                    findNavController2.navigate(R.id.action_global_followersFragment, bundle2, null);
                }

                return;
            // Same rules as case 0: own profile always opens, another profile opens only if not
            // blocked and followed or public. The difference is that it navigates to the following
            // list instead of the followers list.
            case 1:
                UserProfileFragment userProfileFragment2 = this.fragment;
                int ignored2 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment2, "this$0");
                String profileUid = userProfileFragment2.uid;
                FirebaseUser currentUser = userProfileFragment2.currentUser;
                boolean isOwnProfile2 = Intrinsics.areEqual(profileUid, currentUser == null ? null : currentUser.getUid());
                String navControllerExpression2 = "NavHostFragment.findNavController(this)";
                if (isOwnProfile2) {
                    String uid3 = userProfileFragment2.uid;
                    Intrinsics.checkNotNull(uid3);
                    NavController findNavController3 = NavHostFragment.findNavController(userProfileFragment2);
                    Intrinsics.checkNotNullExpressionValue(findNavController3, navControllerExpression2);
                    Bundle bundle3 = new Bundle();
                    bundle3.putString("uid", uid3);
                    findNavController3.navigate(R.id.action_global_followingFragment, bundle3, null);
                } else if (Intrinsics.areEqual(userProfileFragment2.getProfileViewModel().blockedForYou.getValue(), Boolean.FALSE) && (userProfileFragment2.isFollowing || !userProfileFragment2.isPrivate)) {
                    String uid4 = userProfileFragment2.uid;
                    Intrinsics.checkNotNull(uid4);
                    NavController findNavController4 = NavHostFragment.findNavController(userProfileFragment2);
                    Intrinsics.checkNotNullExpressionValue(findNavController4, navControllerExpression2);
                    Bundle bundle4 = new Bundle();
                    bundle4.putString("uid", uid4);
                    findNavController4.navigate(R.id.action_global_followingFragment, bundle4, null);
                }

                return;
            case 2:
                UserProfileFragment userProfileFragment3 = this.fragment;
                int ignored3 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment3, "this$0");
                NavController findNavController5 = NavHostFragment.findNavController(userProfileFragment3);
                Intrinsics.checkNotNullExpressionValue(findNavController5, "NavHostFragment.findNavController(this)");
                // Pops one level off the back stack, leaving the profile screen.
                findNavController5.navigateUp();
                return;
            case 3:
                UserProfileFragment userProfileFragment4 = this.fragment;
                int ignored4 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment4, "this$0");
                // Opens the profile's website in whichever app handles ACTION_VIEW for the parsed
                // URI.
                Intent intent = new Intent("android.intent.action.VIEW");
                User user = userProfileFragment4.user;
                String website = user == null ? null : user.getWebsite();
                // Throws if the user is not loaded or has no website, so this branch needs a
                // loaded user with a website set.
                Intrinsics.checkNotNull(website);
                if (!StringsKt.startsWith(website, "http://", false)) {
                    if (!StringsKt.startsWith(website, "https://", false)) {
                        website = Intrinsics.stringPlus("http://", website);
                    }
                }
                intent.setData(Uri.parse(website));
                // startActivity throws ActivityNotFoundException if no installed app can handle
                // the URI.
                userProfileFragment4.startActivity(intent);
                return;
            case 4:
                UserProfileFragment userProfileFragment5 = this.fragment;
                int ignored5 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment5, "this$0");
                FirebaseUser currentUser2 = userProfileFragment5.currentUser;
                // A missing user is treated as a full account rather than a guest, so it goes on
                // to the edit screen.
                if (currentUser2 == null) {
                    guest = 0;
                } else {
                    guest = currentUser2.isAnonymous() ? 1 : 0;
                }
                // Anonymous users get the guest dialog instead of the edit-profile screen.
                if (guest != 0) {
                    userProfileFragment5.showGuestDialog();
                } else {
                    NavController findNavController6 = NavHostFragment.findNavController(userProfileFragment5);
                    Intrinsics.checkNotNullExpressionValue(findNavController6, "NavHostFragment.findNavController(this)");
                    Bundle bundle5 = new Bundle();
                    // The edit-profile destination gets an empty argument bundle; it receives no
                    // uid.
                    findNavController6.navigate(R.id.action_global_edit_profile_navigation, bundle5, null);
                }

                return;
            case 5:
                UserProfileFragment userProfileFragment6 = this.fragment;
                int ignored6 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment6, "this$0");
                // Only an exact TRUE counts as opted in. Both null and FALSE lead to the opt-in
                // dialog.
                if (Intrinsics.areEqual(userProfileFragment6.isOptedIn, Boolean.TRUE)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(userProfileFragment6.requireActivity());
                    builder.setMessage(userProfileFragment6.getResources().getString(R.string.profile_opt_out));
                    // Confirming runs ProfileDialogListener type 0, which passes null as the third
                    // argument of approvedFollowers.
                    builder.setPositiveButton(userProfileFragment6.getResources().getString(R.string.label_disable), new ProfileDialogListener(userProfileFragment6, 0));
                    builder.setNegativeButton(userProfileFragment6.getResources().getString(R.string.cancel_label), FragmentDialogListener.PROFILE);
                    builder.show();
                } else {
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(userProfileFragment6.requireActivity());
                    builder2.setMessage(userProfileFragment6.getResources().getString(R.string.profile_opt_in));
                    // Confirming runs ProfileDialogListener type 1, which passes TRUE to
                    // approvedFollowers. This null-versus-TRUE argument is the only difference
                    // from the opt-out path.
                    builder2.setPositiveButton(userProfileFragment6.getResources().getString(R.string.label_yes), new ProfileDialogListener(userProfileFragment6, 1));
                    builder2.setNegativeButton(userProfileFragment6.getResources().getString(R.string.cancel_label), FragmentDialogClickListener.userProfile);
                    builder2.show();
                }

                return;
            case 6:
                UserProfileFragment userProfileFragment7 = this.fragment;
                int ignored7 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment7, "this$0");
                String unfollowUid = userProfileFragment7.uid;
                Intrinsics.checkNotNull(unfollowUid);
                // This branch only supplies the profile uid to the fragment's unfollow dialog.
                // checkNotNull throws first if that uid is null.
                userProfileFragment7.showUnfollowDialog(unfollowUid);

                return;
            case 7:
                UserProfileFragment userProfileFragment8 = this.fragment;

                String currentUid = null;
                int ignored8 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment8, "this$0");
                String followUid = userProfileFragment8.uid;
                Intrinsics.checkNotNull(followUid);
                boolean isUserPrivate = userProfileFragment8.isPrivate;

                AppLogger.instance.log(Intrinsics.stringPlus("isUserPrivate: ", Boolean.valueOf(isUserPrivate)));
                FirebaseUser currentUser3 = userProfileFragment8.currentUser;
                if (currentUser3 == null) {
                    guest = 0;
                } else {
                    guest = currentUser3.isAnonymous() ? 1 : 0;
                }
                if (guest != 0) {
                    userProfileFragment8.showGuestDialog();
                } else {
                    UserProfileBinding userProfileBinding = userProfileFragment8.binding;
                    Intrinsics.checkNotNull(userProfileBinding);
                    // The follow button is made unclickable before the write, so repeated taps
                    // cannot start a second update while this one is pending.
                    userProfileBinding.followButton.setClickable(false);
                    // Both follow edges go into one map and one updateChildren call, so Firebase
                    // applies them as a single multi-path update. Example: viewer "a" following
                    // public profile "b" writes followinglists/a/b = true and followerlists/b/a =
                    // true; for a private profile both values are false.
                    HashMap hashMap = new HashMap();
                    StringBuilder sb = new StringBuilder();
                    sb.append("followinglists/");
                    FirebaseUser currentUser4 = userProfileFragment8.currentUser;
                    sb.append(currentUser4 == null ? currentUid : currentUser4.getUid());
                    sb.append('/');
                    sb.append(followUid);
                    hashMap.put(sb.toString(), Boolean.valueOf(!isUserPrivate));
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("followerlists/");
                    sb2.append(followUid);
                    sb2.append('/');
                    FirebaseUser currentUser5 = userProfileFragment8.currentUser;
                    if (currentUser5 != null) {
                        currentUid = currentUser5.getUid();
                    }
                    sb2.append(currentUid);
                    hashMap.put(sb2.toString(), Boolean.valueOf(!isUserPrivate));
                    FirebaseDatabase database = FirebaseDatabase.getInstance();
                    // FollowCompleteListener gets the privacy flag, the fragment and the followed
                    // uid, and runs once the database write completes or fails.
                    database.getReference().updateChildren(hashMap).addOnCompleteListener(new FollowCompleteListener(isUserPrivate, userProfileFragment8, followUid));
                }

                return;
            // Same as case 6: opens the unfollow dialog for the profile uid.
            case 8:
                UserProfileFragment userProfileFragment9 = this.fragment;
                int ignored9 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment9, "this$0");
                String unfollowUid2 = userProfileFragment9.uid;
                Intrinsics.checkNotNull(unfollowUid2);
                userProfileFragment9.showUnfollowDialog(unfollowUid2);

                return;
            // Any other type asks the user to confirm unblocking. The positive button uses
            // ProfileDialogListener type 4, which lands in that class's default branch and calls
            // unblockUser.
            default:
                UserProfileFragment userProfileFragment10 = this.fragment;
                int ignored10 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment10, "this$0");
                new AlertDialog.Builder(userProfileFragment10.requireActivity()).setTitle(userProfileFragment10.getResources().getString(R.string.profile_unblock_user_label)).setMessage(userProfileFragment10.getResources().getString(R.string.profile_unblock_msg)).setPositiveButton(userProfileFragment10.getResources().getString(R.string.profile_unblock_label), new ProfileDialogListener(userProfileFragment10, 4)).setNegativeButton(userProfileFragment10.getResources().getString(R.string.cancel_label), FragmentDialogListener.PROFILE_ALT).show();

                return;
        }
    }
}
