/*
 * Click listener for NotificationsFragment whose action is fixed by the mode given at
 * construction: mode 0 opens the follow requests destination through the fragment's NavController,
 * and any other value goes back up the navigation stack.
 */
package app.profile.listeners;

import android.os.Bundle;
import android.view.View;

import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.callefen.android.R;
import com.callefen.android.profile.NotificationsFragment;

import kotlin.jvm.internal.Intrinsics;

public final class NotificationsNavClickListener implements View.OnClickListener {
    public final NotificationsFragment fragment;
    /**
     * 0 navigates forward to the follow requests screen; every other value calls navigateUp.
     */
    public final int mode;

    public NotificationsNavClickListener(NotificationsFragment notificationsFragment, int mode) {
        this.mode = mode;
        this.fragment = notificationsFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        NotificationsFragment notificationsFragment = this.fragment;
        switch (mode) {
            case 0: {
                int initialValue = NotificationsFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(notificationsFragment, "this$0");
                NavController navController = NavHostFragment.findNavController(notificationsFragment);
                Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                // The action id must be reachable from the current destination in the navigation
                // graph, or navigate throws. The empty Bundle passes no arguments, and null
                // applies no NavOptions.
                navController.navigate(R.id.action_notificationsFragment_to_followRequestsFragment, new Bundle(), null);
                return;
            }
            default: {
                int initialValue = NotificationsFragment.INITIAL_VALUE;
                Intrinsics.checkNotNullParameter(notificationsFragment, "this$0");
                NavController navController = NavHostFragment.findNavController(notificationsFragment);
                Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                navController.navigateUp();
                return;
            }
        }
    }
}
