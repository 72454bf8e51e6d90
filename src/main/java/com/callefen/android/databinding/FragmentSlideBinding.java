/*
 * Stores the views of one onboarding slide, a root and ten child views, just as the caller passes
 * them, with no lookups or checks. Two of them are exposed again under second names: progressBar
 * is the same object as onBoardProgressBar, and contentLayout is the same object as
 * lastScreenLayout. A null argument therefore stays null under both of its names.
 */
package com.callefen.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** View binding of layout fragment_slide (one onboarding page), built by ScreenSlidePageFragment. */
public final class FragmentSlideBinding {

    public final ConstraintLayout root;
    public final Button continueAsGuestButton;
    public final Button getStartedButton;
    public final LinearLayout lastScreenLayout;
    public final ProgressBar onBoardProgressBar;
    public final ImageView sectionBackground;
    /**
     * Typed as plain View, so only View methods are available on the tint overlay.
     */
    public final View sectionBackgroundTint;
    public final TextView sectionBody;
    public final TextView sectionDescription;
    public final TextView sectionHeader;
    public final ImageView sectionImg;

    /** The progress bar and the button block under the names FragmentObserver reads. */
    public final ProgressBar progressBar;
    public final LinearLayout contentLayout;

    /**
     * The caller must pass the arguments in this order; the three Buttons and ImageViews of the
     * same type can be swapped without a compile error.
     */
    public FragmentSlideBinding(ConstraintLayout root, Button continueAsGuestButton,
            Button getStartedButton, LinearLayout lastScreenLayout, ProgressBar onBoardProgressBar,
            ImageView sectionBackground, View sectionBackgroundTint, TextView sectionBody,
            TextView sectionDescription, TextView sectionHeader, ImageView sectionImg) {
        this.root = root;
        this.continueAsGuestButton = continueAsGuestButton;
        this.getStartedButton = getStartedButton;
        this.lastScreenLayout = lastScreenLayout;
        this.onBoardProgressBar = onBoardProgressBar;
        this.sectionBackground = sectionBackground;
        this.sectionBackgroundTint = sectionBackgroundTint;
        this.sectionBody = sectionBody;
        this.sectionDescription = sectionDescription;
        this.sectionHeader = sectionHeader;
        this.sectionImg = sectionImg;
        // Copied from the arguments, not looked up again, so a visibility change through either
        // name affects the one view.
        this.progressBar = onBoardProgressBar;
        this.contentLayout = lastScreenLayout;
    }
}
