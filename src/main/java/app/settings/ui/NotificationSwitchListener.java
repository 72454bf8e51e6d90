/*
 * Reacts to toggles of five notification switches. The action code chosen at construction picks
 * both the setting key and the switch the branch works on. Codes 0 to 3 map to follow_user,
 * follow_accept, follow_request and marked_request, and every other code maps to new_request. With
 * a signed-in user stored on the fragment, the user id, the key and the new checked state go to
 * SettingsViewModel.updateNotificationSetting, together with a callback object built from the
 * fragment and that state. Otherwise the branch writes the opposite state straight into the
 * matching view of the fragment's binding.
 */
package app.settings.ui;

import android.widget.CompoundButton;

import com.google.android.material.switchmaterial.SwitchMaterial;
import com.callefen.android.settings.NotificationSettingsFragment;

import databinding.FragmentNotificationSettingsBinding;
import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;

/**
 * The action code must match the switch this listener is attached to. The else branches reset a
 * fixed binding view, not the button passed in, so a mismatched code would change a different
 * switch.
 */
public final class NotificationSwitchListener implements CompoundButton.OnCheckedChangeListener {
   public final int action;
   /**
    * Its currentUser, binding and view model are read on every toggle, not captured at
    * construction.
    */
   public final NotificationSettingsFragment fragment;
   
   public NotificationSwitchListener(NotificationSettingsFragment notificationSettingsFragment, int i) {
      this.action = i;
      this.fragment = notificationSettingsFragment;
   }
   
   // Without a signed-in user the switch is flipped back to its previous state
   @Override
   public final void onCheckedChanged(CompoundButton button, boolean isChecked) {
      NotificationSettingsFragment notificationSettingsFragment;
      int defaultFlags;
      SettingsViewModel viewModel;
      FirebaseUser user;
      String uid;
      FragmentNotificationSettingsBinding binding;
      // Only the key, the callback class and the binding view differ between the cases; the
      // control flow is identical.
      switch(this.action) {
      case 0:
         notificationSettingsFragment = this.fragment;
         defaultFlags = NotificationSettingsFragment.DEFAULT_FLAGS;
         Intrinsics.checkNotNullParameter(notificationSettingsFragment, "this$0");
         // currentUser is read when the toggle happens, so a sign-in that occurs after this
         // listener was created is already seen here.
         if (notificationSettingsFragment.currentUser != null) {
            viewModel = notificationSettingsFragment.getViewModel();
            user = notificationSettingsFragment.currentUser;
            // The field is read a second time. uid stays null only if currentUser became null
            // between the two reads.
            uid = null;
            if (user != null) {
               uid = user.getUid();
            }

            // Throws NullPointerException when no uid was obtained, so the view model is never
            // called with a null id.
            Intrinsics.checkNotNull(uid);
            // The callback object carries the fragment and the requested state; when it runs is
            // left to updateNotificationSetting.
            viewModel.updateNotificationSetting(uid, "follow_user", isChecked, new FirstNotificationSwitchSetter(notificationSettingsFragment, isChecked));
         } else {
            // The value written is the opposite of isChecked. For example, a guest turning
            // followUserSwitch on (isChecked true) gets setChecked(false), because true ^ true is
            // false.
            binding = notificationSettingsFragment.binding;
            // binding must still be set here, so a toggle that arrives after the view binding has
            // been cleared throws NullPointerException.
            Intrinsics.checkNotNull(binding);
            ((SwitchMaterial)binding.followUserSwitch).setChecked(isChecked ^ true);
         }
         break;
      // Same flow as case 0, using the follow_accept key, SecondNotificationSwitchSetter and
      // followAcceptSwitch.
      case 1:
         notificationSettingsFragment = this.fragment;
         defaultFlags = NotificationSettingsFragment.DEFAULT_FLAGS;
         Intrinsics.checkNotNullParameter(notificationSettingsFragment, "this$0");
         if (notificationSettingsFragment.currentUser != null) {
            viewModel = notificationSettingsFragment.getViewModel();
            user = notificationSettingsFragment.currentUser;
            uid = null;
            if (user != null) {
               uid = user.getUid();
            }

            Intrinsics.checkNotNull(uid);
            viewModel.updateNotificationSetting(uid, "follow_accept", isChecked, new SecondNotificationSwitchSetter(notificationSettingsFragment, isChecked));
         } else {
            binding = notificationSettingsFragment.binding;
            Intrinsics.checkNotNull(binding);
            ((SwitchMaterial)binding.followAcceptSwitch).setChecked(isChecked ^ true);
         }
         break;
      // Same flow, using the follow_request key, ThirdNotificationSwitchSetter and
      // followRequestSwitch.
      case 2:
         notificationSettingsFragment = this.fragment;
         defaultFlags = NotificationSettingsFragment.DEFAULT_FLAGS;
         Intrinsics.checkNotNullParameter(notificationSettingsFragment, "this$0");
         if (notificationSettingsFragment.currentUser != null) {
            viewModel = notificationSettingsFragment.getViewModel();
            user = notificationSettingsFragment.currentUser;
            uid = null;
            if (user != null) {
               uid = user.getUid();
            }

            Intrinsics.checkNotNull(uid);
            viewModel.updateNotificationSetting(uid, "follow_request", isChecked, new ThirdNotificationSwitchSetter(notificationSettingsFragment, isChecked));
         } else {
            binding = notificationSettingsFragment.binding;
            Intrinsics.checkNotNull(binding);
            ((SwitchMaterial)binding.followRequestSwitch).setChecked(isChecked ^ true);
         }
         break;
      // Same flow, using the marked_request key, FourthNotificationSwitchSetter and
      // markedRequestSwitch.
      case 3:
         notificationSettingsFragment = this.fragment;
         defaultFlags = NotificationSettingsFragment.DEFAULT_FLAGS;
         Intrinsics.checkNotNullParameter(notificationSettingsFragment, "this$0");
         if (notificationSettingsFragment.currentUser != null) {
            viewModel = notificationSettingsFragment.getViewModel();
            user = notificationSettingsFragment.currentUser;
            uid = null;
            if (user != null) {
               uid = user.getUid();
            }

            Intrinsics.checkNotNull(uid);
            viewModel.updateNotificationSetting(uid, "marked_request", isChecked, new FourthNotificationSwitchSetter(notificationSettingsFragment, isChecked));
         } else {
            binding = notificationSettingsFragment.binding;
            Intrinsics.checkNotNull(binding);
            ((SwitchMaterial)binding.markedRequestSwitch).setChecked(isChecked ^ true);
         }
         break;
      // Every code other than 0 to 3 lands here, using the new_request key,
      // FifthNotificationSwitchSetter and newRequestSwitch.
      default:
         notificationSettingsFragment = this.fragment;
         defaultFlags = NotificationSettingsFragment.DEFAULT_FLAGS;
         Intrinsics.checkNotNullParameter(notificationSettingsFragment, "this$0");
         if (notificationSettingsFragment.currentUser != null) {
            viewModel = notificationSettingsFragment.getViewModel();
            user = notificationSettingsFragment.currentUser;
            uid = null;
            if (user != null) {
               uid = user.getUid();
            }

            Intrinsics.checkNotNull(uid);
            viewModel.updateNotificationSetting(uid, "new_request", isChecked, new FifthNotificationSwitchSetter(notificationSettingsFragment, isChecked));
         } else {
            binding = notificationSettingsFragment.binding;
            Intrinsics.checkNotNull(binding);
            ((SwitchMaterial)binding.newRequestSwitch).setChecked(isChecked ^ true);
         }
      }
   }
}
