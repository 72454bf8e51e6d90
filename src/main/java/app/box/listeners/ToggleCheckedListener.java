/*
 * Reacts to switch changes on the box settings and app settings screens, with mode choosing the
 * behaviour. Mode 0 sends the played notification setting for the current box to the view model
 * together with a revert callback. Mode 1 handles the PIN switch: offline it flips the switch
 * back, otherwise it opens the PIN editing views, refreshes the PIN fields or asks before removing
 * a PIN. Mode 2 writes the signed-in user's privacy setting to the database and hands the result
 * to an EmailSendListener. Modes 0 and 1 both need the fragment's currentBox to be set.
 */
package app.box.listeners;

import android.widget.CompoundButton;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;

import app.backend.AppUtils;
import app.deeplink.EmailSendListener;
import app.settings.ui.SettingsViewModel;

import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;
import com.callefen.android.settings.SettingsFragment;

import ui.binding.SettingsBinding;
import databinding.FragmentSettingsBinding;

import java.util.Objects;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class ToggleCheckedListener implements CompoundButton.OnCheckedChangeListener {
  public final Object owner;
  public final int mode;

  @Override
  public final void onCheckedChanged(CompoundButton compoundButton, boolean z) {
    int mode = this.mode;
    String str = null;
    if (mode == 0) {
      BoxSettingsFragment boxSettingsFragment = (BoxSettingsFragment) this.owner;

      // applyValue is the inverse of the new state, that is the state before the toggle, and goes
      // to PlayedNotificationRevert with the fragment.
      final boolean applyValue = !z;

      BoxViewModel boxViewModel = boxSettingsFragment.getBoxViewModel();
      Box box = boxSettingsFragment.currentBox;

      if (box == null) {
        Intrinsics.throwUninitializedPropertyAccessException("currentBox");
        throw null;
      } else {
        String id = box.getId();
        Intrinsics.checkNotNull(id);
        PlayedNotificationRevert lambda = new PlayedNotificationRevert(boxSettingsFragment, applyValue);
        // The new state z is sent as is, keyed by the box id, which must be non-null.
        boxViewModel.setPlayedNotification(id, z, lambda);
        return;
      }

    } else if (mode == 1) {
      BoxSettingsFragment boxSettingsFragment2 = (BoxSettingsFragment) this.owner;
      // Offline, a toast is shown and the switch is set back to !z, its state before the change,
      // without touching the box.
      if (!AppUtils.isNetworkAvailable(boxSettingsFragment2.requireActivity())) {
        Toast.makeText(boxSettingsFragment2.requireActivity(), (int) R.string.no_internet, 0).show();

        SettingsBinding settingsBinding = boxSettingsFragment2.viewBinding;
        Objects.requireNonNull(settingsBinding);
        boolean previousValue = !z;
        settingsBinding.pinToggle.setChecked(previousValue);
        return;
      } else {
        Box box2 = boxSettingsFragment2.currentBox;
        if (box2 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("currentBox");
          throw null;
        } else if (box2.getPin() == null || z) {
          Box box3 = boxSettingsFragment2.currentBox;
          if (box3 == null) {
            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
            throw null;
          } else if (box3.getPin() == null && z) {
            SettingsBinding settingsBinding2 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding2);
            settingsBinding2.phoneInput.setEnabled(true);
            SettingsBinding settingsBinding3 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding3);
            settingsBinding3.addressInput.setEnabled(true);
            SettingsBinding settingsBinding4 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding4);
            settingsBinding4.cityInput.setEnabled(true);
            SettingsBinding settingsBinding5 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding5);
            settingsBinding5.zipInput.setEnabled(true);
            SettingsBinding settingsBinding6 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding6);
            // 0 is View.VISIBLE: the slider and group layouts are shown and the apply button is
            // relabelled to add a PIN, after the phone, address, city and zip inputs are enabled.
            settingsBinding6.sliderLayout.setVisibility(0);
            SettingsBinding settingsBinding7 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding7);
            settingsBinding7.groupLayout.setVisibility(0);
            SettingsBinding settingsBinding8 = boxSettingsFragment2.viewBinding;
            Objects.requireNonNull(settingsBinding8);
            settingsBinding8.applyButton.setText(boxSettingsFragment2.getResources().getString(R.string.box_settings_add_pin_label));
          } else if (!z) {
            boxSettingsFragment2.populatePinFields();
          }
        } else {
          // Removing an existing PIN asks for confirmation first
          AlertDialog.Builder builder = new AlertDialog.Builder(boxSettingsFragment2.requireActivity());
          String string = boxSettingsFragment2.getResources().getString(R.string.box_settings_remove_pin_message);
          builder.setMessage(string);
          // The dialog buttons carry codes 2 for yes and 3 for cancel to BoxSettingsDialogListener
          // on the same fragment.
          builder.setPositiveButton(boxSettingsFragment2.getResources().getString(R.string.label_yes), new BoxSettingsDialogListener(boxSettingsFragment2, 2));
          builder.setNegativeButton(boxSettingsFragment2.getResources().getString(R.string.cancel_label), new BoxSettingsDialogListener(boxSettingsFragment2, 3));
          builder.show();
          return;
        }
        return;
      }
    } else {
      SettingsFragment settingsFragment = (SettingsFragment) this.owner;
      Timber.d("isChecked: " + z);
      // Same offline handling as mode 1, applied to privacySwitch on the app settings screen.
      if (!AppUtils.isNetworkAvailable(settingsFragment.requireActivity())) {
        Toast.makeText(settingsFragment.requireActivity(), (int) R.string.no_internet, 0).show();

        FragmentSettingsBinding settingsBinding2 = settingsFragment.binding;
        Objects.requireNonNull(settingsBinding2);
        boolean previousValue = !z;
        settingsBinding2.privacySwitch.setChecked(previousValue);
        return;
      } else {
        SettingsViewModel viewModel = settingsFragment.getViewModel();

        FirebaseUser firebaseUser = settingsFragment.currentUser;
        if (firebaseUser != null) {
          str = firebaseUser.getUid();
        }
        // Without a signed-in user str stays null and checkNotNull throws before any write.
        Intrinsics.checkNotNull(str);
        EmailSendListener emailSendListener = new EmailSendListener(viewModel, z);
        // The value is written under usersRef at the uid's settings/privacy node, and the
        // completion goes to EmailSendListener with the view model and the requested value.
        AppUtils.usersRef.child(str).child("settings").child("privacy").setValue(z).addOnCompleteListener(emailSendListener);
        return;
      }
    }
  }

  /**
   * This constructor always means the privacy switch; modes 0 and 1 come only from the other
   * constructor.
   */
  public ToggleCheckedListener(SettingsFragment settingsFragment) {
    this.mode = 2;
    this.owner = settingsFragment;
  }

  /**
   * Any i other than 0 or 1 routes onCheckedChanged to the privacy handler, which casts owner to
   * SettingsFragment.
   */
  public ToggleCheckedListener(BoxSettingsFragment boxSettingsFragment, int i) {
    this.mode = i;
    this.owner = boxSettingsFragment;
  }
}
