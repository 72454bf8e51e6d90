/*
 * Runs the click actions of the box settings screen; the index given at construction picks one
 * action, and every action works on the same BoxSettingsFragment's binding, current box and view
 * model. Most actions first check for a network connection and, when offline, only show a
 * no-internet toast. Several actions just open a confirmation dialog whose buttons hand on to
 * BoxSettingsDialogListener or BoxPinDialogListener, so the actual change happens later, when a
 * button is pressed. Others write directly to the box record in the Firebase database or move in
 * the navigation graph.
 */
package app.box.listeners;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.ServerValue;
import com.callefen.android.R;
import com.callefen.android.box.BoxSettingsFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;

import app.backend.AppUtils;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.SettingsBinding;
import app.deeplink.FragmentDialogClickListener;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

public final class BoxSettingsClickListener implements View.OnClickListener {

        /**
         * Selects the action. Index 0 opens the playlist or a connect prompt, 1 asks to close the
         * box, 2 asks to delete it and 3 unlocks the pin inputs. Index 4 applies the pin, 5
         * refills the pin inputs, 6 toggles pause, and any other value navigates up.
         */
        public final int index;
        public final BoxSettingsFragment fragment;

        @Override
        public final void onClick(View view) {
            switch (index) {
                case 0: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    Box box = fragment.currentBox;
                    // currentBox is a late-set property: reading it before the fragment assigns it
                    // throws UninitializedPropertyAccessException, and the throw null after that
                    // call is never reached.
                    if (box == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                        throw null;
                    }
                    // areEqual against true treats a null playlist_enabled the same as false, so a
                    // box with no flag gets the connect dialog.
                    if (Intrinsics.areEqual(box.getPlaylist_enabled(), true)) {
                        StringBuilder builder = new StringBuilder().append("https://open.spotify.com/user/");
                        // The URL is the user path with the host's Spotify id, followed by the
                        // playlist path with the box's playlist id. If hostUser has no value,
                        // StringBuilder appends the text null in place of the id.
                        User user = fragment.getBoxViewModel().hostUser.getValue();
                        StringBuilder builder1 = builder.append(user == null ? null : (Object) user.getSpotify_id()).append("/playlist/");
                        Box box1 = fragment.currentBox;
                        if (box1 == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                            throw null;
                        }
                        String url = builder1.append((Object) box1.getPlaylist_id()).toString();
                        // ACTION_VIEW lets the system pick an app that handles the URL;
                        // startActivity throws ActivityNotFoundException if no installed app can.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        fragment.startActivity(intent);
                    } else {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireActivity())
                                .setTitle(fragment.getResources().getString(R.string.spotify_connect_title))
                                .setMessage(fragment.getResources().getString(R.string.spotify_connect_msg))
                                .setPositiveButton(fragment.getResources().getString(R.string.label_continue), new BoxSettingsDialogListener(fragment, 4))
                                .setNegativeButton(android.R.string.cancel, FragmentDialogListener.BOX_SETTINGS);
                        // Not cancelable, so the back key or a tap outside does not close the
                        // dialog. The user must pick continue, which runs
                        // BoxSettingsDialogListener mode 4, or cancel.
                        dialog.setCancelable(false);
                        dialog.create();
                        dialog.show();
                    }
                    return;
                }
                case 1: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (AppUtils.isNetworkAvailable(activity)) {
                        // Close confirmation: the close button hands the work to
                        // BoxSettingsDialogListener mode 5, and cancel passes a null listener,
                        // which only dismisses the dialog.
                        new AlertDialog.Builder(fragment.requireActivity())
                                .setTitle(fragment.getResources().getString(R.string.box_settings_close_btn_label))
                                .setMessage(fragment.getResources().getString(R.string.box_settings_close_box_msg))
                                .setPositiveButton(R.string.label_close, new BoxSettingsDialogListener(fragment, 5))
                                .setNegativeButton(android.R.string.cancel, null).show();
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 2: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (AppUtils.isNetworkAvailable(activity)) {
                        AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireActivity());
                        String message = fragment.getResources().getString(R.string.box_settings_delete_box_message);
                        dialog.setMessage(message);
                        // Yes runs BoxSettingsDialogListener mode 0, which carries out the delete;
                        // cancel goes to the shared boxSettings dialog listener.
                        dialog.setPositiveButton(fragment.getResources().getString(R.string.label_yes), new BoxSettingsDialogListener(fragment, 0));
                        dialog.setNegativeButton(fragment.getResources().getString(R.string.cancel_label), FragmentDialogClickListener.boxSettings);
                        dialog.show();
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 3: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    // Unlocks editing: hides the section layout, enables the phone, address, city
                    // and zip inputs, shows the slider layout and relabels the apply button as
                    // save pin. Each binding read is checked for null, so this must run while the
                    // fragment's view exists.
                    if (AppUtils.isNetworkAvailable(activity)) {
                        SettingsBinding binding = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding);
                        binding.sectionLayout.setVisibility(View.GONE);
                        SettingsBinding binding1 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding1);
                        binding1.phoneInput.setEnabled(true);
                        SettingsBinding binding2 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding2);
                        binding2.addressInput.setEnabled(true);
                        SettingsBinding binding3 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding3);
                        binding3.cityInput.setEnabled(true);
                        SettingsBinding binding4 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding4);
                        binding4.zipInput.setEnabled(true);
                        SettingsBinding binding5 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding5);
                        binding5.sliderLayout.setVisibility(View.VISIBLE);
                        SettingsBinding binding6 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding6);
                        binding6.applyButton.setText(fragment.getResources().getString(R.string.box_settings_save_pin_label));
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                case 4: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (AppUtils.isNetworkAvailable(activity)) {
                        SettingsBinding binding = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding);
                        // The nested ifs require all four inputs to be non-empty. The first empty
                        // input drops out to the hint code below, and nothing is saved.
                        if ((binding.phoneInput.getText().toString().length() == 0) == false) {
                            SettingsBinding binding1 = fragment.viewBinding;
                            Intrinsics.checkNotNull(binding1);
                            if ((binding1.addressInput.getText().toString().length() == 0) == false) {
                                SettingsBinding binding2 = fragment.viewBinding;
                                Intrinsics.checkNotNull(binding2);
                                if ((binding2.cityInput.getText().toString().length() == 0) == false) {
                                    SettingsBinding binding3 = fragment.viewBinding;
                                    Intrinsics.checkNotNull(binding3);
                                    if ((binding3.zipInput.getText().toString().length() == 0) == false) {
                                        SettingsBinding binding4 = fragment.viewBinding;
                                        Intrinsics.checkNotNull(binding4);
                                        String phone = String.valueOf(binding4.phoneInput.getText());
                                        SettingsBinding binding5 = fragment.viewBinding;
                                        Intrinsics.checkNotNull(binding5);
                                        String address = String.valueOf(binding5.addressInput.getText());
                                        SettingsBinding binding6 = fragment.viewBinding;
                                        Intrinsics.checkNotNull(binding6);
                                        String city = String.valueOf(binding6.cityInput.getText());
                                        SettingsBinding binding7 = fragment.viewBinding;
                                        Intrinsics.checkNotNull(binding7);
                                        // The pin is the four inputs joined in the order phone,
                                        // address, city, zip, with no separator; for example,
                                        // inputs 1, 2, 3 and 4 give 1234.
                                        String pin = phone + address + city + binding7.zipInput.getText();
                                        Box box = fragment.currentBox;
                                        if (box == null) {
                                            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                                            throw null;
                                        }
                                        // A box that already has a pin gets the kick-users
                                        // question. Yes sends the pin with mode 0 (setBoxPin flag
                                        // false) and no sends it with mode 1 (flag true), so
                                        // either button saves the new pin.
                                        if (box.getPin() != null) {
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireActivity());
                                            String message = fragment.getResources().getString(R.string.box_settings_kick_users);
                                            dialog.setMessage(message);
                                            dialog.setPositiveButton(fragment.getResources().getString(R.string.label_yes), new BoxPinDialogListener(fragment, pin, 0));
                                            dialog.setNegativeButton(fragment.getResources().getString(R.string.label_no), new BoxPinDialogListener(fragment, pin, 1));
                                            dialog.show();
                                        } else {
                                            // With no pin yet, add saves it through mode 2 (flag
                                            // true), while cancel goes to
                                            // BoxSettingsDialogListener mode 1 without saving.
                                            AlertDialog.Builder dialog = new AlertDialog.Builder(fragment.requireActivity());
                                            String message = fragment.getResources().getString(R.string.box_settings_add_pin_message);
                                            dialog.setMessage(message);
                                            dialog.setPositiveButton(fragment.getResources().getString(R.string.add_label), new BoxPinDialogListener(fragment, pin, 2));
                                            dialog.setNegativeButton(fragment.getResources().getString(R.string.cancel_label), new BoxSettingsDialogListener(fragment, 1));
                                            dialog.show();
                                        }

                                        // Returning here skips the hint code, which runs only when
                                        // an input was empty.
                                        return;
                                    }
                                }
                            }
                        }
                        // A pin digit is missing: scroll back to the top and show the hint
                        SettingsBinding binding8 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding8);
                        // fullScroll jumps to the top, then smoothScrollBy moves by minus the
                        // current offset over 250 ms. For example, at scrollY 400 it scrolls by
                        // -400 and ends at 0.
                        binding8.scrollView.fullScroll(View.FOCUS_UP);
                        SettingsBinding binding9 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding9);
                        NestedScrollView scrollView = binding9.scrollView;
                        scrollView.smoothScrollBy(0 - scrollView.getScrollX(), 0 - scrollView.getScrollY(), 250);
                        SettingsBinding binding10 = fragment.viewBinding;
                        Intrinsics.checkNotNull(binding10);
                        // Makes the hint visible so the user sees why nothing was saved.
                        binding10.hintText.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }

                    return;
                }
                case 5: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    // Refills the pin inputs through the fragment; unlike most actions here, this
                    // one has no network check.
                    fragment.populatePinFields();
                    return;
                }
                case 6: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    AppUtils appUtils = AppUtils.INSTANCE;
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (AppUtils.isNetworkAvailable(activity)) {
                        Box box = fragment.currentBox;
                        if (box == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("currentBox");
                            throw null;
                        }
                        // Only Boolean.TRUE counts as paused, so a null or false value leads to
                        // the pause branch.
                        Boolean paused = box.getPaused();
                        Boolean trueValue = Boolean.TRUE;
                        if (Intrinsics.areEqual(paused, trueValue)) {
                            BoxViewModel boxViewModel = fragment.getBoxViewModel();
                            Objects.requireNonNull(boxViewModel);
                            AppLogger.INSTANCE.log(Intrinsics.stringPlus("resumeBox called for ", boxViewModel.boxId.getValue()));
                            // Resume writes paused false. updateChildren touches only the listed
                            // keys under the box's node and leaves its other children unchanged.
                            // ServerValue.TIMESTAMP is replaced by the database server with its
                            // own time in milliseconds, so paused_time does not depend on the
                            // device clock.
                            HashMap<String, Object> updates = new HashMap<>();
                            updates.put("paused", false);
                            Map<String, String> timestamp = ServerValue.TIMESTAMP;
                            Intrinsics.checkNotNullExpressionValue(timestamp, "TIMESTAMP");
                            updates.put("paused_time", timestamp);
                            DatabaseReference boxesRef = AppUtils.boxesRef;
                            Object boxId = boxViewModel.boxId.getValue();
                            // boxId must be set in the view model; a null id throws here before
                            // any write, and the value is cast to String to form the child path.
                            Intrinsics.checkNotNull(boxId);
                            boxesRef.child((String) boxId).updateChildren(updates);
                        } else {
                            BoxViewModel boxViewModel = fragment.getBoxViewModel();
                            Objects.requireNonNull(boxViewModel);
                            AppLogger.INSTANCE.log(Intrinsics.stringPlus("pauseBox called for ", boxViewModel.boxId.getValue()));
                            HashMap<String, Object> updates = new HashMap<>();
                            // Pause mirrors resume, with paused set to true. No completion
                            // listener is attached, so this code does not learn whether either
                            // write succeeded.
                            updates.put("paused", trueValue);
                            Map<String, String> timestamp = ServerValue.TIMESTAMP;
                            Intrinsics.checkNotNullExpressionValue(timestamp, "TIMESTAMP");
                            updates.put("paused_time", timestamp);
                            DatabaseReference boxesRef = AppUtils.boxesRef;
                            Object boxId = boxViewModel.boxId.getValue();
                            Intrinsics.checkNotNull(boxId);
                            boxesRef.child((String) boxId).updateChildren(updates);
                        }
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                    }
                    return;
                }
                default: {
                    BoxSettingsFragment fragment = this.fragment;
                    int defaultFlag = BoxSettingsFragment.DEFAULT_FLAG;
                    Intrinsics.checkNotNullParameter(fragment, "this$0");
                    NavController controller = NavHostFragment.findNavController(fragment);
                    Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
                    // Any index outside 0 to 6 pops back to the previous destination.
                    controller.navigateUp();
                    return;
                }
            }
        }

        /**
         * The switch has only a default branch, so every index stores the fragment the same way.
         */
        public BoxSettingsClickListener(BoxSettingsFragment fragment, int index) {
            this.index = index;
            switch (index) {
                default:
                    this.fragment = fragment;
                    return;
            }
        }
    }
