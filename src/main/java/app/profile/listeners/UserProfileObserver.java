/*
 * Routes LiveData updates from a user profile screen into the UserProfileFragment that created the
 * observer. caseIndex is fixed at construction and picks one branch of onChanged, and each branch
 * casts the incoming value to its own type. The branches read and write state kept on the fragment
 * (binding, boxes, boxAdapter, user, box, counts and flags) and call back into its setup and
 * loading methods. The follow-status branch decides which action button is shown and whether boxes
 * are loaded and observed. The box branches keep the boxes list and the adapter notifications in
 * step. Every branch that reads the binding checks it with Intrinsics.checkNotNull first.
 */
package app.profile.listeners;

import android.widget.TextView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.RecyclerView;

import app.backend.AppUtils;
import com.callefen.android.R;
import com.callefen.android.models.Box;
import com.callefen.android.models.User;
import com.callefen.android.profile.ProfileViewModel;
import com.callefen.android.profile.UserProfileFragment;
import ui.binding.UserProfileBinding;

import java.util.ArrayList;

import com.google.firebase.auth.FirebaseUser;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * One class serves as the observer for several fragment values; instances differ only in
 * caseIndex.
 */
public final class UserProfileObserver implements Observer {

    // Selects which of the fragment's observed values this instance handles.
    public final int caseIndex;
    /**
     * The fragment whose fields the branches read and write; each branch casts it to
     * UserProfileFragment again before use.
     */
    public final UserProfileFragment fragment;

    /**
     * Index map: 0 is the opt-in flag, 1 the follow status, 2 the blocked flag, 3 the profile
     * user, 4 the loading flag, 5 the initial boxes, 6 further boxes, 7 the open box, 8 the
     * follower count, and any other index the following count. A value of the wrong type for the
     * chosen index fails its cast with ClassCastException.
     */
    @Override
    public final void onChanged(Object objectResult) {
        // Filled only in the user branch, from the signed-in Firebase user.
        String uid = null;
        switch (this.caseIndex) {
            case 0: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Boolean isOptedIn = (Boolean) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                this$0.isOptedIn = isOptedIn;
                // Runs after the flag is stored. The follow-status branch calls the same method
                // when it wires the notification button.
                this$0.updateNotificationIcon();
                return;
            }
            case 1: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                ProfileViewModel.FollowStatus status = (ProfileViewModel.FollowStatus) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Timber.d("Status is: " + status + ", isuserprivate: " + this$0.isPrivate);
                // Intrinsics.checkNotNull throws NullPointerException on a null binding, so this
                // branch must only run while the fragment's view exists.
                UserProfileBinding binding = this$0.binding;
                Intrinsics.checkNotNull(binding);
                // All six action buttons are first hidden (8 is View.GONE), so at most one chosen
                // below becomes visible (0 is View.VISIBLE). A null or unmapped status leaves them
                // all hidden.
                binding.editProfileButton.setVisibility(8);
                UserProfileBinding binding2 = this$0.binding;
                Intrinsics.checkNotNull(binding2);
                binding2.followButton.setVisibility(8);
                UserProfileBinding binding3 = this$0.binding;
                Intrinsics.checkNotNull(binding3);
                binding3.followingButton.setVisibility(8);
                UserProfileBinding binding4 = this$0.binding;
                Intrinsics.checkNotNull(binding4);
                binding4.requestedButton.setVisibility(8);
                UserProfileBinding binding5 = this$0.binding;
                Intrinsics.checkNotNull(binding5);
                binding5.notificationButton.setVisibility(8);
                UserProfileBinding binding6 = this$0.binding;
                Intrinsics.checkNotNull(binding6);
                binding6.followBackButton.setVisibility(8);
                // A null status maps to -1, and any other status is translated through
                // followStatusMap by ordinal. Each numbered branch sets isFollowing, and any
                // result outside 1 to 6 takes the default and returns with every button hidden.
                switch (status == null ? -1 : UserProfileFragment.ProfileStateSwitchMap.followStatusMap[status.ordinal()]) {
                    // Hides the box list, the open box and the private-account notice, detaches
                    // the fragment from both box LiveData sources and clears the toolbar menu, so
                    // no box content is shown or updated.
                    case 1:
                        this$0.isFollowing = false;
                        UserProfileBinding binding7 = this$0.binding;
                        Intrinsics.checkNotNull(binding7);
                        binding7.openBoxLayout.setVisibility(8);
                        UserProfileBinding binding8 = this$0.binding;
                        Intrinsics.checkNotNull(binding8);
                        binding8.boxesList.setVisibility(8);
                        UserProfileBinding binding9 = this$0.binding;
                        Intrinsics.checkNotNull(binding9);
                        binding9.privateAccountLayout.setVisibility(8);
                        // Removing the fragment's observers and nulling the reference stops
                        // further box updates. The null check makes a second pass through this
                        // branch do nothing.
                        LiveData liveData = this$0.boxesLiveData;
                        if (liveData != null) {
                            liveData.removeObservers(this$0);
                            this$0.boxesLiveData = null;
                        }
                        LiveData liveData2 = this$0.closedBoxesLiveData;
                        if (liveData2 != null) {
                            liveData2.removeObservers(this$0);
                            this$0.closedBoxesLiveData = null;
                        }
                        UserProfileBinding binding10 = this$0.binding;
                        Intrinsics.checkNotNull(binding10);
                        binding10.toolbar.getMenu().clear();
                        break;
                    // Shows the edit-profile button and rebuilds the toolbar from
                    // menu_user_profile with the block and unblock items removed. It then loads
                    // and observes boxes without any privacy check.
                    case 2:
                        this$0.isFollowing = false;
                        UserProfileBinding binding11 = this$0.binding;
                        Intrinsics.checkNotNull(binding11);
                        binding11.toolbar.getMenu().clear();
                        UserProfileBinding binding12 = this$0.binding;
                        Intrinsics.checkNotNull(binding12);
                        binding12.toolbar.getMenu().clear();
                        UserProfileBinding binding13 = this$0.binding;
                        Intrinsics.checkNotNull(binding13);
                        // inflateMenu appends to the current menu, so clearing first keeps
                        // repeated status updates from duplicating items.
                        binding13.toolbar.inflateMenu(R.menu.menu_user_profile);
                        UserProfileBinding binding14 = this$0.binding;
                        Intrinsics.checkNotNull(binding14);
                        binding14.toolbar.getMenu().removeItem(R.id.action_block_user);
                        UserProfileBinding binding15 = this$0.binding;
                        Intrinsics.checkNotNull(binding15);
                        binding15.toolbar.getMenu().removeItem(R.id.action_unblock_user);
                        UserProfileBinding binding16 = this$0.binding;
                        Intrinsics.checkNotNull(binding16);
                        binding16.toolbar.setOnMenuItemClickListener(new ProfileMenuListener(this$0, 2));
                        this$0.loadInitialBoxes();
                        this$0.observeData();
                        UserProfileBinding binding17 = this$0.binding;
                        Intrinsics.checkNotNull(binding17);
                        binding17.editProfileButton.setVisibility(0);
                        UserProfileBinding binding18 = this$0.binding;
                        Intrinsics.checkNotNull(binding18);
                        binding18.editProfileButton.setOnClickListener(new ProfileClickListener(this$0, 4));
                        return;
                    // Marks the profile as followed and loads and observes boxes regardless of
                    // privacy. It also wires the notification button's click handler and shows the
                    // following button.
                    case 3:
                        this$0.isFollowing = true;
                        this$0.setupMenu();
                        this$0.loadInitialBoxes();
                        this$0.observeData();
                        this$0.updateNotificationIcon();
                        UserProfileBinding binding19 = this$0.binding;
                        Intrinsics.checkNotNull(binding19);
                        binding19.notificationButton.setOnClickListener(new ProfileClickListener(this$0, 5));
                        UserProfileBinding binding20 = this$0.binding;
                        Intrinsics.checkNotNull(binding20);
                        binding20.followingButton.setVisibility(0);
                        UserProfileBinding binding21 = this$0.binding;
                        Intrinsics.checkNotNull(binding21);
                        binding21.followingButton.setOnClickListener(new ProfileClickListener(this$0, 6));
                        return;
                    // Shows the follow button. Boxes are loaded only for a public profile, but
                    // observeData runs either way. A private profile has its box views replaced by
                    // the private-account layout and returns. A public one breaks out of the
                    // switch and leaves the list as the box branches set it.
                    case 4:
                        this$0.setupMenu();
                        if (!this$0.isPrivate) {
                            this$0.loadInitialBoxes();
                        }
                        this$0.observeData();
                        this$0.isFollowing = false;
                        UserProfileBinding binding22 = this$0.binding;
                        Intrinsics.checkNotNull(binding22);
                        binding22.followButton.setVisibility(0);
                        UserProfileBinding binding23 = this$0.binding;
                        Intrinsics.checkNotNull(binding23);
                        binding23.followButton.setOnClickListener(new ProfileClickListener(this$0, 7));
                        if (this$0.isPrivate) {
                            UserProfileBinding binding24 = this$0.binding;
                            Intrinsics.checkNotNull(binding24);
                            binding24.openBoxLayout.setVisibility(8);
                            UserProfileBinding binding25 = this$0.binding;
                            Intrinsics.checkNotNull(binding25);
                            binding25.boxesList.setVisibility(8);
                            UserProfileBinding binding26 = this$0.binding;
                            Intrinsics.checkNotNull(binding26);
                            binding26.privateAccountLayout.setVisibility(0);
                            return;
                        }
                        break;
                    // Never loads boxes. The box views stay hidden behind the private-account
                    // layout, and only the requested button is shown, with its own click handler.
                    case 5:
                        this$0.isFollowing = false;
                        this$0.setupMenu();
                        this$0.observeData();
                        UserProfileBinding binding27 = this$0.binding;
                        Intrinsics.checkNotNull(binding27);
                        binding27.openBoxLayout.setVisibility(8);
                        UserProfileBinding binding28 = this$0.binding;
                        Intrinsics.checkNotNull(binding28);
                        binding28.boxesList.setVisibility(8);
                        UserProfileBinding binding29 = this$0.binding;
                        Intrinsics.checkNotNull(binding29);
                        binding29.privateAccountLayout.setVisibility(0);
                        UserProfileBinding binding30 = this$0.binding;
                        Intrinsics.checkNotNull(binding30);
                        binding30.requestedButton.setVisibility(0);
                        UserProfileBinding binding31 = this$0.binding;
                        Intrinsics.checkNotNull(binding31);
                        binding31.requestedButton.setOnClickListener(new ProfileClickListener(this$0, 8));
                        return;
                    // setupMenu and isFollowing run first in every case. The rest is skipped when
                    // the view model's blockedForYou value is TRUE. A null or false value counts
                    // as not blocked, because areEqual compares against Boolean.TRUE. Otherwise it
                    // behaves like the follow branch but shows followBackButton.
                    case 6:
                        this$0.setupMenu();
                        this$0.isFollowing = false;
                        if (!Intrinsics.areEqual(this$0.getProfileViewModel().blockedForYou.getValue(), Boolean.TRUE)) {
                            if (!this$0.isPrivate) {
                                this$0.loadInitialBoxes();
                            }
                            this$0.observeData();
                            UserProfileBinding binding32 = this$0.binding;
                            Intrinsics.checkNotNull(binding32);
                            binding32.followBackButton.setVisibility(0);
                            UserProfileBinding binding33 = this$0.binding;
                            Intrinsics.checkNotNull(binding33);
                            binding33.followBackButton.setOnClickListener(new ProfileClickListener(this$0, 9));
                            if (this$0.isPrivate) {
                                UserProfileBinding binding34 = this$0.binding;
                                Intrinsics.checkNotNull(binding34);
                                binding34.openBoxLayout.setVisibility(8);
                                UserProfileBinding binding35 = this$0.binding;
                                Intrinsics.checkNotNull(binding35);
                                binding35.boxesList.setVisibility(8);
                                UserProfileBinding binding36 = this$0.binding;
                                Intrinsics.checkNotNull(binding36);
                                binding36.privateAccountLayout.setVisibility(0);
                                return;
                            }
                            return;
                        }
                        return;
                    default:
                        return;
                }
                return;
            }
            case 2: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Boolean isBlocked = (Boolean) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Timber.d("IsBlockedForYou: " + isBlocked + ", profile: " + this$0.user);
                // setupMenu runs before the flag is read, for both blocked and unblocked values.
                this$0.setupMenu();
                // Throws on a null value, so this source must emit only true or false.
                Intrinsics.checkNotNullExpressionValue(isBlocked, "isBlocked");
                if (isBlocked.booleanValue()) {
                    UserProfileBinding binding37 = this$0.binding;
                    Intrinsics.checkNotNull(binding37);
                    TextView textView = binding37.blockedUsernameText;
                    User user = this$0.user;
                    // Shows null when no user has been loaded yet. The rest of the blocked path
                    // hides every profile and box layout behind blockedLayout.
                    textView.setText(user == null ? null : user.getUsername());
                    UserProfileBinding binding38 = this$0.binding;
                    Intrinsics.checkNotNull(binding38);
                    binding38.blockedLayout.setVisibility(0);
                    UserProfileBinding binding39 = this$0.binding;
                    Intrinsics.checkNotNull(binding39);
                    binding39.profileInfoLayout.setVisibility(8);
                    UserProfileBinding binding40 = this$0.binding;
                    Intrinsics.checkNotNull(binding40);
                    binding40.profileDetailsLayout.setVisibility(8);
                    UserProfileBinding binding41 = this$0.binding;
                    Intrinsics.checkNotNull(binding41);
                    binding41.openBoxLayout.setVisibility(8);
                    UserProfileBinding binding42 = this$0.binding;
                    Intrinsics.checkNotNull(binding42);
                    binding42.boxesList.setVisibility(8);
                    UserProfileBinding binding43 = this$0.binding;
                    Intrinsics.checkNotNull(binding43);
                    binding43.privateAccountLayout.setVisibility(8);
                    return;
                }
                // When not blocked, this path only hides blockedLayout before updateBioAndWebsite
                // runs.
                UserProfileBinding binding44 = this$0.binding;
                Intrinsics.checkNotNull(binding44);
                binding44.blockedLayout.setVisibility(8);
                this$0.updateBioAndWebsite();
                return;
            }
            case 3: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                User user2 = (User) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // areEqual is null-safe, so a repeated equal user is ignored and triggers no
                // further follow-status check.
                if (!Intrinsics.areEqual(user2, this$0.user)) {
                    this$0.user = user2;
                    if (user2 != null) {
                        // The fragment's uid is copied onto the received user before the UI is
                        // drawn from it.
                        user2.setId(this$0.uid);
                    }
                    User user3 = this$0.user;
                    // A new user value must be non-null here, since checkNotNull throws otherwise.
                    Intrinsics.checkNotNull(user3);
                    this$0.updateUI(user3);
                    ProfileViewModel profileViewModel = this$0.getProfileViewModel();
                    FirebaseUser firebaseUser = this$0.currentUser;
                    if (firebaseUser != null) {
                        uid = firebaseUser.getUid();
                    }
                    // uid stays null when there is no signed-in Firebase user, and checkNotNull
                    // then throws. The fragment's own uid must also be set.
                    Intrinsics.checkNotNull(uid);
                    String str = this$0.uid;
                    Intrinsics.checkNotNull(str);
                    // Asks the view model for the follow status between the signed-in user, passed
                    // first, and the profile being shown.
                    profileViewModel.checkFollowStatus(uid, str);
                    return;
                }
                return;
            }
            case 4: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Boolean isLoading = (Boolean) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // A null value fails here. Otherwise it is unboxed into the fragment's isLoading.
                Intrinsics.checkNotNullExpressionValue(isLoading, "isLoading");
                this$0.isLoading = isLoading.booleanValue();
                return;
            }
            case 5: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                ArrayList<Box> initialBoxes = (ArrayList) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The list must be non-null, because its size is read before any check.
                Timber.d(Intrinsics.stringPlus("Initial boxlist count: ", Integer.valueOf(initialBoxes.size())));
                // An empty result hides the list and clears the local boxes. The empty view
                // appears only when openBoxLayout is not visible, so a profile that still has an
                // open box is not shown as empty.
                if (initialBoxes.size() == 0) {
                    UserProfileBinding binding45 = this$0.binding;
                    Intrinsics.checkNotNull(binding45);
                    binding45.boxesList.setVisibility(8);
                    UserProfileBinding binding46 = this$0.binding;
                    Intrinsics.checkNotNull(binding46);
                    if (binding46.openBoxLayout.getVisibility() != 0) {
                        UserProfileBinding binding47 = this$0.binding;
                        Intrinsics.checkNotNull(binding47);
                        binding47.emptyBoxesView.setVisibility(0);
                    }
                    this$0.boxes.clear();
                    // The adapter may not exist yet; the local list is cleared either way and only
                    // the refresh is skipped.
                    RecyclerView.Adapter adapter = this$0.boxAdapter;
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                } else if (this$0.boxes.size() == 0) {
                    this$0.boxes.addAll(initialBoxes);
                    RecyclerView.Adapter adapter2 = this$0.boxAdapter;
                    if (adapter2 != null) {
                        adapter2.notifyDataSetChanged();
                    }
                    UserProfileBinding binding48 = this$0.binding;
                    Intrinsics.checkNotNull(binding48);
                    binding48.emptyBoxesView.setVisibility(8);
                    UserProfileBinding binding49 = this$0.binding;
                    Intrinsics.checkNotNull(binding49);
                    binding49.boxesList.setVisibility(0);
                    return;
                } else {
                    // On later loads, each box not already present is inserted on top one at a
                    // time, after the boxes inserted before it, so list order is kept. For example,
                    // [A] plus [B, C] gives [B, C, A]. Unlike the other paths, this one passes
                    // boxAdapter to m6.a_2.i instead of skipping a null adapter.
                    int insertAt = 0;
                    for (Box box : initialBoxes) {
                        if (!this$0.boxes.contains(box)) {
                            this$0.boxes.add(insertAt, box);
                            RecyclerView.Adapter adapter3 = this$0.boxAdapter;
                            Intrinsics.checkNotNull(adapter3);
                            adapter3.notifyItemRangeInserted(insertAt, 1);
                            insertAt++;
                        }
                    }
                    return;
                }
            }
            case 6: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                ArrayList<Box> newBoxes = (ArrayList) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                Timber.d(Intrinsics.stringPlus("More boxes found: ", Integer.valueOf(newBoxes.size())));
                // An empty page sets the fragment's isBlocked flag and leaves the list unchanged.
                if (newBoxes.size() == 0) {
                    this$0.isBlocked = true;
                    return;
                }
                // The old size is where insertion starts. With 10 boxes and 4 new ones, positions
                // 10 to 13 are reported inserted.
                int size = this$0.boxes.size();
                // Unlike the initial branch, this appends without a contains check.
                this$0.boxes.addAll(newBoxes);
                RecyclerView.Adapter adapter4 = this$0.boxAdapter;
                if (adapter4 != null) {
                    adapter4.notifyItemRangeInserted(size, newBoxes.size());
                    return;
                }
                return;
            }
            case 7: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Box box2 = (Box) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // A null box clears the stored open box and hides its layout. The empty view
                // appears only if the box list is empty too.
                if (box2 == null) {
                    this$0.box = null;
                    UserProfileBinding binding50 = this$0.binding;
                    Intrinsics.checkNotNull(binding50);
                    binding50.openBoxLayout.setVisibility(8);
                    if (this$0.boxes.size() == 0) {
                        UserProfileBinding binding51 = this$0.binding;
                        Intrinsics.checkNotNull(binding51);
                        binding51.boxesList.setVisibility(8);
                        UserProfileBinding binding52 = this$0.binding;
                        Intrinsics.checkNotNull(binding52);
                        binding52.emptyBoxesView.setVisibility(0);
                        return;
                    }
                    return;
                } else if (!Intrinsics.areEqual(box2, this$0.box)) {
                    this$0.box = box2;
                    this$0.updateOpenBoxUI(box2);
                    return;
                } else {
                    return;
                }
            }
            case 8: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Integer count = (Integer) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                // The null-safe comparison leaves the text untouched when the count is unchanged.
                // A new null count fails the check below.
                if (!Intrinsics.areEqual(count, this$0.followerCount)) {
                    this$0.followerCount = count;
                    UserProfileBinding binding53 = this$0.binding;
                    Intrinsics.checkNotNull(binding53);
                    TextView textView2 = binding53.followerCountText;
                    AppUtils appUtils = AppUtils.INSTANCE;
                    Intrinsics.checkNotNullExpressionValue(count, "count");
                    // AppUtils.formatCount turns the int into the displayed text.
                    textView2.setText(AppUtils.formatCount(count.intValue()));
                    return;
                }
                return;
            }
            // Handles index 9 and any other index not listed above. It works like the
            // follower-count branch but for the following count.
            default: {
                UserProfileFragment this$0 = (UserProfileFragment) this.fragment;
                Integer count2 = (Integer) objectResult;
                int i = UserProfileFragment.ZERO;
                Intrinsics.checkNotNullParameter(this$0, "this$0");
                if (!Intrinsics.areEqual(count2, this$0.followingCount)) {
                    this$0.followingCount = count2;
                    UserProfileBinding binding54 = this$0.binding;
                    Intrinsics.checkNotNull(binding54);
                    TextView textView3 = binding54.followingCountText;
                    AppUtils appUtils2 = AppUtils.INSTANCE;
                    Intrinsics.checkNotNullExpressionValue(count2, "count");
                    textView3.setText(AppUtils.formatCount(count2.intValue()));
                    return;
                }
                return;
            }
        }
    }

    /**
     * The switch has only a default, so every index stores the fragment the same way. No index is
     * validated, and unlisted ones reach the default branch of onChanged.
     */
    public UserProfileObserver(UserProfileFragment userProfileFragment, int i) {
        this.caseIndex = i;
        switch (i) {
            default:
                this.fragment = userProfileFragment;
                return;
        }
    }
}
