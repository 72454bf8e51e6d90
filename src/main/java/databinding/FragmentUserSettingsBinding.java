/*
 * Inflates or wraps the account screen's layout and finds each child view by id once, keeping the
 * results as final fields. inflate passes the inflated view to bind. bind casts that view to
 * LinearLayout and hands it to the private constructor, which fills every other field by calling
 * findViewById on that root. No field is looked up again later, so callers reuse the same view
 * objects for the binding's lifetime.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callefen.android.R;

import de.hdodenhof.circleimageview.CircleImageView;

/** View binding of layout fragment_user_settings (the account screen), used by UserSettingsFragment. */
public final class FragmentUserSettingsBinding {

    public final LinearLayout root;
    public final ConstraintLayout viewProfileLayout;
    public final CircleImageView avatar;
    public final TextView avatarPlaceholder;
    public final TextView usernameLabel;
    public final TextView notificationsLabel;
    public final TextView followNotificationsBadge;
    public final TextView followsLabel;
    public final TextView followersLabel;
    public final TextView settingsLabel;

    /**
     * findViewById returns null for an id the root does not contain, and no field is checked, so a
     * layout that lacks one of these ids leaves that field null.
     */
    private FragmentUserSettingsBinding(LinearLayout root) {
        this.root = root;
        this.viewProfileLayout = root.findViewById(R.id.view_profile_layout);
        this.avatar = root.findViewById(R.id.avatar);
        this.avatarPlaceholder = root.findViewById(R.id.avatar_placeholder);
        this.usernameLabel = root.findViewById(R.id.username_label);
        this.notificationsLabel = root.findViewById(R.id.notifications_label);
        this.followNotificationsBadge = root.findViewById(R.id.follow_notifications_badge);
        this.followsLabel = root.findViewById(R.id.follows_label);
        this.followersLabel = root.findViewById(R.id.followers_label);
        this.settingsLabel = root.findViewById(R.id.settings_label);
    }

    public LinearLayout getRoot() {
        return root;
    }

    public static FragmentUserSettingsBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        // The layout resource is fixed here, so every binding made through inflate wraps
        // fragment_user_settings.
        View view = inflater.inflate(R.layout.fragment_user_settings, parent, attachToParent);
        return bind(view);
    }

    public static FragmentUserSettingsBinding bind(View view) {
        // The cast throws ClassCastException unless the given view is a LinearLayout, so bind must
        // receive this layout's root and not a child or another container type.
        return new FragmentUserSettingsBinding((LinearLayout) view);
    }
}
