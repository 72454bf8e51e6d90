/*
 * Reacts to search LiveData updates for a SearchFragment, and type picks the job: type 1 takes the
 * user result list, other nonzero types take the box result list, and type 0 shows views based on
 * counts. The list branches store the full list size in lastUserPosition or lastBoxPosition, hide
 * the progress bar, keep at most four items for the preview adapter, and add that size to the view
 * model's resultCount. The type 0 branch ignores the value it receives and decides visibility from
 * the two stored sizes, so it can only reflect what the list branches have already written.
 */
package app.search;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.models.Box;
import com.callefen.android.models.User;
import com.callefen.android.search.SearchFragment;

import java.util.ArrayList;

import ui.binding.HomeBinding;
import logging.AppLogger;

public final class SearchCountObserver implements Observer {
    /**
     * 0 selects the visibility branch, 1 the user list branch, and any other value the box list
     * branch.
     */
    public final int type;
    public final SearchFragment fragment;

    public SearchCountObserver(SearchFragment searchFragment, int i) {
        this.type = i;
        this.fragment = searchFragment;
    }

    @Override // androidx.lifecycle.Observer
    public final void onChanged(Object value) {
        int i = 0;
        switch (this.type) {
            case 0:
                Integer count = (Integer) value;
                SearchFragment searchFragment = this.fragment;
                int i2 = SearchFragment.INITIAL_POSITION;
                int total = searchFragment.lastUserPosition + searchFragment.lastBoxPosition;
                // With no users and no boxes, row3 is made visible unless the fragment is still in
                // its initial state; no other view is touched.
                if (searchFragment.lastUserPosition == 0 && searchFragment.lastBoxPosition == 0) {
                    if (!searchFragment.isInitialState) {
                        HomeBinding binding = searchFragment.binding;
                        binding.row3.setVisibility(0);
                        return;
                    }
                    return;
                } else if (total <= 0) {
                    return;
                } else {
                    // Users and boxes are handled separately: a zero count shows row4, a positive
                    // one shows panelLayout, and more than four also shows titleText2, so 7 users
                    // give panelLayout plus titleText2.
                    if (searchFragment.lastUserPosition == 0) {
                        HomeBinding binding2 = searchFragment.binding;
                        binding2.row4.setVisibility(0);
                    } else if (searchFragment.lastUserPosition > 0) {
                        HomeBinding binding3 = searchFragment.binding;
                        binding3.panelLayout.setVisibility(0);
                        if (searchFragment.lastUserPosition > 4) {
                            HomeBinding binding4 = searchFragment.binding;
                            binding4.titleText2.setVisibility(0);
                        }
                    }
                    // Same rule for boxes, using row2, headerLayout and titleText.
                    if (searchFragment.lastBoxPosition == 0) {
                        HomeBinding binding5 = searchFragment.binding;
                        binding5.row2.setVisibility(0);
                        return;
                    } else if (searchFragment.lastBoxPosition > 0) {
                        HomeBinding binding6 = searchFragment.binding;
                        binding6.headerLayout.setVisibility(0);
                        if (searchFragment.lastBoxPosition > 4) {
                            HomeBinding binding7 = searchFragment.binding;
                            binding7.titleText.setVisibility(0);
                            return;
                        }
                        return;
                    } else {
                        return;
                    }
                }
            case 1:
                SearchFragment searchFragment2 = this.fragment;
                ArrayList it = (ArrayList) value;
                int i3 = SearchFragment.INITIAL_POSITION;
                // The stored size is the full result count, not the four kept below, which lets
                // the visibility branch compare it against four.
                searchFragment2.lastUserPosition = it.size();
                AppLogger.INSTANCE.log("usersFound: " + searchFragment2.lastUserPosition);
                HomeBinding binding8 = searchFragment2.binding;
                binding8.progressBar.setVisibility(8);
                searchFragment2.users.clear();
                // Five or more results are cut to the first four, so 7 users leave 4 in users
                // while lastUserPosition stays 7; fewer than five are copied whole.
                if (it.size() >= 5) {
                    // Only the first four results are previewed
                    for (Object obj : it) {
                        i++;
                        User user = (User) obj;
                        searchFragment2.users.add(user);
                        if (i == 4) {
                            break;
                        }
                    }
                } else {
                    searchFragment2.users.addAll(it);
                }
                RecyclerView.Adapter adapter = searchFragment2.userAdapter;
                // When no adapter exists yet, only the backing list changes.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // resultCount accumulates: each user update and each box update adds its full size
                // to the current value, so 7 users and then 3 boxes raise it by 10.
                Object currentCount = searchFragment2.getViewModel().resultCount.getValue();
                int intValue = ((Number) currentCount).intValue();
                searchFragment2.getViewModel().resultCount.setValue(intValue + searchFragment2.lastUserPosition);
                return;
            default:
                SearchFragment searchFragment3 = this.fragment;
                ArrayList it2 = (ArrayList) value;
                int i4 = SearchFragment.INITIAL_POSITION;
                // Mirrors the user branch for boxes: full size into lastBoxPosition, at most four
                // boxes kept for the preview, and full size added to resultCount.
                searchFragment3.lastBoxPosition = it2.size();
                AppLogger.INSTANCE.log("boxesFound: " + searchFragment3.lastBoxPosition);
                HomeBinding binding9 = searchFragment3.binding;
                binding9.progressBar.setVisibility(8);
                searchFragment3.boxes.clear();
                if (it2.size() >= 5) {
                    // Only the first four results are previewed
                    for (Object obj2 : it2) {
                        i++;
                        Box box = (Box) obj2;
                        searchFragment3.boxes.add(box);
                        if (i == 4) {
                            break;
                        }
                    }
                } else {
                    searchFragment3.boxes.addAll(it2);
                }
                RecyclerView.Adapter adapter2 = searchFragment3.boxAdapter;
                if (adapter2 != null) {
                    adapter2.notifyDataSetChanged();
                }
                Object currentCount2 = searchFragment3.getViewModel().resultCount.getValue();
                int intValue2 = ((Number) currentCount2).intValue();
                searchFragment3.getViewModel().resultCount.setValue(intValue2 + searchFragment3.lastBoxPosition);
                return;
        }
    }
}
