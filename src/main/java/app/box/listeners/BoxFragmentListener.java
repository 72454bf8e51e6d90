/*
 * Handles two user actions on the box screen. A swipe-to-refresh reloads whichever request list
 * the toolbar toggle has selected, and a toolbar menu click opens the box's settings screen. Both
 * methods read state held on the BoxFragment passed in: its view binding, current user, view model
 * and box. So they must run only while that fragment has its view, and for the menu click only
 * when its box is non-null.
 */
package app.box.listeners;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseUser;
import com.callefen.android.R;
import com.callefen.android.box.BoxFragment;
import com.callefen.android.box.BoxViewModel;
import com.callefen.android.models.Box;

import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;
import ui.binding.ActivityMainBinding;

import java.io.Serializable;

public final class BoxFragmentListener implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener {

        /**
         * The screen whose binding, view model, user and box both callbacks read; the constructor
         * sets it once.
         */
        public final BoxFragment fragment;

        @Override
        public void onRefresh() {
            BoxFragment fragment = this.fragment;
            int defaultValue = BoxFragment.DEFAULT_VALUE;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            AppLogger.LogSink logger = AppLogger.INSTANCE;
            logger.log("Block: refresh called");
            ActivityMainBinding binding = fragment.binding;
            Intrinsics.checkNotNull(binding);
            binding.countText.setVisibility(View.GONE);
            // Copies the latest request count into the starting count, so the two values match
            // again after a refresh; for example, a newRequestCount of 12 makes
            // initialRequestCount 12.
            fragment.getBoxViewModel().initialRequestCount.setValue(fragment.getBoxViewModel().newRequestCount.getValue());
            ActivityMainBinding binding1 = fragment.binding;
            Intrinsics.checkNotNull(binding1);
            // The toggle decides which list reloads: the new button loads new requests and the hot
            // button loads hot requests. Any other state reloads nothing, including no checked
            // button, for which the toggle group returns View.NO_ID.
            int checkedButtonId = binding1.toggleGroup.getCheckedButtonId();
            String userId = null;
            if (checkedButtonId == R.id.new_button) {
                logger.log("Block: Calling loadrequests");
                BoxViewModel boxViewModel = fragment.getBoxViewModel();
                FragmentActivity activity = fragment.requireActivity();
                Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                FirebaseUser currentUser = fragment.currentUser;
                if (currentUser != null) {
                    userId = currentUser.getUid();
                }

                // With no signed-in user, userId stays null and checkNotNull throws a
                // NullPointerException, so no load starts with a null id.
                Intrinsics.checkNotNull(userId);
                boxViewModel.loadNewRequests(activity, userId);
            } else {
                ActivityMainBinding binding2 = fragment.binding;
                Intrinsics.checkNotNull(binding2);
                if (binding2.toggleGroup.getCheckedButtonId() == R.id.hot_button) {
                    logger.log("Block: Calling loadhostrequests");
                    BoxViewModel boxViewModel = fragment.getBoxViewModel();
                    FragmentActivity activity = fragment.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    FirebaseUser currentUser = fragment.currentUser;
                    if (currentUser != null) {
                        userId = currentUser.getUid();
                    }

                    Intrinsics.checkNotNull(userId);
                    boxViewModel.loadHotRequests(activity, userId);
                }
            }
        }

        @Override
        public boolean onMenuItemClick(MenuItem item) {
            BoxFragment fragment = this.fragment;
            int defaultValue = BoxFragment.DEFAULT_VALUE;
            Intrinsics.checkNotNullParameter(fragment, "this$0");
            Box box = fragment.box;
            // The box must already be set on the fragment; a null box throws here before any
            // navigation.
            Intrinsics.checkNotNull(box);
            Intrinsics.checkNotNullParameter(box, "box");
            Intrinsics.checkNotNullParameter(box, "box");
            Intrinsics.checkParameterIsNotNull(fragment, "$this$findNavController");
            NavController controller = NavHostFragment.findNavController(fragment);
            Intrinsics.checkExpressionValueIsNotNull(controller, "NavHostFragment.findNavController(this)");
            Bundle bundle = new Bundle();
            // The box goes into the bundle under the key box, as a Parcelable if Box implements
            // it, else as a Serializable. A Box that is neither throws
            // UnsupportedOperationException, so navigation never starts.
            if (Parcelable.class.isAssignableFrom(Box.class)) {
                bundle.putParcelable("box", (Parcelable) (Object) box);
            } else if (Serializable.class.isAssignableFrom(Box.class)) {
                bundle.putSerializable("box", box);
            } else {
                throw new UnsupportedOperationException(Intrinsics.stringPlus(Box.class.getName(), " must implement Parcelable or Serializable or must be an Enum."));
            }

            // The clicked item is never examined, so every toolbar menu item leads here; returning
            // true reports the click as handled.
            controller.navigate(R.id.action_boxFragment_to_boxSettingsFragment, bundle, null);
            return true;
        }

        /**
         * The int argument is not stored.
         */
        public BoxFragmentListener(BoxFragment fragment, int unused) {
            this.fragment = fragment;
        }
    }
