/*
 * Click handler for one row of the follow list. It is built with the row's view holder, the owning
 * adapter, the row's user and adapter position, and an index choosing which of the row's four
 * buttons it serves. Each branch checks connectivity with the clicked button's context. When
 * online it passes the user's id and position to the adapter's listener and makes that button
 * unclickable; when offline it only shows a no-internet toast and leaves the button clickable.
 * Index 0 calls onUnblockClicked, 1 and 2 call onUnfollowClicked, and any other value calls
 * onFollowClicked.
 */
package app.profile.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.backend.AppUtils;
import com.callefen.android.R;
import com.callefen.android.models.User;
import kotlin.jvm.internal.Intrinsics;

public final class FollowButtonClickListener implements View.OnClickListener {
    public final int caseIndex;
    /**
     * Supplies the buttons whose context is used and whose clickability is changed.
     */
    public final FollowListAdapter.FollowViewHolder holder;
    public final FollowListAdapter owner;
    public final User user;
    /**
     * Adapter position captured when the listener was made; it is forwarded unchanged, so it
     * reflects the row's place at that moment.
     */
    public final int position;

    public FollowButtonClickListener(FollowListAdapter.FollowViewHolder followViewHolder, FollowListAdapter followListAdapter, User user, int i, int i2) {
        // The fourth constructor argument is the position and the fifth the branch index; swapping
        // them routes the click to the wrong branch and row.
        this.caseIndex = i2;
        this.holder = followViewHolder;
        this.owner = followListAdapter;
        this.user = user;
        this.position = i;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                FollowListAdapter.FollowViewHolder holder = this.holder;
                FollowListAdapter owner = this.owner;
                User user = this.user;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                AppUtils appUtils = AppUtils.INSTANCE;
                // The button's own context serves for both the network check and the toast, so no
                // fragment or activity reference is needed.
                Context context = holder.followButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.followBtn.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    FollowListAdapter.FollowListener followListener = owner.listener;
                    String id = user.getId();
                    // A user without an id stops the click with an exception before the listener
                    // is called.
                    Intrinsics.checkNotNull(id);
                    followListener.onUnblockClicked(id, position);
                    // The button is disabled only after the callback is issued, so repeated taps
                    // cannot send the request twice. Nothing in this class makes it clickable
                    // again.
                    holder.followButton.setClickable(false);
                    return;
                }
                Toast.makeText(holder.followButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            case 1: {
                FollowListAdapter.FollowViewHolder holder = this.holder;
                FollowListAdapter owner = this.owner;
                User user = this.user;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                AppUtils appUtils = AppUtils.INSTANCE;
                Context context = holder.followingButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.followingBtn.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    FollowListAdapter.FollowListener followListener = owner.listener;
                    String id = user.getId();
                    Intrinsics.checkNotNull(id);
                    // The following button sends an unfollow request for this row.
                    followListener.onUnfollowClicked(id, position);
                    holder.followingButton.setClickable(false);
                    return;
                }
                Toast.makeText(holder.followingButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            case 2: {
                FollowListAdapter.FollowViewHolder holder = this.holder;
                FollowListAdapter owner = this.owner;
                User user = this.user;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                AppUtils appUtils = AppUtils.INSTANCE;
                Context context = holder.pendingButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.pendingBtn.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    FollowListAdapter.FollowListener followListener = owner.listener;
                    String id = user.getId();
                    Intrinsics.checkNotNull(id);
                    // The pending button takes the same path as the following button, calling
                    // onUnfollowClicked.
                    followListener.onUnfollowClicked(id, position);
                    holder.pendingButton.setClickable(false);
                    return;
                }
                Toast.makeText(holder.pendingButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                FollowListAdapter.FollowViewHolder holder = this.holder;
                FollowListAdapter owner = this.owner;
                User user = this.user;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                AppUtils appUtils = AppUtils.INSTANCE;
                Context context = holder.unblockButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.unblockBtn.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    FollowListAdapter.FollowListener followListener = owner.listener;
                    String id = user.getId();
                    Intrinsics.checkNotNull(id);
                    // The unblock button's branch calls onFollowClicked.
                    followListener.onFollowClicked(id, position);
                    holder.unblockButton.setClickable(false);
                    return;
                }
                Toast.makeText(holder.unblockButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
