/*
 * Provides shared dialog click handlers whose onClick does nothing. kind is stored but never read,
 * so all six constants behave the same.
 */
package app.box.listeners;

import android.content.DialogInterface;

public final class ProfileDialogListener implements DialogInterface.OnClickListener {
    public static final ProfileDialogListener BOX = new ProfileDialogListener(0);
    public static final ProfileDialogListener FOLLOWING = new ProfileDialogListener(1);
    public static final ProfileDialogListener PROFILE = new ProfileDialogListener(2);
    public static final ProfileDialogListener PROFILE_ALT = new ProfileDialogListener(3);
    public static final ProfileDialogListener SETTINGS = new ProfileDialogListener(4);
    public static final ProfileDialogListener DEFAULT = new ProfileDialogListener(5);
    public final int kind;

    /**
     * The constructor is public, so callers can build more instances, but these ignore kind as
     * well.
     */
    public ProfileDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do: the dialog closes itself after the click
    }
}
