/*
 * Handles clicks on the search screen, and type picks the action: type 0 navigates up from the
 * SearchFragment, type 1 opens the search results destination for users, and any other type opens
 * it for boxes. Both results actions pass the fragment's current query under "query" and the list
 * kind under "type".
 */
package app.search;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.search.SearchFragment;

public final class SearchNavClickListener implements View.OnClickListener {
    public final int type;
    public final SearchFragment fragment;

    public SearchNavClickListener(SearchFragment searchFragment, int i) {
        this.type = i;
        this.fragment = searchFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        switch (this.type) {
            case 0:
                SearchFragment searchFragment = this.fragment;
                int i = SearchFragment.INITIAL_POSITION;
                NavController controller = NavHostFragment.findNavController(searchFragment);
                controller.navigateUp();
                return;
            case 1:
                SearchFragment searchFragment2 = this.fragment;
                int i2 = SearchFragment.INITIAL_POSITION;
                // The query is read at click time, so the results screen gets whatever the
                // fragment holds when the view is clicked.
                String query = searchFragment2.query;
                NavController controller2 = NavHostFragment.findNavController(searchFragment2);
                Bundle bundle = new Bundle();
                bundle.putString("type", "users");
                bundle.putString("query", query);
                // Uses the same navigation action as the boxes branch; the "type" string is the
                // only thing that tells the two requests apart.
                controller2.navigate(R.id.action_searchFragment_to_searchResultsFragment, bundle, null);
                return;
            default:
                SearchFragment searchFragment3 = this.fragment;
                int i3 = SearchFragment.INITIAL_POSITION;
                String query2 = searchFragment3.query;
                NavController controller3 = NavHostFragment.findNavController(searchFragment3);
                Bundle bundle2 = new Bundle();
                bundle2.putString("type", "boxes");
                bundle2.putString("query", query2);
                controller3.navigate(R.id.action_searchFragment_to_searchResultsFragment, bundle2, null);
                return;
        }
    }
}
