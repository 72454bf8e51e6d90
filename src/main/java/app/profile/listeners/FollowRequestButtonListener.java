/*
 * Click handler for the accept and reject buttons of one follow-request row. The index given at
 * construction picks the button: 0 is accept, any other value is reject. Either branch checks
 * connectivity using that button's context. When online it reports the row position and the
 * decision to the adapter's listener; offline it shows a no-internet toast instead.
 */
package app.profile.listeners;

import android.content.Context;
import android.view.View;
import android.widget.Toast;

import app.backend.AppUtils;
import com.callefen.android.R;
import kotlin.jvm.internal.Intrinsics;

public final class FollowRequestButtonListener
        implements View.OnClickListener {
    public final int caseIndex;
    public final FollowRequestAdapter.FollowRequestViewHolder holder;
    public final FollowRequestAdapter owner;
    /**
     * Row position captured at construction and passed on unchanged.
     */
    public final int position;

    /**
     * Position comes third and the branch index fourth.
     */
    public FollowRequestButtonListener(FollowRequestAdapter.FollowRequestViewHolder followRequestViewHolder, FollowRequestAdapter followRequestAdapter, int position, int i) {
        this.caseIndex = i;
        this.holder = followRequestViewHolder;
        this.owner = followRequestAdapter;
        this.position = position;
    }

    @Override
    public final void onClick(View view) {
        switch (caseIndex) {
            case 0: {
                FollowRequestAdapter.FollowRequestViewHolder holder = this.holder;
                FollowRequestAdapter owner = this.owner;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                AppUtils appUtils = AppUtils.INSTANCE;
                Context context = holder.acceptButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.acceptButton.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    // true marks acceptance; the reject branch sends false for the same position.
                    // Unlike the follow-list buttons, this button stays clickable after the call.
                    owner.listener.onRequestDecided(position, true);
                    return;
                }
                Toast.makeText(holder.acceptButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
                return;
            }
            default: {
                FollowRequestAdapter.FollowRequestViewHolder holder = this.holder;
                FollowRequestAdapter owner = this.owner;
                int position = this.position;
                Intrinsics.checkNotNullParameter(holder, "$holder");
                Intrinsics.checkNotNullParameter(owner, "this$0");
                AppUtils appUtils = AppUtils.INSTANCE;
                Context context = holder.rejectButton.getContext();
                Intrinsics.checkNotNullExpressionValue(context, "holder.rejectButton.context");
                if (AppUtils.isNetworkAvailable(context)) {
                    owner.listener.onRequestDecided(position, false);
                    return;
                }
                Toast.makeText(holder.rejectButton.getContext(), R.string.no_internet, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
