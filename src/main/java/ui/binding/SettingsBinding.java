/*
 * Holds the box settings screen's views: name and info inputs, PIN and played-notification
 * switches, an interval slider with its text, PIN change and GIF picker rows, and action buttons.
 * Many views are reachable through two or three fields that hold the same object, and a field's
 * name seldom matches the argument it comes from, so a layout change must be traced through the
 * assignments.
 */
package ui.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.slider.Slider;
import com.google.android.material.switchmaterial.SwitchMaterial;

public final class SettingsBinding {

    public final ConstraintLayout rootLayout;

    public final Button cancelButton;

    public final Button saveButton;

    public final EditText nameInput;

    public final EditText emailInput;

    public final SwitchMaterial pinToggle;

    public final SwitchMaterial playedNotificationToggle;

    public final LinearLayout sliderLayout;

    public final Button applyButton;

    public final Button resetButton;

    public final EditText phoneInput;

    public final EditText addressInput;

    public final EditText cityInput;

    public final EditText zipInput;

    public final TextView hintText;

    public final ConstraintLayout contentLayout;

    public final TextView summaryText;

    public final ConstraintLayout contentLayout2;

    public final Button primaryButton;

    public final LinearLayout groupLayout;

    public final TextView subtitleText;

    public final Button deleteButton;

    /**
     * bottomBar is also held as sectionLayout.
     */
    public final ConstraintLayout bottomBar;

    public final NestedScrollView scrollView;

    /**
     * seekBar, slider and intervalSlider are one Slider, the seekBar argument.
     */
    public final Slider seekBar;

    // Names the box settings screen and its listeners use for the views above.
    public final ConstraintLayout root;

    public final Slider slider;

    public final Slider intervalSlider;

    public final EditText boxNameInput;

    public final EditText boxInfoInput;

    public final TextView labelText;

    public final TextView intervalText;

    public final ConstraintLayout sectionLayout;

    public final ConstraintLayout footerLayout;

    /**
     * Forty arguments are matched by position; neighbours of the same type, such as the Button
     * pairs or the runs of TextViews, can be swapped without a compile error.
     */
    public SettingsBinding(ConstraintLayout rootLayout, Button cancelButton, Button saveButton,
            EditText nameInput, TextView labelText, ConstraintLayout sliderLayout,
            TextView summaryText, TextView subtitleText, EditText emailInput, Button primaryButton,
            EditText phoneInput, EditText addressInput, EditText cityInput, EditText zipInput,
            TextView hintText, ConstraintLayout footerLayout, TextView captionText,
            ConstraintLayout contentLayout, SwitchMaterial pinToggle,
            LinearLayout sliderLayout2, TextView titleText, ConstraintLayout sliderLayout3,
            SwitchMaterial playedNotificationToggle, TextView descriptionText, TextView hintText2,
            ConstraintLayout contentLayout2, TextView subtitleText2, Button buttonA, Button buttonB,
            ConstraintLayout bottomBar, ImageView iconImage, TextView titleText2,
            LinearLayout footerLayout2, NestedScrollView scrollView,
            ConstraintLayout contentLayout3, ConstraintLayout contentLayout4,
            LinearLayout slider, Slider seekBar, Button applyButton,
            MaterialToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.cancelButton = cancelButton;
        this.saveButton = saveButton;
        this.nameInput = nameInput;
        this.emailInput = emailInput;
        this.pinToggle = pinToggle;
        this.playedNotificationToggle = playedNotificationToggle;
        // sliderLayout takes the LinearLayout argument slider, not the ConstraintLayout argument
        // sliderLayout; groupLayout takes sliderLayout2.
        this.sliderLayout = slider;
        this.applyButton = applyButton;
        // The resetButton field is the pause button passed as primaryButton; deleteButton is
        // buttonB (change PIN) and primaryButton is buttonA (cancel the PIN change).
        this.resetButton = primaryButton;
        this.phoneInput = phoneInput;
        this.addressInput = addressInput;
        this.cityInput = cityInput;
        this.zipInput = zipInput;
        // hintText takes the first hintText argument; hintText2 is not kept.
        this.hintText = hintText;
        // contentLayout (the open-box options) and contentLayout2 both come from contentLayout3.
        this.contentLayout = contentLayout3;
        // summaryText and subtitleText both hold the descriptionText argument; the summaryText
        // argument goes to labelText and intervalText instead.
        this.summaryText = descriptionText;
        this.contentLayout2 = contentLayout3;
        this.primaryButton = buttonA;
        this.groupLayout = sliderLayout2;
        this.subtitleText = descriptionText;
        this.deleteButton = buttonB;
        this.bottomBar = bottomBar;
        this.scrollView = scrollView;
        this.seekBar = seekBar;
        // root and rootLayout are both the first argument.
        this.root = rootLayout;
        this.slider = seekBar;
        this.intervalSlider = seekBar;
        // The names cross over: boxNameInput is the emailInput argument and field, while
        // boxInfoInput is nameInput.
        this.boxNameInput = emailInput;
        this.boxInfoInput = nameInput;
        // The interval text is the box_settings_interval view held in summaryText.
        this.labelText = summaryText;
        this.intervalText = summaryText;
        // The PIN change row (change_pin_layout) and the GIF picker row (pick_gif_layout).
        this.sectionLayout = bottomBar;
        // footerLayout takes contentLayout4, not the footerLayout argument.
        this.footerLayout = contentLayout4;
    }
}
