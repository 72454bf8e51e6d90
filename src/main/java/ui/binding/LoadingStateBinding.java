package ui.binding;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

public final class LoadingStateBinding {

    public final ConstraintLayout rootLayout;

    public final ProgressBar progressBar;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView statusText;

    public final LinearLayout actionsLayout;

    public final Button actionButton;

    public final TextView footerText;

    // The confirmation screen's names for the time buttons and the footer text.
    public final TextView increaseTime;

    public final TextView decreaseTime;

    public final TextView footer;

    /**
     * Arguments are matched by position. There are five TextViews here, so their order must match
     * the layout exactly.
     */
    public LoadingStateBinding(ConstraintLayout rootLayout, TextView detailText,
            TextView timeText, ProgressBar progressBar, TextView decreaseTime,
            TextView increaseTime, LinearLayout timeSelectionLayout, Button actionButton,
            TextView footerText, MaterialToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.titleText = timeText;
        this.progressBar = progressBar;
        // The subtitleText field holds the decrease button, not a subtitle.
        this.subtitleText = decreaseTime;
        this.statusText = timeText;
        // The actionsLayout field is the row holding the time and its two buttons.
        this.actionsLayout = timeSelectionLayout;
        this.actionButton = actionButton;
        this.footerText = footerText;
        this.increaseTime = increaseTime;
        this.decreaseTime = decreaseTime;
        this.footer = footerText;
    }
}
