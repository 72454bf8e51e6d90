/*
 * Dialog button handler shared by the followers and following screens; which constructor was used
 * decides the branch. Either branch dismisses the dialog and asks the screen's adapter to rebind
 * the item at the stored position, skipping that call when the adapter is null. The which argument
 * is ignored, so any button wired to this does the same.
 */
package app.profile.listeners;

import android.content.DialogInterface;

import androidx.recyclerview.widget.RecyclerView;

import com.callefen.android.profile.FollowersFragment;
import com.callefen.android.profile.FollowingFragment;
import kotlin.jvm.internal.Intrinsics;

public final class UnfollowDialogListener
        implements DialogInterface.OnClickListener {
    public final int caseIndex;
    /**
     * Typed as Object so both fragment kinds fit; the cast in onClick relies on caseIndex having
     * been set by the matching constructor.
     */
    public final Object fragment;
    public final int position;

    public UnfollowDialogListener(FollowersFragment followersFragment, int position) {
        this.caseIndex = 0;
        this.fragment = followersFragment;
        this.position = position;
    }

    public UnfollowDialogListener(FollowingFragment followingFragment, int position) {
        this.caseIndex = 1;
        this.fragment = followingFragment;
        this.position = position;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        switch (caseIndex) {
            case 0: {
                FollowersFragment followersFragment = (FollowersFragment) this.fragment;
                int position = this.position;
                int initialValue = FollowersFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followersFragment, "this$0");
                // Here the dialog is dismissed before the adapter is checked, so it closes even
                // when the early return is taken.
                dialogInterface.dismiss();
                RecyclerView.Adapter adapter = followersFragment.adapter;
                if (adapter == null) return;
                adapter.notifyItemChanged(position);
                return;
            }
            default: {
                FollowingFragment followingFragment = (FollowingFragment) this.fragment;
                int position = this.position;
                int initialValue = FollowingFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(followingFragment, "this$0");
                RecyclerView.Adapter adapter = followingFragment.adapter;
                if (adapter != null) {
                    adapter.notifyItemChanged(position);
                }
                // In this branch the adapter is notified first and the dialog dismissed
                // afterwards; a null adapter still reaches the dismiss.
                dialogInterface.dismiss();
            }
        }
    }
}
