/*
 * Holds the views of the missing-email screen, which the caller has already found and passes in,
 * and exposes several of them under a second name. No lookup or null check happens here, so
 * whatever the caller passes, null included, is what every reader of a field sees.
 */
package app.databinding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_missing_email, built by MissingEmailFragment. */
public final class MissingEmailBinding {

    public final LinearLayout root;
    public final ConstraintLayout controlsLayout;
    public final Button missingEmailCancel;
    public final Button missingEmailContinue;
    public final EditText missingEmailInput;
    public final ProgressBar missingEmailProgressbar;
    public final TextView missingEmailTitle1;
    public final MaterialToolbar toolbarMissingEmail;

    /** The same views under the names MissingEmailClickListener and FragmentObserver read. */
    public final EditText emailInput;
    public final ConstraintLayout contentLayout;
    public final ConstraintLayout formLayout;
    public final ProgressBar progressBar;

    public MissingEmailBinding(LinearLayout root, ConstraintLayout controlsLayout,
            Button missingEmailCancel, Button missingEmailContinue, EditText missingEmailInput,
            ProgressBar missingEmailProgressbar, TextView missingEmailTitle1,
            MaterialToolbar toolbarMissingEmail) {
        this.root = root;
        this.controlsLayout = controlsLayout;
        this.missingEmailCancel = missingEmailCancel;
        this.missingEmailContinue = missingEmailContinue;
        this.missingEmailInput = missingEmailInput;
        this.missingEmailProgressbar = missingEmailProgressbar;
        this.missingEmailTitle1 = missingEmailTitle1;
        this.toolbarMissingEmail = toolbarMissingEmail;
        // The alias fields are set from the same constructor arguments, so each alias is the very
        // same view object as its original: emailInput is missingEmailInput and progressBar is
        // missingEmailProgressbar.
        this.emailInput = missingEmailInput;
        // contentLayout and formLayout both point at controlsLayout. Code that hides one of them
        // and shows the other therefore acts on one layout, which ends in the state of the last
        // call.
        this.contentLayout = controlsLayout;
        this.formLayout = controlsLayout;
        this.progressBar = missingEmailProgressbar;
    }
}
