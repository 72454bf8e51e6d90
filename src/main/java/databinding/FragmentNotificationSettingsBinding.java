/*
 * Takes the notification settings views ready-made from the caller and stores each of the five
 * switches in three fields. Any of the three names therefore reaches the same SwitchMaterial, and
 * a checked-state change made through one is seen through the others. The five label TextViews are
 * accepted but not kept. No lookups or checks are done, so argument order alone decides which
 * switch each name holds.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of layout fragment_notification_settings, built by NotificationSettingsFragment.
 * Each of the five switches is kept under three names: the fragment's, NotificationSwitchListener's
 * and the switch setters' (first to fifth, in key order follow_user ... new_request).
 */
public final class FragmentNotificationSettingsBinding {

    public final LinearLayout root;
    public final MaterialToolbar toolbarNotificationSettings;

    public final SwitchMaterial notificationSwitchNewFollowers;
    public final SwitchMaterial notificationSwitchAcceptedFollowRequests;
    public final SwitchMaterial notificationSwitchNewFollowRequests;
    public final SwitchMaterial notificationSwitchMarkedRequests;
    public final SwitchMaterial notificationSwitchNewSongRequests;

    public final SwitchMaterial followUserSwitch;
    public final SwitchMaterial followAcceptSwitch;
    public final SwitchMaterial followRequestSwitch;
    public final SwitchMaterial markedRequestSwitch;
    public final SwitchMaterial newRequestSwitch;

    public final SwitchMaterial firstSwitch;
    public final SwitchMaterial secondSwitch;
    public final SwitchMaterial thirdSwitch;
    public final SwitchMaterial fourthSwitch;
    public final SwitchMaterial fifthSwitch;

    /**
     * Parameters come in a different order from the fields: labels first, then switches, toolbar
     * last. Swapping two switch arguments compiles and puts each switch under the other's three
     * names.
     */
    public FragmentNotificationSettingsBinding(LinearLayout root, TextView acceptedFollowRequestsLabel,
            TextView markAsPlayedLabel, TextView newFollowRequestsLabel, TextView newFollowersLabel,
            TextView newSongRequestLabel, SwitchMaterial switchAcceptedFollowRequests,
            SwitchMaterial switchMarkedRequests, SwitchMaterial switchNewFollowRequests,
            SwitchMaterial switchNewFollowers, SwitchMaterial switchNewSongRequests,
            MaterialToolbar toolbar) {
        this.root = root;
        this.toolbarNotificationSettings = toolbar;
        // Example: the switchNewFollowers argument becomes notificationSwitchNewFollowers,
        // followUserSwitch and firstSwitch.
        this.notificationSwitchNewFollowers = switchNewFollowers;
        this.notificationSwitchAcceptedFollowRequests = switchAcceptedFollowRequests;
        this.notificationSwitchNewFollowRequests = switchNewFollowRequests;
        this.notificationSwitchMarkedRequests = switchMarkedRequests;
        this.notificationSwitchNewSongRequests = switchNewSongRequests;
        this.followUserSwitch = switchNewFollowers;
        this.followAcceptSwitch = switchAcceptedFollowRequests;
        this.followRequestSwitch = switchNewFollowRequests;
        this.markedRequestSwitch = switchMarkedRequests;
        this.newRequestSwitch = switchNewSongRequests;
        // The ordinal names use the same mapping as the other two groups, from first = new
        // followers to fifth = new song requests.
        this.firstSwitch = switchNewFollowers;
        this.secondSwitch = switchAcceptedFollowRequests;
        this.thirdSwitch = switchNewFollowRequests;
        this.fourthSwitch = switchMarkedRequests;
        this.fifthSwitch = switchNewSongRequests;
    }
}
