/*
 * Handles positive and negative button clicks on box-settings dialogs, with the type code choosing
 * one action on the shared BoxSettingsFragment. Actions include deleting the box node, clearing
 * and disabling the contact inputs, clearing the PIN through the view model, re-checking the pin
 * toggle, closing the box with one database update, and opening Spotify authorisation. The
 * playlist confirmation (type 4) builds a second dialog whose Connect button uses a new listener
 * of type 6. Type 6 lands in the default branch, so confirming opens the auth screen.
 */
package app.box.listeners;

import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ServerValue;

import app.backend.AppUtils;
import logging.AppLogger;
import app.settings.ui.SpotifyAuthFragment;
import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.SettingsBinding;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class BoxSettingsDialogListener implements DialogInterface.OnClickListener {

  /**
   * Codes 0 to 5 each have a case, and every other code, such as 6, reaches the default.
   */
  public final int type;
  public final BoxSettingsFragment fragment;

  public BoxSettingsDialogListener(BoxSettingsFragment boxSettingsFragment, int i) {
    this.type = i;
    this.fragment = boxSettingsFragment;
  }

  @Override // android.content.DialogInterface.OnClickListener
  public final void onClick(DialogInterface dialogInterface, int i) {
    switch (type) {

      case 0:
        deleteBoxDialog(dialogInterface, i);
        break;

      case 1:
        removePhoneNumberDialog(dialogInterface, i);
        break;

      case 2:
        removePinDialog(dialogInterface, i);
        break;

      case 3:
        resetPinToggle(dialogInterface, i);
        break;

      case 4:
        connectSpotifyDialog(dialogInterface, i);
        break;

      case 5:
        closeBoxDialog(dialogInterface, i);
        break;

      default:
        connectSpotifyConfirmationDialog(dialogInterface, i);
    }
  }

    /**
     * Opens SpotifyAuthFragment as a dialog, tagged "Spotify Auth", on the activity's support
     * fragment manager.
     */
    private void connectSpotifyConfirmationDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    SpotifyAuthFragment spotifyAuthFragment = new SpotifyAuthFragment();
    spotifyAuthFragment.show(boxSettingsFragment.requireActivity().getSupportFragmentManager(), "Spotify Auth");

  }

  /**
   * Removes the box node with this box's id under boxesRef. With currentBox unset it throws
   * UninitializedPropertyAccessException, and a box without an id fails the null check.
   */
  private void deleteBoxDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    BoxViewModel boxViewModel = boxSettingsFragment.getBoxViewModel();
    Box box = boxSettingsFragment.currentBox;
    if (box != null) {
      String id = box.getId();
      Intrinsics.checkNotNull(id);
      Objects.requireNonNull(boxViewModel);
      AppUtils appUtils = AppUtils.INSTANCE;
      AppUtils.boxesRef.child(id).removeValue();
    } else {
      Intrinsics.throwUninitializedPropertyAccessException("currentBox");
      throw null;
    }
  }

  // Marks the box closed and the host away, with server timestamps, in one multi-path update.
  private void closeBoxDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    BoxViewModel boxViewModel = boxSettingsFragment.getBoxViewModel();
    // The uid of this user keys the boxlists entry below. A null user or uid throws here.
    FirebaseUser currentUser = boxSettingsFragment.getSpotifyService();
    String userId = currentUser == null ? null : currentUser.getUid();
    Intrinsics.checkNotNull(userId);
    HomeNavigationLambda callback = new HomeNavigationLambda(boxSettingsFragment);
    Objects.requireNonNull(boxViewModel);
    // All paths are relative to the database root, so updateChildren applies the six writes as one
    // atomic change. For example, box "b1" and user "u1" write boxes/b1/closed=true, close_time,
    // host_away=true, host_away_time, boxlists/u1/b1=timestamp, and openboxes/b1=null.
    HashMap map = new HashMap<>();
    String closedKey = "boxes/" + String.valueOf(boxViewModel.boxId.getValue()) + "/closed";
    Boolean closed = Boolean.TRUE;
    map.put(closedKey, closed);
    String closeTimeKey = "boxes/" + String.valueOf(boxViewModel.boxId.getValue()) + "/close_time";
    // ServerValue.TIMESTAMP is filled in by the server, so the close and away times use server
    // time, not device time.
    Map timestamp = ServerValue.TIMESTAMP;
    map.put(closeTimeKey, timestamp);
    map.put("boxes/" + String.valueOf(boxViewModel.boxId.getValue()) + "/host_away", closed);
    map.put("boxes/" + String.valueOf(boxViewModel.boxId.getValue()) + "/host_away_time", timestamp);
    map.put("boxlists/" + userId + "/" + String.valueOf(boxViewModel.boxId.getValue()), timestamp);
    // A null value in updateChildren deletes the node, which takes the box out of openboxes.
    map.put(Intrinsics.stringPlus("openboxes/", boxViewModel.boxId.getValue()), null);
    AppLogger.INSTANCE.log(Intrinsics.stringPlus("Child Updates: ", map));
    // The navigation lambda runs through SuccessCallback once the update completes.
    FirebaseDatabase.getInstance().getReference().updateChildren(map).addOnCompleteListener(new SuccessCallback(callback, 1));
  }

  /**
   * Empties and disables the phone, address, city and zip inputs, hides the slider and group
   * layouts, and unchecks pinToggle. It changes only the views and writes nothing to the database.
   */
  private void removePhoneNumberDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    SettingsBinding settingsBinding = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding);
    settingsBinding.phoneInput.setText("");
    SettingsBinding settingsBinding2 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding2);
    settingsBinding2.addressInput.setText("");
    SettingsBinding settingsBinding3 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding3);
    settingsBinding3.cityInput.setText("");
    SettingsBinding settingsBinding4 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding4);
    settingsBinding4.zipInput.setText("");
    SettingsBinding settingsBinding5 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding5);
    settingsBinding5.phoneInput.setEnabled(false);
    SettingsBinding settingsBinding6 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding6);
    settingsBinding6.addressInput.setEnabled(false);
    SettingsBinding settingsBinding7 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding7);
    settingsBinding7.cityInput.setEnabled(false);
    SettingsBinding settingsBinding8 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding8);
    settingsBinding8.zipInput.setEnabled(false);
    SettingsBinding settingsBinding9 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding9);
    settingsBinding9.sliderLayout.setVisibility(8);
    SettingsBinding settingsBinding10 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding10);
    settingsBinding10.groupLayout.setVisibility(8);
    SettingsBinding settingsBinding11 = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding11);
    settingsBinding11.pinToggle.setChecked(false);
  }

  /**
   * Clears the box PIN by passing null and false to the view model.
   */
  private void removePinDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    boxSettingsFragment.getBoxViewModel().setBoxPin(null, false);
  }

  /**
   * Puts pinToggle back into the checked state.
   */
  private void resetPinToggle(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    SettingsBinding settingsBinding = boxSettingsFragment.viewBinding;
    Intrinsics.checkNotNull(settingsBinding);
    settingsBinding.pinToggle.setChecked(true);
  }

  /**
   * Shows a confirmation that cannot be dismissed without a button. Connect reuses this class with
   * type 6, and cancel goes to the shared settings dialog listener.
   */
  private void connectSpotifyDialog(DialogInterface dialogInterface, int i) {
    BoxSettingsFragment boxSettingsFragment = this.fragment;
    int i2 = BoxSettingsFragment.DEFAULT_FLAG;
    Intrinsics.checkNotNullParameter(boxSettingsFragment, "this$0");
    AlertDialog.Builder c = new AlertDialog.Builder(boxSettingsFragment.requireActivity()).setTitle(boxSettingsFragment.requireActivity().getResources().getString(R.string.create_box_playlist_confirmation_title)).setMessage(boxSettingsFragment.requireActivity().getResources().getString(R.string.create_box_playlist_confirmation_msg));
    String string = boxSettingsFragment.requireActivity().getResources().getString(R.string.connect_label);
    c.setPositiveButton(string, new BoxSettingsDialogListener(boxSettingsFragment, 6)).setNegativeButton(android.R.string.cancel, DialogOptionListener.SETTINGS_DIALOG).setCancelable(false).show();

  }

}
