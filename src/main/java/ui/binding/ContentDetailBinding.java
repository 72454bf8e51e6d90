/*
 * Collects the views of a detail screen with a search field, a profile header with avatar, name
 * and follow button, a list with progress and pull-to-refresh, and a nested help binding. The
 * constructor receives 27 views by position and keeps 17, some under a field whose name differs
 * from the argument, so a field's source has to be read from its assignment.
 */
package ui.binding;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.appbar.MaterialToolbar;

import de.hdodenhof.circleimageview.CircleImageView;

import ui.guest.GuestHelpBinding;
import ui.user.UserHelpBinding;

public final class ContentDetailBinding {

    public final ConstraintLayout rootLayout;

    public final EditText searchInput;

    public final CircleImageView avatarImage;

    public final TextView nameText;

    public final Button followButton;

    public final ConstraintLayout topPanel;

    public final ConstraintLayout bottomPanel;

    public final ImageButton menuButton;

    public final RecyclerView recyclerView;

    public final ProgressBar progressBar;

    /**
     * Takes the ConstraintLayout argument footerLayout; the LinearLayout argument named cardLayout
     * is a different view.
     */
    public final ConstraintLayout cardLayout;

    /**
     * Takes the titleText argument.
     */
    public final TextView countText;

    public final LinearLayout listLayout;

    public final Button actionButton;

    public final SwipeRefreshLayout refreshLayout;

    public final UserHelpBinding contentHolder;

    /**
     * Takes the last argument, contentLayout, not the footerLayout argument, which fills
     * cardLayout.
     */
    public final ConstraintLayout footerLayout;

    /**
     * Arguments are matched by position. Two binding-typed arguments differ in type,
     * GuestHelpBinding and UserHelpBinding, and only the latter is stored.
     */
    public ContentDetailBinding(ConstraintLayout rootLayout, EditText searchInput,
            CircleImageView avatarImage, TextView nameText, LinearLayout cardLayout,
            ConstraintLayout headerLayout, Button followButton,
            GuestHelpBinding contentHolder, ConstraintLayout topPanel,
            ConstraintLayout bottomPanel, ImageButton menuButton, RecyclerView recyclerView,
            ProgressBar progressBar, ConstraintLayout footerLayout, ImageView ratingBar,
            ImageView imageIcon, TextView titleText, LinearLayout listLayout,
            LinearLayout headerLayout2, NestedScrollView scrollView,
            ConstraintLayout infoLayout, Button actionButton,
            SwipeRefreshLayout refreshLayout, TextView statusText, MaterialToolbar toolbar,
            UserHelpBinding rating, ConstraintLayout contentLayout) {
        // A swap between neighbours of the same type, such as topPanel and bottomPanel, still
        // compiles, so the call site's order must follow the layout.
        this.rootLayout = rootLayout;
        this.searchInput = searchInput;
        this.avatarImage = avatarImage;
        this.nameText = nameText;
        this.followButton = followButton;
        this.topPanel = topPanel;
        this.bottomPanel = bottomPanel;
        this.menuButton = menuButton;
        this.recyclerView = recyclerView;
        this.progressBar = progressBar;
        this.cardLayout = footerLayout;
        this.countText = titleText;
        this.listLayout = listLayout;
        this.actionButton = actionButton;
        this.refreshLayout = refreshLayout;
        // The contentHolder field is the UserHelpBinding passed as rating.
        this.contentHolder = rating;
        this.footerLayout = contentLayout;
    }
}
