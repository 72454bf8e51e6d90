/*
 * Reacts to completed tasks from the profile-saving flow; the index passed to the constructor
 * picks which of two steps an instance handles. Index 0 follows the task whose success is logged
 * as a user table update. On success, and only when a cropped avatar was received, it compresses
 * the fragment's bitmap to PNG, uploads it under a per-user storage path, and chains
 * CallbackDispatcher and then ResultCallback onto the upload. Any other index follows the avatar
 * URL database write and ends the flow with a toast. Paths that end the flow hide the progress bar
 * and show a toast; the uploading path hands control to ResultCallback instead.
 */
package app.profile.listeners;

import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ProgressBar;
import android.widget.Toast;

import app.backend.ResultCallback;
import app.callbacks.CallbackDispatcher;
import com.google.android.gms.common.internal.Preconditions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.callefen.android.R;
import com.callefen.android.profile.EditProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;
import ui.binding.EditProfileBinding;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

public final class AvatarUploadListener implements OnCompleteListener {
    /**
     * 0 selects the user-record branch; every other value selects the avatar-URL branch.
     */
    public final int caseIndex;
    /**
     * Read for its binding, user, bitmap, crop flag and resources; a null here makes the parameter
     * check in onComplete throw.
     */
    public final EditProfileFragment fragment;

    public AvatarUploadListener(EditProfileFragment editProfileFragment, int i) {
        this.caseIndex = i;
        this.fragment = editProfileFragment;
    }

    @Override
    public final void onComplete(Task task) {
        switch (caseIndex) {
            case 0: {
                EditProfileFragment fragment = this.fragment;
                int i = EditProfileFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                if (task.isSuccessful()) {
                    AppLogger.INSTANCE.log("User table updated successfully");
                    // Without a newly cropped image there is nothing to upload, so the flow ends
                    // at once with the success toast.
                    if (fragment.cropResultReceived) {
                        // Storage instance for the default app's bucket
/* Left out of the build (see README):
                        FirebaseApp firebaseApp = FirebaseApp.getInstance();
                        firebaseApp.a();
                        String bucket = firebaseApp.c.f;
                        FirebaseStorage firebaseStorage;
                        if (bucket == null) {
                            firebaseStorage = FirebaseStorage.c(firebaseApp, null);
                        } else {
                            try {
                                if (false) {
                                    throw (UnsupportedEncodingException) null;
                                }
                                firebaseApp.a();
                                firebaseStorage = FirebaseStorage.c(firebaseApp, re.f_2.c("gs://" + firebaseApp.c.f));
                            } catch (UnsupportedEncodingException e) {
                                Log.e("FirebaseStorage", "Unable to parse bucket:" + bucket, e);
                                throw new IllegalArgumentException("The storage Uri could not be parsed.");
                            }
                        }
                        StorageReference storageReference = firebaseStorage.d(fragment.getResources().getString(R.string.firebase_storage_link));
*/
                        FirebaseStorage firebaseStorage = FirebaseStorage.getInstance();
                        // The base reference comes from a storage URL kept in string resources; a
                        // value that cannot be parsed makes getReferenceFromUrl throw before any
                        // upload starts.
                        StorageReference storageReference = firebaseStorage.getReferenceFromUrl(fragment.getResources().getString(R.string.firebase_storage_link));
                        long currentTimeMillis = System.currentTimeMillis();
                        StringBuilder s2 = new StringBuilder().append("/users/");
                        FirebaseUser firebaseUser = fragment.firebaseUser;
                        // Builds the object path from the user's uid and the current time, e.g.
                        // uid abc at 12345 ms gives /users/abc/avatar/12345.png, so uploads made
                        // at different milliseconds never share a name. A null user puts the text
                        // null in the uid slot.
                        String childName = s2.append(firebaseUser == null ? null : firebaseUser.getUid()).append("/avatar/").append(currentTimeMillis).append(".png").toString();
                        StorageReference avatarReference = storageReference.child(childName);
                        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                        Bitmap bitmap = fragment.avatarBitmap;
                        if (bitmap != null) {
                            // PNG is lossless, so the quality of 100 has no effect. With no bitmap
                            // set, nothing is written and an empty byte array is uploaded.
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);
                        }
                        byte[] bytes = byteArrayOutputStream.toByteArray();
/* Left out of the build (see README):
                        Preconditions.checkArgument(bytes != null, "bytes cannot be null");
                        UploadTask uploadTask = new UploadTask(avatarReference, null, bytes);
                        if (uploadTask.E(2, false)) {
                            uploadTask.H();
                        }
*/
                        // The follow-up task is built from avatarReference. ResultCallback
                        // receives its outcome together with the fragment and the storage
                        // instance.
                        Task urlTask = avatarReference.putBytes(bytes).continueWithTask(new CallbackDispatcher(avatarReference));
                        ResultCallback resultCallback = new ResultCallback(fragment, firebaseStorage);
                        urlTask.addOnCompleteListener(resultCallback);
                    } else {
                        EditProfileBinding editProfileBinding = fragment.binding;
                        Intrinsics.checkNotNull(editProfileBinding);
                        // Visibility 8 is View.GONE, so the spinner disappears before the success
                        // toast.
                        editProfileBinding.progressBar.setVisibility(8);
                        Toast.makeText(fragment.requireActivity(), fragment.getResources().getString(R.string.edit_profile_successful), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // When the user-record write fails, no avatar upload is attempted. The user
                    // sees the avatar-failure message and the exception's message, or null, is
                    // logged.
                    EditProfileBinding editProfileBinding = fragment.binding;
                    Intrinsics.checkNotNull(editProfileBinding);
                    editProfileBinding.progressBar.setVisibility(8);
                    Toast.makeText(fragment.requireActivity(), fragment.getResources().getString(R.string.edit_profile_avatar_unsuccessful), Toast.LENGTH_SHORT).show();
                    AppLogger.LogSink logSink = AppLogger.INSTANCE;
                    Exception exception = task.getException();
                    logSink.log(Intrinsics.stringPlus("Error: ", exception != null ? exception.getMessage() : null));
                }
                return;
            }
            default: {
                EditProfileFragment fragment = this.fragment;
                int i = EditProfileFragment.INITIAL_STATE;
                Intrinsics.checkNotNullParameter(fragment, "this$0");
                // This branch only reports and starts no further task, so either outcome ends the
                // save flow.
                if (task.isSuccessful()) {
                    AppLogger.INSTANCE.log("Avatar URL Updated in DB");
                    EditProfileBinding editProfileBinding = fragment.binding;
                    Intrinsics.checkNotNull(editProfileBinding);
                    ProgressBar progressBar = editProfileBinding.progressBar;
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                    Toast.makeText(fragment.requireActivity(), fragment.getResources().getString(R.string.edit_profile_successful), Toast.LENGTH_SHORT).show();
                } else {
                    EditProfileBinding editProfileBinding = fragment.binding;
                    Intrinsics.checkNotNull(editProfileBinding);
                    ProgressBar progressBar = editProfileBinding.progressBar;
                    if (progressBar != null) {
                        progressBar.setVisibility(8);
                    }
                    Toast.makeText(fragment.requireActivity(), fragment.getResources().getString(R.string.edit_profile_avatar_unsuccessful), Toast.LENGTH_SHORT).show();
                    AppLogger.INSTANCE.log("Avatar URL Failed to update in DB");
                }
                return;
            }
        }
    }
}
