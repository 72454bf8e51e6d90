/*
 * Fills a SearchResultsFragment's full result lists from LiveData updates: type 0 handles boxes
 * and any other type handles users. Each update replaces the list's contents with every item
 * received, with no four-item cap, logs the total, and refreshes the matching adapter if one
 * exists.
 */
package app.search;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.search.SearchResultsFragment;

import java.util.ArrayList;

import logging.AppLogger;

public final class SearchResultsListObserver implements Observer {
    public final int type;
    public final SearchResultsFragment fragment;

    public SearchResultsListObserver(SearchResultsFragment searchResultsFragment, int i) {
        this.type = i;
        this.fragment = searchResultsFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        switch (this.type) {
            case 0:
                SearchResultsFragment searchResultsFragment = this.fragment;
                ArrayList it = (ArrayList) value;
                int i = SearchResultsFragment.INITIAL_VALUE;
                AppLogger.INSTANCE.log("Total boxes: " + it.size());
                // Clear followed by addAll replaces the contents in place and keeps the same list
                // object.
                searchResultsFragment.boxes.clear();
                searchResultsFragment.boxes.addAll(it);
                RecyclerView.Adapter adapter = searchResultsFragment.boxesAdapter;
                // With no adapter yet, only the list is updated.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                    return;
                }
                return;
            default:
                SearchResultsFragment searchResultsFragment2 = this.fragment;
                ArrayList it2 = (ArrayList) value;
                int i2 = SearchResultsFragment.INITIAL_VALUE;
                AppLogger.INSTANCE.log("Total users: " + it2.size());
                // Same replace-and-refresh steps for users.
                searchResultsFragment2.users.clear();
                searchResultsFragment2.users.addAll(it2);
                RecyclerView.Adapter adapter2 = searchResultsFragment2.usersAdapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                    return;
                }
                return;
        }
    }
}
