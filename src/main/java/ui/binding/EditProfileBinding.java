/*
 * Holds the edit-profile screen's views, each under a generic field and, for several, also under a
 * screen-specific field that references the same object. Argument names don't describe their views
 * (inputA is a ProgressBar, titleText an ImageView), so only types and positions tie the arguments
 * to the layout.
 */
package ui.binding;

import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

public final class EditProfileBinding {

    public final ConstraintLayout rootLayout;

    public final EditText nameInput;

    public final TextView titleText;

    public final ProgressBar progressBar;

    public final CircleImageView avatarImage;

    public final TextView primaryText;

    public final TextView secondaryText;

    public final ProgressBar spinner;

    public final ImageView iconImage;

    public final EditText inputA;

    public final EditText inputB;

    // Names the edit profile screen and its listeners use for the views above.
    public final ConstraintLayout root;

    public final EditText usernameInput;

    public final EditText bioInput;

    public final EditText websiteInput;

    public final ImageView tickIcon;

    public EditProfileBinding(ConstraintLayout headerLayout, EditText bodyText,
            TextView captionText, TextView secondaryText, ProgressBar inputA, CircleImageView inputB,
            ConstraintLayout footerLayout, TextView inputC, TextView captionText2,
            ConstraintLayout contentLayout, ConstraintLayout cardLayout, ProgressBar labelText,
            ImageView titleText, MaterialToolbar toolbar, EditText titleText2, TextView rootLayout,
            EditText bodyText2, TextView headerLayout2) {
        // rootLayout and root are both the first argument.
        this.rootLayout = headerLayout;
        // nameInput and bioInput share bodyText; inputA and usernameInput share titleText2; inputB
        // and websiteInput share bodyText2.
        this.nameInput = bodyText;
        this.progressBar = inputA;
        // titleText takes the secondaryText argument, and the secondaryText field below takes
        // captionText2.
        this.titleText = secondaryText;
        this.avatarImage = inputB;
        this.primaryText = inputC;
        this.inputA = titleText2;
        this.inputB = bodyText2;
        this.secondaryText = captionText2;
        // spinner is the second ProgressBar argument, labelText; progressBar is the first one,
        // inputA.
        this.spinner = labelText;
        this.iconImage = titleText;
        this.root = headerLayout;
        this.usernameInput = titleText2;
        this.bioInput = bodyText;
        this.websiteInput = bodyText2;
        // tickIcon and iconImage are the same ImageView.
        this.tickIcon = titleText;
    }
}
