/*
 * Runs the follow-up step of a confirmation dialog when one of its buttons is pressed. The action
 * code given at construction chooses the step. Codes 0 and 3, and any code other than 1, 2, 4 and
 * 5, call the fragment's logout. Code 1 clears the user's spotify_id and spotify_token in the
 * database, and code 2 shows SpotifyAuthFragment. Code 4 opens a second delete-account dialog
 * whose delete button builds a listener with code 5. Code 5 deletes the signed-in FirebaseAuth
 * user and reports the result to TaskCompleteListener.
 */
package app.settings.ui;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.settings.SettingsFragment;

import app.backend.AppUtils;
import app.deeplink.FragmentDialogClickListener;
import app.box.listeners.TaskCompleteListener;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Objects;

public final class SettingsDialogClickListener implements DialogInterface.OnClickListener {
   public final int action;
   public final SettingsFragment fragment;
   
   public SettingsDialogClickListener(SettingsFragment settingsFragment, int i) {
      this.action = i;
      this.fragment = settingsFragment;
   }
   
   @Override
   public final void onClick(DialogInterface dialog, int which) {
      SettingsFragment settingsFragment;
      int initialValue;
      // The which argument (the pressed button) is never read, so an instance set on any button
      // runs the same step.
      switch(this.action) {
      case 0:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         settingsFragment.logout();
         return;
      case 1:
         settingsFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         SettingsViewModel viewModel = settingsFragment.getViewModel();
         FirebaseUser user = settingsFragment.currentUser;
         String uid;
         if (user == null) {
            uid = null;
         } else {
            uid = user.getUid();
         }

         // With no current user this throws before anything is written.
         Intrinsics.checkNotNull(uid);
         Objects.requireNonNull(viewModel);
         // Clears the stored Spotify link of the user
         HashMap<String, Object> updates = new HashMap<>();
         // updateChildren treats a null value as a delete, so only these two keys are removed and
         // the user's other fields stay as they are.
         updates.put("spotify_id", null);
         updates.put("spotify_token", null);
         AppUtils appUtils = AppUtils.INSTANCE;
         // Paths are relative to usersRef/<uid>, so only this user's node is changed.
         AppUtils.usersRef.child(uid).updateChildren(updates);
         return;
      case 2:
         Fragment hostFragment = this.fragment;
         initialValue = SettingsFragment.INITIAL_VALUE;
         Intrinsics.checkNotNullParameter(hostFragment, "this$0");
         // Shown with the activity's support fragment manager under the tag "Spotify Auth", not
         // the fragment's child manager.
         new SpotifyAuthFragment().show(hostFragment.requireActivity().getSupportFragmentManager(), "Spotify Auth");
         return;
      case 3:
         settingsFragment = this.fragment;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         initialValue = SettingsFragment.INITIAL_VALUE;
         settingsFragment.logout();
         return;
      case 4:
         settingsFragment = this.fragment;
         // Adds a second confirmation before deletion. Only this dialog's delete button builds
         // code 5; cancel uses FragmentDialogClickListener.noOp.
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         (new AlertDialog.Builder(settingsFragment.requireActivity())).setTitle(settingsFragment.getResources().getString(R.string.title_delete_account)).setMessage(settingsFragment.getResources().getString(R.string.settings_delete_confirmation_2)).setPositiveButton(settingsFragment.getResources().getString(R.string.delete_label), new SettingsDialogClickListener(settingsFragment, 5)).setNegativeButton(settingsFragment.getResources().getString(R.string.cancel_label), FragmentDialogClickListener.noOp).show();
         return;
      case 5:
         settingsFragment = this.fragment;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         // Deletes the signed-in account
         FirebaseUser currentUser = FirebaseAuth.getInstance().getCurrentUser();
         // With nobody signed in, nothing happens and no completion listener is attached.
         // Otherwise delete runs asynchronously; it can fail, for example when a recent sign-in is
         // required, and TaskCompleteListener receives the outcome either way.
         if (currentUser != null) {
/* Left out of the build (see README):
            FirebaseAuth userAuth = FirebaseAuth.getInstance(currentUser.U());
            Objects.requireNonNull(userAuth);
            jb_2 authApi = userAuth.e;
            q0_2 callback = new q0_2(userAuth, currentUser);
            Objects.requireNonNull(authApi);
            nd_2 request = new mb_2();
            request.g(currentUser);
            request.d(callback);
            request.f = callback;
            sa.i_2 task = authApi.a(request);
            // A null task leaves the fragment without any completion call.
            if (task != null) {
               task.c(new TaskCompleteListener(settingsFragment));
            }
*/
            currentUser.delete().addOnCompleteListener(new TaskCompleteListener(settingsFragment));
         }

         return;
      // Any code other than 0 to 5 logs out, as codes 0 and 3 do.
      default:
         settingsFragment = this.fragment;
         Intrinsics.checkNotNullParameter(settingsFragment, "this$0");
         initialValue = SettingsFragment.INITIAL_VALUE;
         settingsFragment.logout();
      }
   }
}
