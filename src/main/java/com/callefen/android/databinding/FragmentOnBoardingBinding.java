/*
 * Looks up the onboarding screen's views from its root: a ViewPager2, a controls layout with skip
 * and next buttons, and four indicator images numbered 0 to 3. bind passes the view straight to
 * the private constructor, which does the cast and all the lookups.
 */
package com.callefen.android.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.callefen.android.R;

/** View binding of layout fragment_on_boarding, bound by OnBoardingFragment. */
public final class FragmentOnBoardingBinding {

    public final ConstraintLayout root;
    public final ViewPager2 container;
    public final ConstraintLayout slideshowControlsLayout;
    public final Button introBtnSkip;
    public final Button introBtnNext;
    public final ImageView introIndicator0;
    public final ImageView introIndicator1;
    public final ImageView introIndicator2;
    public final ImageView introIndicator3;

    /**
     * Takes a plain View and casts it itself, so a root of the wrong type fails at this cast
     * rather than in bind.
     */
    private FragmentOnBoardingBinding(View root) {
        this.root = (ConstraintLayout) root;
        // Lookups search under the root, and a missing id gives a null field, not an exception.
        this.container = root.findViewById(R.id.container);
        this.slideshowControlsLayout = root.findViewById(R.id.slideshow_controls_layout);
        this.introBtnSkip = root.findViewById(R.id.intro_btn_skip);
        this.introBtnNext = root.findViewById(R.id.intro_btn_next);
        this.introIndicator0 = root.findViewById(R.id.intro_indicator_0);
        this.introIndicator1 = root.findViewById(R.id.intro_indicator_1);
        this.introIndicator2 = root.findViewById(R.id.intro_indicator_2);
        this.introIndicator3 = root.findViewById(R.id.intro_indicator_3);
    }

    public static FragmentOnBoardingBinding bind(View view) {
        return new FragmentOnBoardingBinding(view);
    }

    /**
     * Returns the same object as the public root field.
     */
    public ConstraintLayout getRoot() {
        return root;
    }
}
