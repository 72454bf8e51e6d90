/*
 * Handles the home screen's buttons, choosing behaviour by a kind code given at construction and
 * reading shared state (auth, user, binding context) from the owning fragment at click time. Kind
 * 0 shows a help dialog whose layout depends on whether the signed-in user is anonymous. Kinds 1
 * to 3 first check connectivity, show a long toast when offline, and otherwise navigate to search,
 * login or box creation. Kind 4 and every other value open the current user's profile, which
 * requires the fragment's user to be loaded.
 */
package app.boxes;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.home.HomeFragment;
import com.callefen.android.models.User;

import java.io.Serializable;

import app.backend.AppUtils;
import app.box.listeners.FragmentDialogListener;
import app.deeplink.FragmentDialogClickListener;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import kotlin.jvm.internal.Intrinsics;
import com.google.firebase.auth.FirebaseUser;

public final class HomeClickListener implements View.OnClickListener {
    /**
     * 0 to 3 each have a branch; 4 and any other value share the profile branch.
     */
    public final int kind;
    public final HomeFragment owner;

    public HomeClickListener(HomeFragment owner, int kind) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                {
                    HomeFragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    // Late-initialised; an unset auth throws rather than skipping the dialog.
                    FirebaseAuth auth = start.auth;
                    if (auth == null) {
                        Intrinsics.throwUninitializedPropertyAccessException("auth");
                        throw null;
                    }
                    FirebaseUser currentUser = auth.getCurrentUser();
                    // With no current user the click does nothing.
                    if (currentUser != null) {
                        if (currentUser.isAnonymous()) {
                            // Inflated without a parent because the dialog hosts the view.
                            View inflate = LayoutInflater.from(start.getContext()).inflate(R.layout.dialog_guest_help, null);
                            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(start.requireContext());
                            alertBuilder.setView(inflate);
                            alertBuilder.setPositiveButton(R.string.label_ok, FragmentDialogClickListener.home);
                            alertBuilder.create().show();
                        } else if (start.user != null) {
                            View inflate = LayoutInflater.from(start.getContext()).inflate(R.layout.dialog_user_help, null);
                            TextView label = (TextView) inflate.findViewById(R.id.user_label_1);
                            Resources resources = start.getResources();
                            Object[] formatArgs = new Object[1];
                            User user = start.user;
                            // The username is the single format argument of the welcome string,
                            // e.g. a username "sam" fills its placeholder with "sam".
                            formatArgs[0] = user != null ? user.getLc_username() : null;
                            label.setText(resources.getString(R.string.welcome_user_label, formatArgs));
                            MaterialAlertDialogBuilder alertBuilder = new MaterialAlertDialogBuilder(start.requireContext());
                            alertBuilder.setView(inflate);
                            alertBuilder.setPositiveButton(R.string.label_ok, FragmentDialogListener.HOME);
                            alertBuilder.create().show();
                        }
                    }
                    break;
                }
            case 1:
                {
                    Fragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    AppUtils instance = AppUtils.INSTANCE;
                    FragmentActivity activity = start.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    // Offline clicks stop here, so no navigation is attempted without a network.
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        // Duration 1 is Toast.LENGTH_LONG.
                        Toast.makeText(start.requireActivity(), R.string.no_internet, 1).show();
                        return;
                    }
                    NavController navController = NavHostFragment.findNavController(start);
                    Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                    // No arguments or navigation options are passed; the destination uses its
                    // defaults.
                    navController.navigate(R.id.action_homeFragment_to_searchFragment, null, null);
                    break;
                }
            case 2:
                {
                    Fragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    AppUtils instance = AppUtils.INSTANCE;
                    FragmentActivity activity = start.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(start.requireActivity(), R.string.no_internet, 1).show();
                        return;
                    }
                    NavController navController = NavHostFragment.findNavController(start);
                    Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                    // A global action, reachable from any destination in the graph, unlike the
                    // home-specific actions of cases 1 and 3.
                    navController.navigate(R.id.action_global_login_navigation, null, null);
                    break;
                }
            case 3:
                {
                    Fragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    AppUtils instance = AppUtils.INSTANCE;
                    FragmentActivity activity = start.requireActivity();
                    Intrinsics.checkNotNullExpressionValue(activity, "requireActivity()");
                    if (!AppUtils.isNetworkAvailable(activity)) {
                        Toast.makeText(start.requireActivity(), R.string.no_internet, 1).show();
                        return;
                    }
                    NavController navController = NavHostFragment.findNavController(start);
                    Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                    navController.navigate(R.id.action_homeFragment_to_createBoxFragment, null, null);
                    break;
                }
            case 4:
                {
                    HomeFragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    User user3 = start.user;
                    // Throws a NullPointerException if the profile is not loaded, unlike case 0
                    // which just skips.
                    Intrinsics.checkNotNull(user3);
                    NavController navController = NavHostFragment.findNavController(start);
                    Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                    Bundle args = new Bundle();
                    // Chooses the bundle encoding from User's class, not the instance: Parcelable
                    // first, then Serializable, otherwise UnsupportedOperationException, so every
                    // click takes the same branch.
                    if (Parcelable.class.isAssignableFrom(User.class)) {
                        args.putParcelable("profile", (Parcelable) (Object) user3);
                    } else {
                        if (!Serializable.class.isAssignableFrom(User.class)) {
                            throw new UnsupportedOperationException(Intrinsics.stringPlus(User.class.getName(),
                                    " must implement Parcelable or Serializable or must be an Enum."));
                        }
                        args.putSerializable("profile", user3);
                    }
                    // The user travels under the key "profile" with the global user navigation
                    // action.
                    navController.navigate(R.id.action_global_user_navigation, args, null);
                    break;
                }
            // Any kind other than 0 to 4 lands here and behaves exactly as kind 4, opening the
            // same profile with the same checks.
            default:
                {
                    HomeFragment start = this.owner;
                    int index = HomeFragment.START_INDEX;
                    Intrinsics.checkNotNullParameter(start, "this$0");
                    User user2 = start.user;
                    Intrinsics.checkNotNull(user2);
                    NavController navController = NavHostFragment.findNavController(start);
                    Intrinsics.checkNotNullExpressionValue(navController, "NavHostFragment.findNavController(this)");
                    Bundle args = new Bundle();
                    if (Parcelable.class.isAssignableFrom(User.class)) {
                        args.putParcelable("profile", (Parcelable) (Object) user2);
                    } else {
                        if (!Serializable.class.isAssignableFrom(User.class)) {
                            throw new UnsupportedOperationException(Intrinsics.stringPlus(User.class.getName(),
                                    " must implement Parcelable or Serializable or must be an Enum."));
                        }
                        args.putSerializable("profile", user2);
                    }
                    navController.navigate(R.id.action_global_user_navigation, args, null);
                    break;
                }
        }
    }
}
