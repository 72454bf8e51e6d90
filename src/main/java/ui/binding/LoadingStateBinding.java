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
     * Arguments are matched by position. There are four TextViews here, so their order must match
     * the layout exactly.
     */
    public LoadingStateBinding(ConstraintLayout rootLayout, TextView detailText,
            TextView titleText, ProgressBar progressBar, TextView titleText2,
            TextView statusText, LinearLayout detailText2, Button actionButton,
            TextView footerText, MaterialToolbar toolbar) {
        this.rootLayout = rootLayout;
        this.titleText = titleText;
        this.progressBar = progressBar;
        // The subtitleText field is filled from the argument named titleText2.
        this.subtitleText = titleText2;
        this.statusText = titleText;
        // The actionsLayout field is the LinearLayout passed as detailText2.
        this.actionsLayout = detailText2;
        this.actionButton = actionButton;
        this.footerText = footerText;
        this.increaseTime = statusText;
        this.decreaseTime = titleText2;
        this.footer = footerText;
    }
}
