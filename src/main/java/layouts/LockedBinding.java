/*
 * Holds the locked screen's buttons, labels and update block as public final fields. The
 * constructor stores each argument unchanged and then fills two alias fields from those same
 * arguments.
 */
package layouts;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/** View binding of layout fragment_locked, built by LockedFragment. */
public final class LockedBinding {

    public final LinearLayout root;
    public final Button emailButton;
    public final TextView lockedMessageLabel;
    public final TextView ooopsHeader;
    public final Button playButton;
    public final Button tweetButton;
    public final LinearLayout updateLayout;

    /** The message and the update block under the names FragmentObserver reads. */
    public final TextView messageText;
    /**
     * This is the same LinearLayout as updateLayout, so showing or hiding it through either name
     * changes one view.
     */
    public final LinearLayout outdatedLayout;

    public LockedBinding(LinearLayout root, Button emailButton, TextView lockedMessageLabel,
            TextView ooopsHeader, Button playButton, Button tweetButton, LinearLayout updateLayout) {
        this.root = root;
        this.emailButton = emailButton;
        this.lockedMessageLabel = lockedMessageLabel;
        this.ooopsHeader = ooopsHeader;
        this.playButton = playButton;
        this.tweetButton = tweetButton;
        this.updateLayout = updateLayout;
        // Both aliases come from the constructor's own parameters, so each always points at the
        // same view as its source field, including when that argument is null.
        this.messageText = lockedMessageLabel;
        this.outdatedLayout = updateLayout;
    }
}
