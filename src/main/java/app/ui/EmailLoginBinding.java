package app.ui;

import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.appbar.MaterialToolbar;

/** View binding of layout fragment_email_login, built by EmailLoginFragment. */
public final class EmailLoginBinding {

    public final ConstraintLayout root;
    public final TextView agreementText;
    public final Button cancelEmailButton;
    public final TextView description;
    public final EditText emailInput;
    public final ProgressBar progressBar;
    public final Button sendEmailButton;
    public final TextView title;
    public final MaterialToolbar toolbarEmailLogin;

    /**
     * The two buttons under the names their readers use: send and cancel (back) for the screen and
     * its click listener, retry and resend for FragmentObserver, which shows them again after a
     * failed send.
     */
    public final Button sendButton;
    public final Button cancelButton;
    public final Button backButton;
    public final Button retryButton;
    public final Button resendButton;

    public EmailLoginBinding(ConstraintLayout root, TextView agreementText, Button cancelEmailButton,
            TextView description, EditText emailInput, ProgressBar progressBar,
            Button sendEmailButton, TextView title, MaterialToolbar toolbarEmailLogin) {
        this.root = root;
        this.agreementText = agreementText;
        this.cancelEmailButton = cancelEmailButton;
        this.description = description;
        this.emailInput = emailInput;
        this.progressBar = progressBar;
        this.sendEmailButton = sendEmailButton;
        this.title = title;
        this.toolbarEmailLogin = toolbarEmailLogin;
        this.sendButton = sendEmailButton;
        this.cancelButton = cancelEmailButton;
        this.backButton = cancelEmailButton;
        this.retryButton = sendEmailButton;
        this.resendButton = cancelEmailButton;
    }
}
