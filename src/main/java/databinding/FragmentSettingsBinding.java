package databinding;

import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.switchmaterial.SwitchMaterial;

/**
 * View binding of layout fragment_settings, built by SettingsFragment. The privacy switch and the
 * Spotify row are also kept under the names FragmentObserver reads.
 */
public final class FragmentSettingsBinding {

    public final LinearLayout root;
    public final TextView btnNotifications;
    public final TextView btnConnectSpotify;
    public final TextView btnContactUs;
    public final TextView btnLogOut;
    public final TextView btnMemories;
    public final TextView btnPrivacySettings;
    public final TextView btnRelationships;
    public final SwitchMaterial btnShowAlert;
    public final TextView btnSignOut;
    public final TextView tvDontWantToMiss;
    public final TextView version;

    public final SwitchMaterial privacySwitch;
    public final TextView spotifyButton;

    public FragmentSettingsBinding(LinearLayout root, TextView btnNotifications,
            TextView btnConnectSpotify, TextView btnContactUs, TextView btnLogOut,
            TextView btnMemories, TextView btnPrivacySettings, TextView btnRelationships,
            SwitchMaterial btnShowAlert, TextView btnSignOut, TextView tvDontWantToMiss,
            TextView version) {
        this.root = root;
        this.btnNotifications = btnNotifications;
        this.btnConnectSpotify = btnConnectSpotify;
        this.btnContactUs = btnContactUs;
        this.btnLogOut = btnLogOut;
        this.btnMemories = btnMemories;
        this.btnPrivacySettings = btnPrivacySettings;
        this.btnRelationships = btnRelationships;
        this.btnShowAlert = btnShowAlert;
        this.btnSignOut = btnSignOut;
        this.tvDontWantToMiss = tvDontWantToMiss;
        this.version = version;
        this.privacySwitch = btnShowAlert;
        this.spotifyButton = btnLogOut;
    }
}
