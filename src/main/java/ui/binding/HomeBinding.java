/*
 * Holds the home screen's views: two lists with their titles, four card rows, a header, a panel
 * and a progress bar. Arguments are positional and only some are kept, so a field's source is read
 * from its assignment.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

public final class HomeBinding {

    public final LinearLayout sectionA;

    public final ProgressBar progressBar;

    public final ConstraintLayout headerLayout;

    public final RecyclerView listView;

    public final TextView titleText;

    public final LinearLayout row1;

    public final LinearLayout row2;

    public final LinearLayout row3;

    public final LinearLayout row4;

    public final ConstraintLayout panelLayout;

    public final RecyclerView listView2;

    public final TextView titleText2;

    public final LinearLayout root;

    public HomeBinding(LinearLayout sectionA, ProgressBar progressBar,
            ConstraintLayout headerLayout, TextView subtitle, RecyclerView listView,
            TextView titleText, LinearLayout card1, LinearLayout card2, LinearLayout card3,
            LinearLayout card4, NestedScrollView scrollView, MaterialToolbar toolbar,
            ConstraintLayout panelLayout, TextView sectionE, RecyclerView listView2,
            TextView titleText2, LinearLayout contentLayout) {
        this.sectionA = sectionA;
        this.progressBar = progressBar;
        this.headerLayout = headerLayout;
        this.listView = listView;
        this.titleText = titleText;
        // row1 to row4 take card1 to card4 in order; all are LinearLayouts, so a swap at the call
        // site compiles but mixes up the rows.
        this.row1 = card1;
        this.row2 = card2;
        this.row3 = card3;
        this.row4 = card4;
        this.panelLayout = panelLayout;
        this.listView2 = listView2;
        this.titleText2 = titleText2;
        // root is the first argument, the same LinearLayout as sectionA, not the last argument,
        // contentLayout.
        this.root = sectionA;
    }
}
