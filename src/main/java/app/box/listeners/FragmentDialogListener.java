/*
 * Provides shared dialog click handlers, one constant per screen name, that do nothing. kind is
 * stored but onClick never reads it, so every instance behaves the same, INSTANCE included.
 */
package app.box.listeners;

import android.content.DialogInterface;

public final class FragmentDialogListener implements DialogInterface.OnClickListener {
    public static final FragmentDialogListener BOX = new FragmentDialogListener(0);
    public static final FragmentDialogListener BOX_SETTINGS = new FragmentDialogListener(1);
    public static final FragmentDialogListener HOME = new FragmentDialogListener(2);
    public static final FragmentDialogListener FOLLOWERS = new FragmentDialogListener(3);
    public static final FragmentDialogListener PROFILE = new FragmentDialogListener(4);
    public static final FragmentDialogListener PROFILE_ALT = new FragmentDialogListener(5);
    public static final FragmentDialogListener SETTINGS = new FragmentDialogListener(6);
    public static final FragmentDialogListener DEFAULT = new FragmentDialogListener(7);
    /** HOME under the name HomeClickListener uses. */
    public static final FragmentDialogListener INSTANCE = HOME;
    public final int kind;

    /**
     * The constructor is public, so more instances can be made, but they act exactly like the
     * constants because kind is ignored.
     */
    public FragmentDialogListener(int kind) {
        this.kind = kind;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Nothing to do: the dialog closes itself after the click
    }
}
