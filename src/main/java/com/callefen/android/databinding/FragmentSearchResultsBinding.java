/*
 * Binds a LinearLayout root of fragment_search_results to its toolbar and its results
 * RecyclerView, found by id.
 */
package com.callefen.android.databinding;

import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_search_results, used by SearchResultsFragment. */
public final class FragmentSearchResultsBinding {

    public final LinearLayout root;
    public final MaterialToolbar toolbarSearchResults;
    public final RecyclerView searchResultsList;

    private FragmentSearchResultsBinding(LinearLayout root) {
        this.root = root;
        this.toolbarSearchResults = root.findViewById(R.id.toolbar_search_results);
        this.searchResultsList = root.findViewById(R.id.search_results_list);
    }

    public static FragmentSearchResultsBinding bind(View view) {
        // Any other root type throws ClassCastException, and ids missing from the layout leave
        // null fields.
        return new FragmentSearchResultsBinding((LinearLayout) view);
    }
}
