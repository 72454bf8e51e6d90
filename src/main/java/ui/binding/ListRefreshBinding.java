package ui.binding;

import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

public final class ListRefreshBinding {

    public final int variant;

    public final LinearLayout refreshLayout;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout refreshLayout2;

    public final LinearLayout footerLayout;

    /**
     * Arguments are matched by position. The LinearLayout root and footer share a type, so their
     * order matters.
     */
    public ListRefreshBinding(LinearLayout rootView, RecyclerView recyclerView,
            SwipeRefreshLayout refreshLayout, LinearLayout footerLayout,
            MaterialToolbar toolbar, int variant) {
        // Stored exactly as passed. Any value other than 1 is accepted.
        this.variant = variant;
        // Both layout variants bind the same views.
        if (variant != 1) {
            // The refreshLayout field holds the LinearLayout root. The SwipeRefreshLayout goes
            // into refreshLayout2.
            this.refreshLayout = rootView;
            this.recyclerView = recyclerView;
            this.refreshLayout2 = refreshLayout;
            this.footerLayout = footerLayout;
            return;
        }
        this.refreshLayout = rootView;
        this.recyclerView = recyclerView;
        this.refreshLayout2 = refreshLayout;
        this.footerLayout = footerLayout;
    }
}
