/*
 * Binds the followers screen: inflate loads the layout, looks up each required child by ID and
 * passes them to the constructor as variant 0. refreshLayout and refreshLayout2 are the same
 * SwipeRefreshLayout, and the toolbar is required but not kept.
 */
package ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import androidx.viewbinding.ViewBindings;

import com.callefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

public final class ListRefreshBinding {

    public final int variant;

    public final SwipeRefreshLayout refreshLayout;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout refreshLayout2;

    public final LinearLayout footerLayout;

    public final LinearLayout root;

    public ListRefreshBinding(LinearLayout rootView, RecyclerView recyclerView,
            SwipeRefreshLayout refreshLayout, LinearLayout footerLayout,
            MaterialToolbar toolbar, int variant) {
        this.variant = variant;
        this.root = rootView;
        // Both layout variants bind the same views.
        if (variant != 1) {
            this.refreshLayout = refreshLayout;
            this.recyclerView = recyclerView;
            this.refreshLayout2 = refreshLayout;
            this.footerLayout = footerLayout;
            return;
        }
        this.refreshLayout = refreshLayout;
        this.recyclerView = recyclerView;
        this.refreshLayout2 = refreshLayout;
        this.footerLayout = footerLayout;
    }

    /** Inflates the followers layout (fragment_followers) as variant 0. */
    public static ListRefreshBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // Inflating without attaching and adding the view afterwards keeps view as the layout's
        // own root, so the LinearLayout cast applies to it rather than to parent.
        View view = inflater.inflate(R.layout.fragment_followers, parent, false);
        if (attachToParent) {
            // parent must be non-null when attachToParent is true.
            parent.addView(view);
        }
        // Lookups run in argument order, so the first missing ID throws and no binding is built.
        return new ListRefreshBinding((LinearLayout) view,
                required(view, R.id.followers_list), required(view, R.id.followers_swipe_container),
                required(view, R.id.nofollowers_layout), required(view, R.id.toolbar_followers), 0);
    }

    /**
     * Searches root's descendants for id; a null result throws NullPointerException carrying the
     * full resource name, which identifies the missing view.
     */
    private static <T extends View> T required(View root, int id) {
        T view = ViewBindings.findChildViewById(root, id);
        if (view == null) {
            throw new NullPointerException("Missing required view with ID: " + root.getResources().getResourceName(id));
        }
        return view;
    }
}
