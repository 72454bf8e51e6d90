/*
 * Holds the settings screen's views as public final fields. The constructor stores each argument
 * exactly as passed, with no lookup by id and no null check, so callers read the views directly.
 * It also fills one extra alias field, spotifyButton.
 */
package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of layout fragment_settings, built by SettingsFragment. Each field is named after its
 * view's id. The Spotify row is also kept under spotifyButton, the name FragmentObserver reads.
 */
public final class FragmentSettingsBinding {

    public final LinearLayout root;
    public final TextView twitterPage;
    public final TextView deleteAccountLabel;
    public final TextView privacyLabel;
    public final TextView spotifyLabel;
    public final TextView notificationSettingsLabel;
    public final TextView blockedUsersLabel;
    public final TextView tosLabel;
    public final SwitchMaterial privacySwitch;
    public final TextView logoutLabel;
    public final TextView licensesLabel;
    public final TextView facebookPage;

    /**
     * This is not a separate view: the constructor points it at the same TextView as spotifyLabel,
     * so text, visibility or listeners set through either name change one view.
     */
    public final TextView spotifyButton;

    public FragmentSettingsBinding(LinearLayout root, TextView twitterPage,
            TextView deleteAccountLabel, TextView privacyLabel, TextView spotifyLabel,
            TextView notificationSettingsLabel, TextView blockedUsersLabel, TextView tosLabel,
            SwitchMaterial privacySwitch, TextView logoutLabel, TextView licensesLabel,
            TextView facebookPage) {
        this.root = root;
        this.twitterPage = twitterPage;
        this.deleteAccountLabel = deleteAccountLabel;
        this.privacyLabel = privacyLabel;
        this.spotifyLabel = spotifyLabel;
        this.notificationSettingsLabel = notificationSettingsLabel;
        this.blockedUsersLabel = blockedUsersLabel;
        this.tosLabel = tosLabel;
        this.privacySwitch = privacySwitch;
        this.logoutLabel = logoutLabel;
        this.licensesLabel = licensesLabel;
        this.facebookPage = facebookPage;
        // Set from the spotifyLabel parameter after that field, so the two names can never point
        // at different views; a null spotifyLabel leaves both null.
        this.spotifyButton = spotifyLabel;
    }
}
