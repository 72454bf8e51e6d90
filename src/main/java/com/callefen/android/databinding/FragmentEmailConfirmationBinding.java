/*
 * Holds the email confirmation screen's views exactly as the caller passes them; nothing is looked
 * up here, so the caller alone decides which view ends up in which field.
 */
package com.callefen.android.databinding;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_email_confirmation, built by EmailConfirmationFragment. */
public final class FragmentEmailConfirmationBinding {

    public final ConstraintLayout root;
    /**
     * The three help texts and two messages are told apart only by their position in the
     * constructor call.
     */
    public final TextView confirmationHelp1;
    public final TextView confirmationHelp2;
    public final TextView confirmationHelp3;
    public final TextView confirmationMsg1;
    public final TextView confirmationMsg2;
    public final TextView conformationHelp;
    public final TextView enteredEmailText;
    public final MaterialToolbar toolbarEmailConfirmation;

    /**
     * Arguments are stored in order with no checks. All but the root and toolbar are TextViews, so
     * swapping two of them still compiles and puts each view under the other's name; a null
     * argument stays null.
     */
    public FragmentEmailConfirmationBinding(ConstraintLayout root, TextView confirmationHelp1,
            TextView confirmationHelp2, TextView confirmationHelp3, TextView confirmationMsg1,
            TextView confirmationMsg2, TextView conformationHelp, TextView enteredEmailText,
            MaterialToolbar toolbarEmailConfirmation) {
        this.root = root;
        this.confirmationHelp1 = confirmationHelp1;
        this.confirmationHelp2 = confirmationHelp2;
        this.confirmationHelp3 = confirmationHelp3;
        this.confirmationMsg1 = confirmationMsg1;
        this.confirmationMsg2 = confirmationMsg2;
        this.conformationHelp = conformationHelp;
        this.enteredEmailText = enteredEmailText;
        this.toolbarEmailConfirmation = toolbarEmailConfirmation;
    }
}
