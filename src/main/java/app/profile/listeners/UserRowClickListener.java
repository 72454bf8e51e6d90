/*
 * Opens a profile when a follow-request row is tapped by passing the row user's id to the
 * adapter's listener. Both index values run the same steps.
 */
package app.profile.listeners;

import android.view.View;

import com.callefen.android.models.User;
import kotlin.jvm.internal.Intrinsics;

public final class UserRowClickListener
        implements View.OnClickListener {
    public final int caseIndex;
    /**
     * Its listener field is read at click time, not at construction, and receives the profile id.
     */
    public final FollowRequestAdapter owner;
    public final User user;

    public UserRowClickListener(FollowRequestAdapter followRequestAdapter, User user, int i) {
        this.caseIndex = i;
        this.owner = followRequestAdapter;
        this.user = user;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                FollowRequestAdapter followRequestAdapter = this.owner;
                User user = this.user;
                Intrinsics.checkNotNullParameter(followRequestAdapter, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                FollowRequestAdapter.OnRequestActionListener onRequestActionListener = followRequestAdapter.listener;
                String id = user.getId();
                // A user without an id makes checkNotNull throw, so onProfileClicked is never
                // called with null.
                Intrinsics.checkNotNull(id);
                onRequestActionListener.onProfileClicked(id);
                return;
            }
            default: {
                FollowRequestAdapter followRequestAdapter = this.owner;
                User user = this.user;
                Intrinsics.checkNotNullParameter(followRequestAdapter, "this$0");
                Intrinsics.checkNotNullParameter(user, "$user");
                FollowRequestAdapter.OnRequestActionListener onRequestActionListener = followRequestAdapter.listener;
                String id = user.getId();
                Intrinsics.checkNotNull(id);
                onRequestActionListener.onProfileClicked(id);
            }
        }
    }
}
