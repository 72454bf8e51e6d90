/*
 * Inflates the login layout and finds each view once, keeping it in a final field so the login
 * screen and its listeners read views without looking them up again. The constructor is private,
 * so inflate is the only way to build one. The inflated root must be a ConstraintLayout, or the
 * cast in the constructor throws ClassCastException.
 */
package app.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.callefen.android.R;
import com.facebook.login.widget.LoginButton;
import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_login, built by LoginFragment. */
public final class AuthBinding {

    public final ConstraintLayout root;
    public final MaterialToolbar toolbarLogin;
    public final ConstraintLayout contentLayout;
    public final Button facebookButton;
    public final Button appleButton;
    public final Button emailButton;
    public final Button guestButton;
    public final LoginButton facebookLoginButton;
    public final ProgressBar loginProgressBar;

    /** The progress bar under the name LoginClickListener and FailureHandler read. */
    public final ProgressBar progressBar;

    private AuthBinding(View root) {
        this.root = (ConstraintLayout) root;
        this.toolbarLogin = root.findViewById(R.id.toolbar_login);
        this.contentLayout = root.findViewById(R.id.content_layout);
        this.facebookButton = root.findViewById(R.id.facebook_button);
        this.appleButton = root.findViewById(R.id.apple_button);
        this.emailButton = root.findViewById(R.id.email_button);
        this.guestButton = root.findViewById(R.id.guest_button);
        this.facebookLoginButton = root.findViewById(R.id.facebook_login_button);
        this.loginProgressBar = root.findViewById(R.id.login_progress_bar);
        // progressBar is the same ProgressBar object as loginProgressBar, not a second bar, so
        // showing or hiding it through either name changes one view.
        this.progressBar = loginProgressBar;
    }

    /**
     * When attachToParent is true, LayoutInflater adds the layout to parent and returns parent
     * instead of the layout root, so the ConstraintLayout cast then depends on the type of parent.
     */
    public static AuthBinding inflate(LayoutInflater inflater, ViewGroup parent, boolean attachToParent) {
        return new AuthBinding(inflater.inflate(R.layout.fragment_login, parent, attachToParent));
    }

    public ConstraintLayout getRoot() {
        return root;
    }
}
