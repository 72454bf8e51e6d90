/*
 * Wraps an inflated fragment_blocked_list root: bind casts it to LinearLayout, and the constructor
 * finds the toolbar, the empty-state layout and the RecyclerView by id.
 */
package com.callefen.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_blocked_list, used by BlockedListFragment. */
public final class FragmentBlockedListBinding {

    public final LinearLayout root;
    public final MaterialToolbar toolbarBlockedList;
    public final LinearLayout emptyLayout;
    public final RecyclerView blockedList;

    /**
     * Private, so bind is the only way in. An id absent from the layout leaves its field null.
     */
    private FragmentBlockedListBinding(LinearLayout root) {
        this.root = root;
        this.toolbarBlockedList = root.findViewById(R.id.toolbar_blocked_list);
        this.emptyLayout = root.findViewById(R.id.empty_layout);
        this.blockedList = root.findViewById(R.id.blocked_list);
    }

    public static FragmentBlockedListBinding bind(View view) {
        // A root that is not a LinearLayout throws ClassCastException.
        return new FragmentBlockedListBinding((LinearLayout) view);
    }
}
