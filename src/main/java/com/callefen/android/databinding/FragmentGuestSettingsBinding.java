/*
 * Looks up the guest settings screen's views by id under a LinearLayout root: one MaterialToolbar
 * and seven TextViews.
 */
package com.callefen.android.databinding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.callefen.android.R;
import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_guest_settings, used by GuestSettingsFragment. */
public final class FragmentGuestSettingsBinding {

    public final LinearLayout root;
    public final MaterialToolbar toolbarGuestSettings;
    public final TextView getStarted;
    public final TextView twitterPage;
    public final TextView facebookPage;
    public final TextView privacyLabel;
    public final TextView tosLabel;
    public final TextView licensesLabel;
    public final TextView appVersion;

    /**
     * Private, so bind, which does the cast, is the only way in. Each lookup searches the root's
     * subtree, and an id missing from the layout leaves that field null instead of failing.
     */
    private FragmentGuestSettingsBinding(LinearLayout root) {
        this.root = root;
        this.toolbarGuestSettings = root.findViewById(R.id.toolbar_guest_settings);
        this.getStarted = root.findViewById(R.id.get_started);
        this.twitterPage = root.findViewById(R.id.twitter_page);
        this.facebookPage = root.findViewById(R.id.facebook_page);
        this.privacyLabel = root.findViewById(R.id.privacy_label);
        this.tosLabel = root.findViewById(R.id.tos_label);
        this.licensesLabel = root.findViewById(R.id.licenses_label);
        this.appVersion = root.findViewById(R.id.app_version);
    }

    public static FragmentGuestSettingsBinding bind(View view) {
        // A view that is not a LinearLayout throws ClassCastException before any lookup runs.
        return new FragmentGuestSettingsBinding((LinearLayout) view);
    }
}
