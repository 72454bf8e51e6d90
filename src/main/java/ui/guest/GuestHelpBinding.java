/*
 * Holds the guest help include's root and its four labels as public final fields. The constructor
 * stores them unchanged, and getRoot returns that same stored root.
 */
package ui.guest;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of the guest help include (layout dialog_guest_help, included in fragment_home as
 * guest_help).
 */
public final class GuestHelpBinding {

    public final ConstraintLayout root;

    public final TextView guestLabel1;

    public final TextView guestLabel2;

    public final TextView guestLabel3;

    public final TextView guestLabel4;

    public GuestHelpBinding(ConstraintLayout root, TextView guestLabel1, TextView guestLabel2,
            TextView guestLabel3, TextView guestLabel4) {
        this.root = root;
        this.guestLabel1 = guestLabel1;
        this.guestLabel2 = guestLabel2;
        this.guestLabel3 = guestLabel3;
        this.guestLabel4 = guestLabel4;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
