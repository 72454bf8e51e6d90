package ui.user;

import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/**
 * View binding of the user help include (layout dialog_user_help, included in fragment_home as
 * user_help). The first label holds the welcome text.
 */
public final class UserHelpBinding {

    public final ConstraintLayout root;

    public final TextView userLabel1;

    public final TextView userLabel2;

    public final TextView userLabel3;

    public final TextView userLabel4;

    public final TextView userLabel5;

    public final TextView welcomeText;

    public UserHelpBinding(ConstraintLayout root, TextView userLabel1, TextView userLabel2,
            TextView userLabel3, TextView userLabel4, TextView userLabel5) {
        this.root = root;
        this.userLabel1 = userLabel1;
        this.userLabel2 = userLabel2;
        this.userLabel3 = userLabel3;
        this.userLabel4 = userLabel4;
        this.userLabel5 = userLabel5;
        this.welcomeText = userLabel1;
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
