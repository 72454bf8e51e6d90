/*
 * Holds the profile screen's views: a header with avatar, name and email, editable name, bio and
 * contact fields, notification and dark-mode switches, and scrolling content. The constructor
 * takes 33 views by position and keeps 21; several fields take an argument with a different name
 * while a same-named argument is not kept, so a field's source must be read from its assignment.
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
import com.google.android.material.switchmaterial.SwitchMaterial;

import de.hdodenhof.circleimageview.CircleImageView;

public final class ProfileBinding {

    public final ConstraintLayout rootLayout;

    public final ConstraintLayout headerLayout;

    public final EditText nameInput;

    public final ImageView iconImage;

    public final CircleImageView avatarImage;

    public final TextView nameText;

    public final TextView emailText;

    public final EditText bioInput;

    public final Button editButton;

    public final EditText firstNameInput;

    public final EditText lastNameInput;

    public final EditText emailInput;

    public final EditText websiteInput;

    public final LinearLayout optionsLayout;

    public final SwitchMaterial notifySwitch;

    public final SwitchMaterial darkModeSwitch;

    public final TextView titleText;

    public final TextView subtitleText;

    public final NestedScrollView scrollView;

    public final ConstraintLayout contentLayout;

    public final TextView footerText;

    /**
     * Positions matter: headerLayout is first and rootLayout third, and the many TextView and
     * ConstraintLayout arguments can be reordered without a compile error.
     */
    public ProfileBinding(ConstraintLayout headerLayout, ConstraintLayout contentLayout,
            ConstraintLayout rootLayout, TextView contentLayout2, EditText nameInput,
            TextView labelText, ConstraintLayout optionsLayout, ImageView iconImage,
            ImageView profileImage, CircleImageView avatarImage, TextView nameText,
            TextView emailText, EditText bioInput, Button editButton,
            TextView rootLayout2, EditText firstNameInput, EditText lastNameInput,
            EditText emailInput, EditText websiteInput, LinearLayout optionsLayout2,
            TextView footerText, ConstraintLayout footerLayout, SwitchMaterial notifySwitch,
            TextView subtitleText, TextView titleText, ConstraintLayout optionsLayout3,
            SwitchMaterial darkModeSwitch, TextView statsText, TextView infoText,
            NestedScrollView scrollView, ConstraintLayout contentLayout3,
            TextView footerText2, MaterialToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.headerLayout = headerLayout;
        this.nameInput = nameInput;
        // iconImage is the first ImageView argument; the next one, profileImage, is not kept.
        this.iconImage = iconImage;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.emailText = emailText;
        this.bioInput = bioInput;
        this.editButton = editButton;
        this.firstNameInput = firstNameInput;
        this.lastNameInput = lastNameInput;
        this.emailInput = emailInput;
        this.websiteInput = websiteInput;
        // optionsLayout takes the LinearLayout optionsLayout2, not the ConstraintLayout arguments
        // optionsLayout or optionsLayout3.
        this.optionsLayout = optionsLayout2;
        this.notifySwitch = notifySwitch;
        this.darkModeSwitch = darkModeSwitch;
        // titleText and subtitleText take statsText and infoText, not the arguments named
        // titleText and subtitleText.
        this.titleText = statsText;
        this.subtitleText = infoText;
        this.scrollView = scrollView;
        // contentLayout and footerText take the later arguments contentLayout3 and footerText2.
        this.contentLayout = contentLayout3;
        this.footerText = footerText2;
    }
}
