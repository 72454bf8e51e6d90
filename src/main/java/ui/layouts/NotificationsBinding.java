package ui.layouts;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;

/**
 * View binding of layout fragment_notifications, built by NotificationsFragment. The follow-request
 * row, the empty layout and the count are also kept under the names FragmentObserver reads.
 */
public final class NotificationsBinding {

    public final LinearLayout root;
    public final LinearLayout followRequests;
    public final LinearLayout noNotificationsLayout;
    public final TextView requestCount;
    public final MaterialToolbar toolbarNotifications;

    public final LinearLayout countLayout;
    public final LinearLayout emptyLayout;
    public final TextView countText;

    public NotificationsBinding(LinearLayout root, LinearLayout followRequests,
            LinearLayout noNotificationsLayout, TextView requestCount, MaterialToolbar toolbar) {
        this.root = root;
        this.followRequests = followRequests;
        this.noNotificationsLayout = noNotificationsLayout;
        this.requestCount = requestCount;
        this.toolbarNotifications = toolbar;
        this.countLayout = followRequests;
        this.emptyLayout = noNotificationsLayout;
        this.countText = requestCount;
    }
}
