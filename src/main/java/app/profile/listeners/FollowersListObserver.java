/*
 * Feeds lists of users from a LiveData into FollowersFragment, in one of two modes fixed at
 * construction. Mode 0 treats each list as a full refresh: it stops the refresh spinner, resets
 * the fragment's paging fields, replaces followers and shows the footer only when the result is
 * empty. Any other mode treats each list as a further page and appends it to followers. Both modes
 * require the fragment's binding to be set; otherwise checkNotNull throws NullPointerException.
 */
package app.profile.listeners;

import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.models.User;
import com.callefen.android.profile.FollowersFragment;

import java.util.ArrayList;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.ListRefreshBinding;

public final class FollowersListObserver implements Observer<ArrayList<User>> {
    public final int mode;
    public final FollowersFragment fragment;

    public FollowersListObserver(FollowersFragment followersFragment, int mode) {
        this.mode = mode;
        this.fragment = followersFragment;
    }

    @Override
    public final void onChanged(ArrayList<User> arrayList) {
        boolean condition = false;
        int mode = this.mode;
        ArrayList<User> list = arrayList;
        FollowersFragment followersFragment = this.fragment;
        switch (mode) {
            case 0: {
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                AppLogger.Companion logger = AppLogger.Companion;
                int size = list.size();
                logger.log("FollowersList size: " + size);
                ListRefreshBinding binding = followersFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.refreshLayout.setRefreshing(false);
                // Each refresh resets isLoading to true and lastItemCount to 0, whatever values
                // the previous pages left.
                followersFragment.isLoading = true;
                followersFragment.lastItemCount = 0;
                followersFragment.followers.clear();
                followersFragment.followers.addAll(list);
                RecyclerView.Adapter adapter = followersFragment.adapter;
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                // Visibility 0 is View.VISIBLE and 8 is View.GONE, so the footer appears only for
                // an empty list, e.g. 0 users, and is hidden for 1 or more.
                if (followersFragment.followers.size() == 0) {
                    condition = true;
                }
                if (condition) {
                    ListRefreshBinding footerBinding = followersFragment.binding;
                    Intrinsics.checkNotNull(footerBinding);
                    footerBinding.footerLayout.setVisibility(0);
                    return;
                }
                ListRefreshBinding footerBinding = followersFragment.binding;
                Intrinsics.checkNotNull(footerBinding);
                footerBinding.footerLayout.setVisibility(8);
                return;
            }
            default: {
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                ListRefreshBinding binding = followersFragment.binding;
                Intrinsics.checkNotNull(binding);
                binding.refreshLayout.setRefreshing(false);
                // An empty page changes nothing apart from stopping the spinner.
                if (list.size() != 0) {
                    condition = true;
                }
                if (condition) {
                    // Captured before addAll, so it is the start index of the new rows: 20
                    // existing users plus a page of 10 reports 10 items inserted starting at 20.
                    int size = followersFragment.followers.size();
                    followersFragment.followers.addAll(list);
                    RecyclerView.Adapter adapter = followersFragment.adapter;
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
