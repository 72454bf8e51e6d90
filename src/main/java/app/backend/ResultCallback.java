/*
 * Handles the completion of five unrelated asynchronous tasks with one listener class. Each
 * constructor fixes a kind code and stores two context objects in the untyped target and argument
 * fields, and onComplete casts them back according to that code. Kind 0 stores a fetched messaging
 * token, 1 reports anonymous sign-in, 2 reports profile creation, 3 switches the edited profile to
 * an uploaded avatar and 4 finishes an unfollow. Both success and failure end in state updates or
 * UI feedback, and no branch rethrows the task's exception.
 */
package app.backend;

import android.content.DialogInterface;
import android.net.Uri;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.MainActivity;
import com.callefen.android.R;
import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.models.User;
import com.callefen.android.profile.EditProfileFragment;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.profile.UserProfileFragment;

import app.box.listeners.ResultLogListener;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.util.Objects;

import com.google.firebase.auth.FirebaseUser;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.EditProfileBinding;
import ui.binding.UserProfileBinding;

/**
 * Completion listener shared by several tasks; {@link #kind} selects the handled case:
 * push token fetch, anonymous sign-in, profile creation, avatar upload and unfollow.
 */
public final class ResultCallback<T> implements OnCompleteListener<T> {
    /**
     * Branch selector set only by the constructors: 0 to 3 map to their own case, and 4 falls to
     * the default branch.
     */
    public final int kind;
    /**
     * Untyped context pair whose real types depend on kind; pairing them differently would make
     * the casts in onComplete throw ClassCastException.
     */
    public final Object target;
    public final Object argument;

    @Override
    public final void onComplete(Task task) {
    switch (this.kind) {
        case 0: {
            MainActivity this$0 = (MainActivity) this.target;
            String uid = (String) this.argument;
            Intrinsics.checkNotNullParameter(this$0, "this$0");
            Intrinsics.checkNotNullParameter(uid, "$uid");
            // On failure the token is only logged and nothing is stored.
            if (!task.isSuccessful()) {
                AppLogger.sink.error(task.getException(), "Fetching FCM registration token failed");
                return;
            }
            String token = (String) task.getResult();
            // The view model is only checked for null here; the token itself goes to
            // AppUtils.replacePushId with the uid captured at construction.
            Objects.requireNonNull(this$0.getAuthViewModel());
            AppLogger.sink.debug(Intrinsics.stringPlus("Token: ", token));
            Intrinsics.checkNotNullExpressionValue(token, "token");
            AppUtils.replacePushId(this$0, uid, token);
            return;
        }
        case 1: {
            FirebaseAuth auth = (FirebaseAuth) this.target;
            AuthViewModel this$02 = (AuthViewModel) this.argument;
            Intrinsics.checkNotNullParameter(auth, "$auth");
            Intrinsics.checkNotNullParameter(this$02, "this$0");
            if (task.isSuccessful()) {
                AppLogger.LogSink logSink = AppLogger.sink;
                FirebaseUser firebaseUser = auth.getCurrentUser();
                // The uid is read from FirebaseAuth at completion time, not from the task result.
                logSink.debug(Intrinsics.stringPlus("AUTH: signInAnonymously: Success, id: ", firebaseUser == null ? null : firebaseUser.getUid()));
                this$02.authState.setValue(AuthViewModel.AuthState.GUEST);
                return;
            }
            AppLogger.sink.warn(task.getException(), "signInAnonymously: Failure");
            // The message is set before the state, so observers reacting to ERROR can already read
            // it; a task without an exception yields a null message.
            this$02.errorMessage.setValue(task.getException() == null ? null : task.getException().getMessage());
            this$02.authState.setValue(AuthViewModel.AuthState.ERROR);
            return;
        }
        case 2: {
            User newUser = (User) this.target;
            AuthViewModel this$03 = (AuthViewModel) this.argument;
            Intrinsics.checkNotNullParameter(newUser, "$newUser");
            Intrinsics.checkNotNullParameter(this$03, "this$0");
            if (task.isSuccessful()) {
                AppLogger.sink.debug("AUTH: Calling createUserProfile success");
                String username = newUser.getUsername();
                // The outcome depends only on the submitted profile: one with a username becomes
                // AUTHENTICATED, one without becomes GUEST.
                if (username != null) {
                    this$03.authState.setValue(AuthViewModel.AuthState.AUTHENTICATED);
                    return;
                } else {
                    this$03.authState.setValue(AuthViewModel.AuthState.GUEST);
                    return;
                }
            }
            AppLogger.LogSink logSink2 = AppLogger.sink;
            logSink2.debug("AUTH: Calling createUserProfile failed");
            // Unlike case 1, the state becomes ERROR before errorMessage is set, so an observer
            // that reacts to the state alone may still see the previous message.
            this$03.authState.setValue(AuthViewModel.AuthState.ERROR);
            this$03.errorMessage.setValue(task.getException() == null ? null : task.getException().getMessage());
            logSink2.error(task.getException(), "Unable to create user profile.");
            return;
        }
        case 3:
            {
                EditProfileFragment this$0 = (EditProfileFragment) this.target;
                FirebaseStorage storage = (FirebaseStorage) this.argument;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Intrinsics.checkNotNullParameter(storage, "$storage");
                if (task.isSuccessful()) {
                    Uri downloadUri = (Uri) task.getResult();
                    Intrinsics.checkNotNullExpressionValue(downloadUri, "downloadUri");
                    AppLogger.sink.debug(Intrinsics.stringPlus("URL of uploaded avatar: ", downloadUri));
                    User user = this$0.user;
                    // An empty or missing previous avatar skips the deletion; either way the new
                    // download URL is passed to uploadAvatar.
                    String avatar = user == null ? null : user.getAvatar();
                    if (!(avatar == null || avatar.length() == 0)) {
                        // Remove the previous avatar from storage before switching to the new one
                        User user2 = this$0.user;
                        String oldAvatar = user2 != null ? user2.getAvatar() : null;
                        Intrinsics.checkNotNull(oldAvatar);
                        // The old file is resolved from its full URL and deleted without waiting;
                        // its completion goes to ResultLogListener.avatarDeleted and does not hold
                        // up the new avatar.
                        StorageReference oldFile = storage.getReferenceFromUrl(oldAvatar);
                        oldFile.delete().addOnCompleteListener(ResultLogListener.avatarDeleted);
                        String url = downloadUri.toString();
                        Intrinsics.checkNotNullExpressionValue(url, "downloadUri.toString()");
                        this$0.uploadAvatar(url);
                        return;
                    }
                    String url = downloadUri.toString();
                    Intrinsics.checkNotNullExpressionValue(url, "downloadUri.toString()");
                    this$0.uploadAvatar(url);
                    return;
                }
                EditProfileBinding binding = this$0.binding;
                Intrinsics.checkNotNull(binding);
                // 8 is View.GONE: the progress bar is hidden before a short toast reports the
                // failed upload.
                binding.progressBar.setVisibility(8);
                AppLogger.sink.debug("Failed to upload new avatar to Firebase storage");
                Toast.makeText(this$0.requireActivity(), this$0.getResources().getString(R.string.edit_profile_avatar_unsuccessful), 0).show();
                return;
        }
        default: {
            UserProfileFragment this$04 = (UserProfileFragment) this.target;
            DialogInterface dialog = (DialogInterface) this.argument;
            Intrinsics.checkNotNullParameter(this$04, "this$0");
            // Both outcomes re-enable the follow button and dismiss the dialog; only success sets
            // the follow status to NOT_FOLLOWING, while failure shows a short toast instead.
            if (task.isSuccessful()) {
                AppLogger.sink.debug("Unfollowed");
                UserProfileBinding userProfileBinding = this$04.binding;
                Intrinsics.checkNotNull(userProfileBinding);
                userProfileBinding.followButton.setClickable(true);
                this$04.getProfileViewModel().followStatus.setValue(ProfileViewModel.FollowStatus.NOT_FOLLOWING);
                dialog.dismiss();
                return;
            }
            AppLogger.sink.debug(Intrinsics.stringPlus("Unfollow error: ", task.getException() == null ? null : task.getException().getMessage()));
            UserProfileBinding userProfileBinding2 = this$04.binding;
            Intrinsics.checkNotNull(userProfileBinding2);
            userProfileBinding2.followButton.setClickable(true);
            dialog.dismiss();
            Toast.makeText(this$04.requireActivity(), R.string.action_failed, 0).show();
            return;
        }
    }
    }

    /**
     * Kind 1: anonymous sign-in, with the auth instance and the view model whose state is updated.
     */
    public ResultCallback(FirebaseAuth firebaseAuth, AuthViewModel authViewModel) {
        this.kind = 1;
        this.target = firebaseAuth;
        this.argument = authViewModel;
    }

    /**
     * Kind 0: messaging-token fetch for the given uid.
     */
    public ResultCallback(MainActivity mainActivity, String str) {
        this.kind = 0;
        this.target = mainActivity;
        this.argument = str;
    }

    /**
     * Kind 2: profile creation for the given new profile.
     */
    public ResultCallback(User user, AuthViewModel authViewModel) {
        this.kind = 2;
        this.target = user;
        this.argument = authViewModel;
    }

    /**
     * Kind 3: avatar upload, with the storage used to delete the old file.
     */
    public ResultCallback(EditProfileFragment editProfileFragment, FirebaseStorage storageService) {
        this.kind = 3;
        this.target = editProfileFragment;
        this.argument = storageService;
    }

    /**
     * Kind 4: unfollow, with the dialog to dismiss when it completes.
     */
    public ResultCallback(UserProfileFragment userProfileFragment, DialogInterface dialogInterface) {
        this.kind = 4;
        this.target = userProfileFragment;
        this.argument = dialogInterface;
    }
}
