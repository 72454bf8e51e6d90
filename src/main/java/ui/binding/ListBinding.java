/*
 * Holds a titled list screen's root, RecyclerView and title, along with the layout variant it was
 * built for; the toolbar argument is not kept.
 */
package ui.binding;

import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

public final class ListBinding {

    public final int variant;

    public final LinearLayout contentLayout;

    public final RecyclerView recyclerView;

    public final TextView titleText;

    // The color list screen's names for variant and contentLayout.
    public final int mode;

    public final LinearLayout listLayout;

    public ListBinding(LinearLayout rootView, RecyclerView recyclerView, TextView titleText,
            MaterialToolbar toolbar, int variant) {
        // mode always equals variant, and listLayout and contentLayout are always the same root
        // view.
        this.mode = variant;
        this.listLayout = rootView;
        this.variant = variant;
        // Both layout variants bind the same views.
        if (variant != 1) {
            // Each final field must be assigned on every path, hence the assignments in both
            // branches.
            this.contentLayout = rootView;
            this.recyclerView = recyclerView;
            this.titleText = titleText;
            return;
        }
        this.contentLayout = rootView;
        this.recyclerView = recyclerView;
        this.titleText = titleText;
    }
}
