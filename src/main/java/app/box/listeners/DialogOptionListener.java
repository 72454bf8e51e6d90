/*
 * Provides shared dialog click handlers, each marked by a kind number. Only PROFILE_DISMISS (kind
 * 3) acts, by dismissing the dialog. Every other kind returns without doing anything.
 */
package app.box.listeners;

import android.content.DialogInterface;

public final class DialogOptionListener implements DialogInterface.OnClickListener {
    /**
     * Each constant is one shared instance. Because kind is final and there is no other state, a
     * single instance can serve any number of dialogs.
     */
    public static final DialogOptionListener BOX = new DialogOptionListener(0);
    public static final DialogOptionListener BOX_REQUEST = new DialogOptionListener(1);
    public static final DialogOptionListener BOX_SETTINGS = new DialogOptionListener(2);
    public static final DialogOptionListener PROFILE_DISMISS = new DialogOptionListener(3);
    public static final DialogOptionListener PROFILE = new DialogOptionListener(4);
    public static final DialogOptionListener DEFAULT = new DialogOptionListener(5);
    /** The same instances under the names some callers use. */
    public static final DialogOptionListener BOX_DIALOG = BOX;
    public static final DialogOptionListener SETTINGS_DIALOG = BOX_SETTINGS;
    /**
     * kind is the only thing onClick switches on, and it is fixed at construction.
     */
    public final int kind;

    public DialogOptionListener(int i) {
        this.kind = i;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        // Only PROFILE_DISMISS closes the dialog explicitly; the others leave it to the dialog itself
        switch (this.kind) {
            case 3:
                dialogInterface.dismiss();
                return;
            default:
                return;
        }
    }
}
