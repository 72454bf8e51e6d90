/*
 * Feeds lists of users from a LiveData into FollowingFragment, with the mode chosen at
 * construction. Mode 0 handles a full refresh: it stops the spinner, sets canLoadMore to true and
 * lastPosition to 0, replaces followingUsers and shows the footer only when the new list is empty.
 * Any other mode appends a further page and tells the adapter where the new rows start. A null
 * binding in either mode makes checkNotNull throw NullPointerException.
 */
package app.profile.listeners;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.models.User;
import com.callefen.android.profile.FollowingFragment;

import java.util.ArrayList;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.ListRefreshBinding;

public final class FollowingListObserver implements Observer<ArrayList<User>> {
    public final FollowingFragment fragment;
    public final int mode;

    public FollowingListObserver(FollowingFragment followingFragment, int mode) {
        this.mode = mode;
        this.fragment = followingFragment;
    }

    @Override
    public final void onChanged(ArrayList<User> arrayList) {
        boolean condition = false;
        int mode = this.mode;
        ArrayList<User> list = arrayList;
        FollowingFragment followingFragment = this.fragment;
        switch (mode) {
            case 0: {
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                AppLogger.Companion.log("Refresh new list fetched");
                ListRefreshBinding binding = followingFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.refreshLayout.setRefreshing(false);
                followingFragment.canLoadMore = true;
                followingFragment.lastPosition = 0;
                followingFragment.followingUsers.clear();
                followingFragment.followingUsers.addAll(list);
                RecyclerView.Adapter adapter = followingFragment.adapter;
                // notifyDataSetChanged is used because the whole list was replaced and the old and
                // new rows are not compared.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Footer visibility 0 is View.VISIBLE and 8 is View.GONE: an empty refresh shows
                // it, and one or more users hide it.
                if (followingFragment.followingUsers.size() == 0) {
                    condition = true;
                }
                if (condition) {
                    ListRefreshBinding footerBinding = followingFragment.binding;
                    Intrinsics.checkNotNull(footerBinding);
                    footerBinding.footerLayout.setVisibility(0);
                    return;
                }
                ListRefreshBinding footerBinding = followingFragment.binding;
                Intrinsics.checkNotNull(footerBinding);
                footerBinding.footerLayout.setVisibility(8);
                return;
            }
            default: {
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                ListRefreshBinding binding = followingFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.refreshLayout.setRefreshing(false);
                // An empty page only stops the spinner; the list and adapter are left alone.
                if (list.size() != 0) {
                    condition = true;
                }
                if (condition) {
                    // Read before addAll, so it is the index of the first new row: with 15 users
                    // and a page of 5, rows 15 to 19 are reported as inserted.
                    int size = followingFragment.followingUsers.size();
                    followingFragment.followingUsers.addAll(list);
                    RecyclerView.Adapter adapter = followingFragment.adapter;
                    if (adapter != null) {
                        adapter.notifyItemRangeInserted(size, list.size());
                        return;
                    }
                    return;
                }
                return;
            }
        }
    }
}
