/*
 * Holds the user profile screen's views as public final fields, including profileBoxItem, the
 * nested binding of the open-box card. The constructor takes one parameter per view and assigns
 * them one by one. Several fields carry names that differ from their parameter, and some views are
 * stored under two or three field names. Nothing is looked up or checked, so each field holds
 * exactly what the caller passed.
 */
package ui.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;

import de.hdodenhof.circleimageview.CircleImageView;
import itembindings.ProfileBoxItemBinding;

/**
 * View binding of layout fragment_user_profile, built by UserProfileFragment. Some views are
 * also kept under the second (and third) names its listeners read.
 */
public final class UserProfileBinding {

    public final LinearLayout root;
    /**
     * Filled from the blockedByLabel parameter.
     */
    public final TextView blockedUsernameText;
    public final LinearLayout blockedLayout;
    public final ConstraintLayout closedBoxesLayout;
    public final Button editProfileButton;
    public final Button followButton;
    public final Button followingButton;
    /**
     * Filled from the parameter named linearLayout.
     */
    public final LinearLayout profileDetailsLayout;
    public final LinearLayout noBoxesLayout;
    /**
     * The same LinearLayout as noBoxesLayout, so changing its visibility through either name
     * affects one view.
     */
    public final LinearLayout emptyBoxesView;
    public final ConstraintLayout openBoxLayout;
    public final ImageButton optInNotifications;
    /**
     * notificationButton and optInButton both hold the optInNotifications ImageButton: three names
     * for one view, so a listener set through one name replaces a listener set through another.
     */
    public final ImageButton notificationButton;
    public final ImageButton optInButton;
    public final Button requestedButton;
    public final LinearLayout privateAccountLayout;
    /**
     * A nested binding, so the card's own views are reached through its fields, for example
     * profileBoxItem.boxName.
     */
    public final ProfileBoxItemBinding profileBoxItem;
    /**
     * Filled from the profileButtonLayout parameter.
     */
    public final ConstraintLayout profileInfoLayout;
    public final MaterialToolbar toolbar;
    /**
     * Holds the view passed as unblockBtn.
     */
    public final Button followBackButton;
    public final CircleImageView avatarImage;
    public final TextView avatarPlaceholder;
    public final TextView userProfileBio;
    public final RecyclerView boxesList;
    public final TextView followersCount;
    /**
     * The same TextView as followersCount; the same pairing holds for followingCount and
     * followingCountText.
     */
    public final TextView followerCountText;
    public final LinearLayout followersSection;
    public final TextView followingCount;
    public final TextView followingCountText;
    public final LinearLayout followingSection;
    public final NestedScrollView scrollview;
    public final TextView userProfileWebsite;

    /**
     * Many parameters share a type (LinearLayout, TextView, ConstraintLayout, Button), so swapping
     * two of them still compiles but puts the wrong view in a field; callers must keep this order.
     */
    public UserProfileBinding(LinearLayout root, TextView blockedByLabel,
            LinearLayout blockedByUserLayout, ConstraintLayout closedBoxesLayout, Button editBtn,
            Button followBtn, Button followingBtn, LinearLayout linearLayout,
            LinearLayout noBoxesLayout, ConstraintLayout openBoxLayout,
            ImageButton optInNotifications, Button pendingBtn, LinearLayout privateProfileLayout,
            ProfileBoxItemBinding profileBoxItem, ConstraintLayout profileButtonLayout,
            MaterialToolbar toolbar, Button unblockBtn, CircleImageView userProfileAvatar,
            ConstraintLayout userProfileAvatarLayout, TextView userProfileAvatarPlaceholder,
            TextView userProfileBio, RecyclerView userProfileBoxesList,
            RelativeLayout userProfileButton, TextView userProfileClosedBoxesLabel,
            TextView userProfileFollowersCount, LinearLayout userProfileFollowersSection,
            TextView userProfileFollowingCount, LinearLayout userProfileFollowingSection,
            TextView userProfileOpenBoxLabel, NestedScrollView userProfileScrollview,
            TextView userProfileWebsite) {
        this.root = root;
        this.blockedUsernameText = blockedByLabel;
        this.blockedLayout = blockedByUserLayout;
        this.closedBoxesLayout = closedBoxesLayout;
        this.editProfileButton = editBtn;
        this.followButton = followBtn;
        this.followingButton = followingBtn;
        this.profileDetailsLayout = linearLayout;
        this.noBoxesLayout = noBoxesLayout;
        this.emptyBoxesView = noBoxesLayout;
        this.openBoxLayout = openBoxLayout;
        this.optInNotifications = optInNotifications;
        this.notificationButton = optInNotifications;
        this.optInButton = optInNotifications;
        this.requestedButton = pendingBtn;
        this.privateAccountLayout = privateProfileLayout;
        this.profileBoxItem = profileBoxItem;
        this.profileInfoLayout = profileButtonLayout;
        this.toolbar = toolbar;
        this.followBackButton = unblockBtn;
        this.avatarImage = userProfileAvatar;
        this.avatarPlaceholder = userProfileAvatarPlaceholder;
        this.userProfileBio = userProfileBio;
        this.boxesList = userProfileBoxesList;
        this.followersCount = userProfileFollowersCount;
        this.followerCountText = userProfileFollowersCount;
        this.followersSection = userProfileFollowersSection;
        this.followingCount = userProfileFollowingCount;
        this.followingCountText = userProfileFollowingCount;
        this.followingSection = userProfileFollowingSection;
        this.scrollview = userProfileScrollview;
        this.userProfileWebsite = userProfileWebsite;
    }
}
