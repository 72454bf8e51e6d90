/*
 * Holds the views of the main box screen, taken by position from a 46-argument constructor. Most
 * views are exposed twice, once under a generic field and once under a box-screen field named
 * after its view id, and both fields reference the same object. Several arguments are not stored,
 * and some fields take a later argument of the same name with a 2 suffix, so each field's source
 * must be read from the assignments rather than from its name.
 */
package ui.binding;

import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButtonToggleGroup;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

public final class ActivityMainBinding {

    /**
     * The toggle group is also reached as boxToggleBtn.
     */
    public final MaterialButtonToggleGroup toggleGroup;

    public final RecyclerView recyclerView;

    public final SwipeRefreshLayout refreshLayout;

    public final MaterialToolbar toolbar;

    public final TextView emptyText;

    public final TextView errorText;

    /**
     * Only this generic field holds the app bar; it has no box alias.
     */
    public final AppBarLayout appBarLayout;

    public final CoordinatorLayout coordinatorLayout;

    /**
     * A CoordinatorLayout separate from the root view, which coordinatorLayout and root hold.
     */
    public final CoordinatorLayout coordinatorContainer;

    public final FloatingActionButton addButton;

    public final ConstraintLayout headerLayout;

    public final TextView labelText;

    public final LinearLayout contentLayout;

    public final FloatingActionButton secondaryFab;

    public final ConstraintLayout footerLayout;

    public final TextView messageText;

    /**
     * Set from the ConstraintLayout argument bottomPanel2, the same view as guestFabLayout, not
     * from the LinearLayout argument named bottomPanel.
     */
    public final ConstraintLayout bottomPanel;

    public final FloatingActionButton tertiaryFab;

    public final Button actionButton;

    public final ProgressBar progressBar;

    public final TextView hintText;

    public final TextView statusText;

    /**
     * Set from captionText2, also menu3Label, not from the third constructor argument captionText.
     */
    public final TextView captionText;

    public final TextView footnoteText;

    /**
     * Same view as hostFabLayout.
     */
    public final ConstraintLayout headerLayout2;

    public final Button retryButton;

    /**
     * Set from the FloatingActionButton shareFab2; the ImageView argument named shareFab is a
     * different view.
     */
    public final FloatingActionButton shareFab;

    public final LinearLayout buttonRow;

    public final ImageView avatarImage;

    public final TextView titleText;

    public final TextView subtitleText;

    public final TextView descriptionText;

    public final TextView ratingText;

    public final TextView countText;

    public final FloatingActionButton editFab;

    public final ImageButton closeButton;

    /**
     * Only field for the last argument; it has no box-screen alias.
     */
    public final FloatingActionButton doneFab;

    // Names after the view ids of fragment_box, as the box screen reads them (share_fab stays
    // doneFab: shareFab holds notice_fab).
    public final TextView boxExpirationTime;

    public final ImageView boxGif;

    public final TextView boxHostName;

    public final TextView boxInfo;

    public final TextView boxIntervalLabel;

    public final TextView boxNewRequestsBtn;

    public final ConstraintLayout boxNoRequestsLayout;

    public final TextView boxNoticeLabel;

    public final LinearLayout boxNoticeLayout;

    public final ConstraintLayout boxPausedLayout;

    public final TextView boxRequestCountLabel;

    public final RecyclerView boxRequestList;

    public final SwipeRefreshLayout boxSwipeContainer;

    public final MaterialButtonToggleGroup boxToggleBtn;

    public final MaterialToolbar boxToolbar;

    public final TextView boxToolbarTitle;

    public final TextView boxUserCountLabel;

    public final FloatingActionButton guestFabBtn;

    public final ConstraintLayout guestFabLayout;

    public final FloatingActionButton hostFabBtn;

    public final ConstraintLayout hostFabLayout;

    public final FloatingActionButton hostRequestFab;

    public final Button hotButton;

    public final ProgressBar loadingProgressbar;

    public final TextView menu1Label;

    public final TextView menu2Label;

    public final TextView menu3Label;

    public final TextView menu4Label;

    public final Button newButton;

    public final FloatingActionButton noticeFab;

    public final LinearLayout pausedInfoButton;

    public final FloatingActionButton playlistFab;

    public final ImageButton removeNotice;

    public final CoordinatorLayout root;

    /**
     * Every argument is matched by position and seventeen of them are TextViews, so swapping two
     * at a call site still compiles but binds the wrong views; the order must follow the layout
     * exactly.
     */
    public ActivityMainBinding(CoordinatorLayout rootView, AppBarLayout appBarLayout,
            TextView captionText, ConstraintLayout panelLayout, TextView titleText,
            ImageView avatarImage, TextView subtitleText, TextView infoText, TextView metaText,
            TextView descriptionText, TextView ratingText, TextView countText,
            ConstraintLayout headerLayout, TextView labelText, LinearLayout contentLayout,
            ImageView badgeLayout, TextView subtitleText2, ConstraintLayout footerLayout,
            TextView messageText, RecyclerView recyclerView, LinearLayout bottomPanel,
            SwipeRefreshLayout refreshLayout, MaterialButtonToggleGroup toggleGroup,
            MaterialToolbar toolbar, TextView emptyText, TextView errorText,
            ConstraintLayout footerLayout2, CoordinatorLayout coordinatorContainer,
            FloatingActionButton addButton, ConstraintLayout bottomPanel2,
            FloatingActionButton secondaryFab, ConstraintLayout headerLayout2,
            FloatingActionButton tertiaryFab, Button actionButton, ImageView shareFab,
            ProgressBar progressBar, TextView hintText, TextView statusText,
            TextView captionText2, TextView footnoteText, Button retryButton,
            FloatingActionButton shareFab2, LinearLayout buttonRow,
            FloatingActionButton editFab, ImageButton closeButton,
            FloatingActionButton doneFab) {
        // coordinatorLayout here and root at the end both hold rootView.
        this.coordinatorLayout = rootView;
        this.appBarLayout = appBarLayout;
        this.titleText = titleText;
        this.avatarImage = avatarImage;
        this.subtitleText = subtitleText;
        this.descriptionText = descriptionText;
        this.ratingText = ratingText;
        this.countText = countText;
        this.headerLayout = headerLayout;
        this.labelText = labelText;
        this.contentLayout = contentLayout;
        this.footerLayout = footerLayout;
        this.messageText = messageText;
        this.recyclerView = recyclerView;
        this.refreshLayout = refreshLayout;
        this.toggleGroup = toggleGroup;
        this.toolbar = toolbar;
        this.emptyText = emptyText;
        this.errorText = errorText;
        this.coordinatorContainer = coordinatorContainer;
        this.addButton = addButton;
        this.secondaryFab = secondaryFab;
        this.bottomPanel = bottomPanel2;
        this.headerLayout2 = headerLayout2;
        this.tertiaryFab = tertiaryFab;
        this.actionButton = actionButton;
        this.progressBar = progressBar;
        this.hintText = hintText;
        this.statusText = statusText;
        this.captionText = captionText2;
        this.footnoteText = footnoteText;
        this.retryButton = retryButton;
        this.shareFab = shareFab2;
        this.buttonRow = buttonRow;
        this.editFab = editFab;
        this.closeButton = closeButton;
        this.doneFab = doneFab;
        // From here on, each box-screen field aliases a view stored above; for example,
        // boxExpirationTime is the same TextView as titleText, so text set through either appears
        // on one view.
        this.boxExpirationTime = titleText;
        this.boxGif = avatarImage;
        this.boxHostName = subtitleText;
        this.boxInfo = descriptionText;
        this.boxIntervalLabel = ratingText;
        this.boxNewRequestsBtn = countText;
        // boxNoRequestsLayout, boxNoticeLayout and boxPausedLayout are the generic headerLayout,
        // contentLayout and footerLayout.
        this.boxNoRequestsLayout = headerLayout;
        this.boxNoticeLabel = labelText;
        this.boxNoticeLayout = contentLayout;
        this.boxPausedLayout = footerLayout;
        this.boxRequestCountLabel = messageText;
        // boxRequestList, boxSwipeContainer, boxToggleBtn and boxToolbar are the list, refresh
        // layout, toggle group and toolbar stored above.
        this.boxRequestList = recyclerView;
        this.boxSwipeContainer = refreshLayout;
        this.boxToggleBtn = toggleGroup;
        this.boxToolbar = toolbar;
        // boxToolbarTitle is emptyText and boxUserCountLabel is errorText.
        this.boxToolbarTitle = emptyText;
        this.boxUserCountLabel = errorText;
        // The guest and host FAB pairs map to addButton with bottomPanel2 and to secondaryFab with
        // headerLayout2; hostRequestFab is tertiaryFab.
        this.guestFabBtn = addButton;
        this.guestFabLayout = bottomPanel2;
        this.hostFabBtn = secondaryFab;
        this.hostFabLayout = headerLayout2;
        this.hostRequestFab = tertiaryFab;
        // hotButton is actionButton, loadingProgressbar is progressBar, and newButton below is
        // retryButton.
        this.hotButton = actionButton;
        this.loadingProgressbar = progressBar;
        // The four menu labels take hintText, statusText, captionText2 and footnoteText, in that
        // order.
        this.menu1Label = hintText;
        this.menu2Label = statusText;
        this.menu3Label = captionText2;
        this.menu4Label = footnoteText;
        this.newButton = retryButton;
        this.noticeFab = shareFab2;
        // pausedInfoButton is the LinearLayout buttonRow, playlistFab is editFab and removeNotice
        // is the ImageButton closeButton.
        this.pausedInfoButton = buttonRow;
        this.playlistFab = editFab;
        this.removeNotice = closeButton;
        this.root = rootView;
    }
}
