/*
 * Handles pull-to-refresh and toolbar menu clicks for the home screen of the HomeFragment it
 * holds. A refresh empties the fragment's box list, then asks the box view model to reload boxes
 * for the current uid when the user is signed in and not anonymous, and otherwise stops the
 * spinner at once. A menu click acts only on the settings item: with no network it shows a long
 * toast, and with a network it navigates to guest settings. Both methods read the fragment's auth,
 * binding and boxes, so the fragment must have set them up before either callback fires.
 */
package app.boxes;

import android.content.Context;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.navigation.NavController;
import androidx.navigation.fragment.NavHostFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.auth.FirebaseAuth;
import com.callefen.android.R;
import com.callefen.android.home.HomeFragment;

import ui.binding.ContentDetailBinding;
import app.callbacks.NavigationUtils;
import com.google.firebase.auth.FirebaseUser;
import app.backend.AppUtils;
import kotlin.jvm.internal.Intrinsics;

public final class HomeActionListener implements SwipeRefreshLayout.OnRefreshListener, Toolbar.OnMenuItemClickListener {

    public final HomeFragment home;

    /**
     * The int argument is not stored; only the fragment is kept.
     */
    public HomeActionListener(HomeFragment home, int i) {
        this.home = home;
    }

    @Override
    public void onRefresh() {
        HomeFragment homeFragment = this.home;
        int i = HomeFragment.START_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        // The list is emptied on every refresh, including the guest and signed-out paths that
        // start no load.
        homeFragment.boxes.clear();
        FirebaseAuth firebaseAuth = homeFragment.auth;
        // auth is set later than construction; reading it before it is set throws here instead of
        // refreshing.
        if (firebaseAuth == null) {
            Intrinsics.throwUninitializedPropertyAccessException("auth");
            throw null;
        }
        FirebaseUser user = firebaseAuth.getCurrentUser();
        if (user != null) {
            // A guest starts no load, and the spinner is stopped at once.
            if (user.isAnonymous()) {
                ContentDetailBinding contentDetailBinding = homeFragment.binding;
                Intrinsics.checkNotNull(contentDetailBinding);
                contentDetailBinding.refreshLayout.setRefreshing(false);
                return;
            }
            BoxListViewModel boxViewModel = homeFragment.getBoxViewModel();
            String R = user.getUid();
            Intrinsics.checkNotNullExpressionValue(R, "it.uid");
            Context requireContext = homeFragment.requireContext();
            Intrinsics.checkNotNullExpressionValue(requireContext, "requireContext()");
            // This branch leaves the spinner running; HomeStateObserver's box-list branch calls
            // setRefreshing(false) on each list update.
            boxViewModel.loadBoxes(R, requireContext);
        } else {
            // With no signed-in user there is nothing to load, so the spinner is stopped here.
            ContentDetailBinding contentDetailBinding = homeFragment.binding;
            Intrinsics.checkNotNull(contentDetailBinding);
            contentDetailBinding.refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public boolean onMenuItemClick(MenuItem it) {
        HomeFragment homeFragment = this.home;
        int i = HomeFragment.START_INDEX;
        Intrinsics.checkNotNullParameter(homeFragment, "this$0");
        if (it.getItemId() == R.id.action_settings) {
            AppUtils appUtils = AppUtils.INSTANCE;
            FragmentActivity requireActivity = homeFragment.requireActivity();
            Intrinsics.checkNotNullExpressionValue(requireActivity, "requireActivity()");
            // The network check runs before navigation; toast duration 1 is Toast.LENGTH_LONG.
            if (!AppUtils.isNetworkAvailable(requireActivity)) {
                Toast.makeText(homeFragment.requireActivity(), R.string.no_internet, 1).show();
            } else {
                Intrinsics.checkNotNullParameter(homeFragment, "$this$findNavController");
                NavController u10 = NavHostFragment.findNavController(homeFragment);
                Intrinsics.checkNotNullExpressionValue(u10, "NavHostFragment.findNavController(this)");
                NavigationUtils.navigateTo(u10, R.id.action_homeFragment_to_guestSettingsFragment, null);
            }
        }
        // Returns true for every item, so unmatched items are also reported as handled.
        return true;
    }
}
