/*
 * Drives the box settings screen from observed values, with the kind chosen at construction
 * picking one of three handlers inside a single onChanged. Kind 0 takes a Box, stores it as the
 * fragment's currentBox and fills the settings views from it, or pops back to homeFragment when
 * the box is null. Kind 1 takes a Boolean save result and, when true, shows a toast, clears the
 * view model's isLoaded flag and asks it to update the box link for currentBox. Any other kind
 * takes a Boolean PIN change result and either repopulates the PIN fields or shows a failure
 * toast. Every view access goes through requireNonNull on viewBinding, so the fragment's binding
 * must be set while a box update is handled.
 */
package app.box.listeners;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.EditText;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;

import ui.binding.SettingsBinding;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

import java.util.Objects;

public final class BoxSettingsObserver implements Observer {
  public final BoxSettingsFragment fragment;
  /**
   * Selects the handler: 0 for Box updates, 1 for the save result, any other value for the PIN
   * change result; the casts in onChanged assume the observed value matches this kind.
   */
  public final int kind;

  @Override
  public final void onChanged(Object obj) {
    int i = kind;
    if (i == 0) {
      int i2 = 0;
      BoxSettingsFragment boxSettingsFragment = fragment;
      Box box = (Box) obj;
      Timber.d("Got box details " + box);
      // A null box ends the screen: the nav stack is popped until homeFragment is on top
      // (inclusive false keeps it), and no view or field is touched.
      if (box == null) {
        NavController childFragmentNavController = NavHostFragment.findNavController(boxSettingsFragment);
        childFragmentNavController.popBackStack(R.id.homeFragment, false);
        return;
      } else {
        // currentBox is written before any view work, so the reads of it further down and in kind
        // 1 see this box.
        boxSettingsFragment.currentBox = box;
        // areEqual with true treats a null paused flag like false, so only an explicit true gives
        // the resume label and resume tint; anything else gives the pause label tinted with
        // colorPrimary.
        if (Intrinsics.areEqual(box.getPaused(), true)) {
          SettingsBinding settingsBinding = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding);
          settingsBinding.resetButton.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_resume_btn_label));
          SettingsBinding settingsBinding2 = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding2);
          Drawable drawable = settingsBinding2.resetButton.getBackground();
          Context requireActivity = boxSettingsFragment.requireActivity();
          drawable.setTint(requireActivity.getColor(R.color.box_resume_button_color));
        } else {
          SettingsBinding settingsBinding3 = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding3);
          settingsBinding3.resetButton.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_pause_btn_label));
          SettingsBinding settingsBinding4 = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding4);
          Drawable drawable2 = settingsBinding4.resetButton.getBackground();
          Context requireActivity2 = boxSettingsFragment.requireActivity();
          drawable2.setTint(requireActivity2.getColor(R.color.colorPrimary));
        }
        // Each read of currentBox below repeats the uninitialized-property throw used for a
        // non-null property that was never set.
        Box box2 = boxSettingsFragment.currentBox;
        if (box2 == null) {
          Intrinsics.throwUninitializedPropertyAccessException("currentBox");
          throw null;
        } else {
          if (box2.getRequest_interval() != null) {
            Box box3 = boxSettingsFragment.currentBox;
            if (box3 != null) {
              Integer request_interval = box3.getRequest_interval();
              Intrinsics.checkNotNull(request_interval);
              i2 = request_interval.intValue();
            } else {
              Intrinsics.throwUninitializedPropertyAccessException("currentBox");
              throw null;
            }
          } else {
            // A missing request_interval falls back to 5, which then shows as 5 seconds and puts
            // the slider at 5.
            i2 = 5;
          }
          // The interval is in seconds: exactly 60 uses the singular minute text with 1; above 60
          // it is rounded to whole minutes, so 90 gives 90 / 60f = 1.5 and rounds to 2, and 150
          // gives 2.5 and rounds to 3; below 60 the seconds are shown unchanged.
          if (i2 == 60) {
            SettingsBinding settingsBinding5 = boxSettingsFragment.viewBinding;
            Objects.requireNonNull(settingsBinding5);
            settingsBinding5.labelText.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_interval_minute, 1));
          } else if (i2 > 60) {
            int roundToInt = Math.round(i2 / 60f);
            String string = boxSettingsFragment.getResources().getString(R.string.box_settings_interval_minutes, Integer.valueOf(roundToInt));
            SettingsBinding settingsBinding6 = boxSettingsFragment.viewBinding;
            Objects.requireNonNull(settingsBinding6);
            settingsBinding6.labelText.setText(string);
          } else {
            SettingsBinding settingsBinding7 = boxSettingsFragment.viewBinding;
            Objects.requireNonNull(settingsBinding7);
            settingsBinding7.labelText.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_interval_seconds, Integer.valueOf(i2)));
          }
          SettingsBinding settingsBinding8 = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding8);
          // The slider gets the raw seconds, not the rounded minutes, so 90 puts the slider at 90
          // while the label says 2 minutes.
          settingsBinding8.slider.setValue((float) i2);
          SettingsBinding settingsBinding9 = boxSettingsFragment.viewBinding;
          Objects.requireNonNull(settingsBinding9);
          // The box name goes into emailInput and the box info into nameInput.
          EditText editText = settingsBinding9.emailInput;
          Box box4 = boxSettingsFragment.currentBox;
          if (box4 != null) {
            editText.setText(box4.getName());
            SettingsBinding settingsBinding10 = boxSettingsFragment.viewBinding;
            Objects.requireNonNull(settingsBinding10);
            EditText editText2 = settingsBinding10.nameInput;
            Box box5 = boxSettingsFragment.currentBox;
            if (box5 != null) {
              editText2.setText(box5.getInfo());
              // Only an explicit closed flag of true shows saveButton and hides contentLayout;
              // otherwise the reverse. 0 and 8 are View.VISIBLE and View.GONE.
              if (Intrinsics.areEqual(box.getClosed(), true)) {
                SettingsBinding settingsBinding11 = boxSettingsFragment.viewBinding;
                Objects.requireNonNull(settingsBinding11);
                settingsBinding11.saveButton.setVisibility(0);
                SettingsBinding settingsBinding12 = boxSettingsFragment.viewBinding;
                Objects.requireNonNull(settingsBinding12);
                settingsBinding12.contentLayout.setVisibility(8);
              } else {
                SettingsBinding settingsBinding13 = boxSettingsFragment.viewBinding;
                Objects.requireNonNull(settingsBinding13);
                settingsBinding13.saveButton.setVisibility(8);
                SettingsBinding settingsBinding14 = boxSettingsFragment.viewBinding;
                Objects.requireNonNull(settingsBinding14);
                settingsBinding14.contentLayout.setVisibility(0);
              }
              Box box6 = boxSettingsFragment.currentBox;
              if (box6 != null) {
                // summaryText offers to view the playlist when playlist_enabled is true and to
                // create one otherwise; both branches return and end the kind 0 handler.
                if (Intrinsics.areEqual(box6.getPlaylist_enabled(), true)) {
                  SettingsBinding settingsBinding15 = boxSettingsFragment.viewBinding;
                  Objects.requireNonNull(settingsBinding15);
                  settingsBinding15.summaryText.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_view_playlist_label));
                  return;
                }
                SettingsBinding settingsBinding16 = boxSettingsFragment.viewBinding;
                Objects.requireNonNull(settingsBinding16);
                settingsBinding16.summaryText.setText(boxSettingsFragment.getResources().getString(R.string.box_settings_create_playlist_label));
                return;
              }
              Intrinsics.throwUninitializedPropertyAccessException("currentBox");
              throw null;
            }
            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
            throw null;
          }
          Intrinsics.throwUninitializedPropertyAccessException("currentBox");
          throw null;
        }
      }
    } else if (i == 1) {
      BoxSettingsFragment boxSettingsFragment2 = fragment;
      Boolean bool = (Boolean) obj;
      // Only true is acted on; a false save result is ignored without any message.
      if (bool.booleanValue()) {
        Toast.makeText(boxSettingsFragment2.requireActivity(), boxSettingsFragment2.getResources().getString(R.string.box_settings_updated), 0).show();
        // isLoaded is cleared before updateBoxLink is called with the current box and true; 0 in
        // the toast above is Toast.LENGTH_SHORT.
        boxSettingsFragment2.getBoxViewModel().isLoaded.setValue(Boolean.FALSE);

        BoxViewModel boxViewModel = boxSettingsFragment2.getBoxViewModel();
        Box box7 = boxSettingsFragment2.currentBox;
        if (box7 != null) {
          // Relies on a kind 0 update having set currentBox on the same fragment; if none has, the
          // uninitialized-property exception is thrown.
          boxViewModel.updateBoxLink(box7, true);
        } else {
          Intrinsics.throwUninitializedPropertyAccessException("currentBox");
          throw null;
        }
      }
    } else {
      BoxSettingsFragment boxSettingsFragment3 = fragment;
      Boolean bool2 = (Boolean) obj;
      // True refreshes the PIN fields from the fragment; false only shows the short PIN change
      // failure toast.
      if (bool2.booleanValue()) {
        boxSettingsFragment3.populatePinFields();
      } else {
        Toast.makeText(boxSettingsFragment3.requireActivity(), R.string.box_settings_pin_change_failure, 0).show();
      }
    }
  }

  public BoxSettingsObserver(BoxSettingsFragment boxSettingsFragment, int i) {
    this.kind = i;
    this.fragment = boxSettingsFragment;
  }
}
