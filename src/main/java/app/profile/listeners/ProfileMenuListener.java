/*
 * Serves both the profile toolbar menu and the infinite scroll of the profile's box list, with one
 * class implementing both listener interfaces. For menu taps, type 1 handles block, unblock and
 * share, while any other type handles share only. Block and unblock open confirmation dialogs
 * whose positive buttons are ProfileDialogListener types 2 and 3. Share builds a Firebase Dynamic
 * Link, shortens it asynchronously and hands the result to ShareLinkListener. The scroll callback
 * ignores type and uses the fragment's isLoading flag to page boxes in from the Realtime Database.
 */
package app.profile.listeners;

import android.view.MenuItem;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskExecutors;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.dynamiclinks.ktx.FirebaseDynamicLinksKt;
import com.callefen.android.R;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;
import com.callefen.android.profile.UserProfileFragment;

import java.util.ArrayList;

import app.backend.AppUtils;
import app.box.listeners.DialogOptionListener;
import logging.AppLogger;
import kotlin.jvm.internal.Intrinsics;

public final class ProfileMenuListener implements Toolbar.OnMenuItemClickListener, NestedScrollView.OnScrollChangeListener {

    // Selects which menu handling onMenuItemClick runs
    public final int type;
    /**
     * Profile screen that the menu actions and the scroll paging read from, and whose isLoading
     * flag the scroll callback sets.
     */
    public final UserProfileFragment fragment;


    public ProfileMenuListener(UserProfileFragment userProfileFragment, int type) {
        this.type = type;
        this.fragment = userProfileFragment;

    }

    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        // Only type 1 offers block and unblock. Every other type, including 0, only shares the
        // profile.
        switch (this.type) {
            case 1:
                UserProfileFragment userProfileFragment = this.fragment;

                int ignored = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment, "this$0");
                if (menuItem.getItemId() == R.id.action_block_user) {
                    // setCancelable(false) keeps the block dialog open on back press or an outside
                    // tap, so only its two buttons can close it.
                    new AlertDialog.Builder(userProfileFragment.requireActivity())
                            .setTitle(userProfileFragment.getResources().getString(R.string.profile_block_user_title))
                            .setMessage(userProfileFragment.getResources().getString(R.string.profile_block_user_msg))
                            .setPositiveButton(userProfileFragment.getResources().getString(R.string.block_label), new ProfileDialogListener(userProfileFragment, 2)).setCancelable(false)
                            .setNegativeButton(userProfileFragment.getResources().getString(R.string.cancel_label), DialogOptionListener.PROFILE).show();
                } else if (menuItem.getItemId() == R.id.action_unblock_user) {
                    // The positive button runs ProfileDialogListener type 3, which calls
                    // unblockUser with the viewer's and profile's uids.
                    new AlertDialog.Builder(userProfileFragment.requireActivity())
                            .setTitle(userProfileFragment.getResources().getString(R.string.profile_unblock_user_label))
                            .setMessage(userProfileFragment.getResources().getString(R.string.profile_unblock_msg))
                            .setPositiveButton(userProfileFragment.getResources().getString(R.string.profile_unblock_label), new ProfileDialogListener(userProfileFragment, 3))
                            .setNegativeButton(userProfileFragment.getResources().getString(R.string.cancel_label), DialogOptionListener.PROFILE_DISMISS).show();
                } else if (menuItem.getItemId() == R.id.action_share_profile) {
                    // The long link is built synchronously from the fragment by
                    // DynamicLinkConfigurer and logged. It is then passed to the shortening
                    // request below.
                    FirebaseDynamicLinks instance = FirebaseDynamicLinks.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance, "FirebaseDynamicLinks.getInstance()");
                    DynamicLink createLongLink = FirebaseDynamicLinksKt.dynamicLink(instance, new DynamicLinkConfigurer(userProfileFragment));
                    AppLogger.instance.log(Intrinsics.stringPlus("Long dynamic link: ", createLongLink.getUri()));
                    FirebaseDynamicLinks instance2 = FirebaseDynamicLinks.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance2, "FirebaseDynamicLinks.getInstance()");
                    // Shortening is asynchronous and returns a Task, so sharing happens only once
                    // the short link arrives.
                    Task<ShortDynamicLink> createShortLink = FirebaseDynamicLinksKt.shortLinkAsync(instance2, new ShortLinkAsyncConfigurer(createLongLink));
                    // Both callbacks run on the main thread, so ShareLinkListener can work with
                    // the fragment's UI. On failure ProfileErrorLogger receives the exception and
                    // nothing is shared.
                    createShortLink.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ShareLinkListener(userProfileFragment, 0));
                    createShortLink.addOnFailureListener(TaskExecutors.MAIN_THREAD, ProfileErrorLogger.instance);
                }

                // Returns true for every item, including ones not matched above, so the toolbar
                // treats each tap as handled.
                return true;
            // Same share flow as type 1, with ShareLinkListener type 1 (type 0 is the scroll
            // listener below and shares only).
            default:
                UserProfileFragment userProfileFragment2 = this.fragment;
                int ignored2 = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(userProfileFragment2, "this$0");
                if (menuItem.getItemId() == R.id.action_share_profile) {
                    FirebaseDynamicLinks instance3 = FirebaseDynamicLinks.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance3, "FirebaseDynamicLinks.getInstance()");
                    DynamicLink createLongLink2 = FirebaseDynamicLinksKt.dynamicLink(instance3, new DynamicLinkConfigurer(userProfileFragment2));
                    AppLogger.instance.log(Intrinsics.stringPlus("Long dynamic link: ", createLongLink2.getUri()));
                    FirebaseDynamicLinks instance4 = FirebaseDynamicLinks.getInstance();
                    Intrinsics.checkNotNullExpressionValue(instance4, "FirebaseDynamicLinks.getInstance()");
                    Task<ShortDynamicLink> createShortLink2 = FirebaseDynamicLinksKt.shortLinkAsync(instance4, new ShortLinkAsyncConfigurer(createLongLink2));
                    createShortLink2.addOnSuccessListener(TaskExecutors.MAIN_THREAD, new ShareLinkListener(userProfileFragment2, 1));
                    createShortLink2.addOnFailureListener(TaskExecutors.MAIN_THREAD, ProfileErrorLogger.instance);
                }
                return true;
        }
    }

    /**
     * Container scroll listener (type 0): at the bottom of the scroll view, while no page is
     * loading and the last page was not empty, loads the next page of the profile's boxes. The
     * page ends at the last listed box's value, and HostBoxesLoader drops that overlapping box.
     */
    @Override
    public void onScrollChange(NestedScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        UserProfileFragment userProfileFragment = this.fragment;
        // The bottom is reached when scrollY is at least the content height minus the viewport
        // height. For example, a 3000 px child in a 1200 px view starts loading at scrollY 1800. A
        // blocked profile never pages.
        if (scrollY < v.getChildAt(0).getMeasuredHeight() - v.getMeasuredHeight()
                || userProfileFragment.isLoading || userProfileFragment.isBlocked || userProfileFragment.boxes.isEmpty()) {
            return;
        }
        // Set before the query starts, so scroll events that arrive while it runs return early
        // instead of starting duplicate queries.
        userProfileFragment.isLoading = true;
        User user = userProfileFragment.user;
        // The last listed box supplies the cursor, its close time, for the next page.
        Box last = userProfileFragment.boxes.get(userProfileFragment.boxes.size() - 1);
        // Takes the last 11 entries ordered by value at or below that close time. Since the
        // overlapping box is dropped, this yields at most 10 new boxes. Both user and currentUser
        // must be non-null here, as they are dereferenced directly.
        AppUtils.boxListsRef.child(user.getId()).orderByValue().endAt(last.getCloseTimeLong()).limitToLast(11)
                .addListenerForSingleValueEvent(new HostBoxesLoader(userProfileFragment.getProfileViewModel(), new ArrayList<>(), user, userProfileFragment.currentUser.getUid()));
    }
}
