/*
 * Completion callback for linking an email-link credential to the current account, holding what it
 * needs to fall back to a plain sign-in. Success runs the post-login steps in order: record login
 * time, clear stored credentials, check the profile and update the messaging token. An
 * invalid-user failure retries with signInWithCredential; any other failure publishes ERROR with
 * the exception message.
 */
package app.deeplink;

import android.app.Activity;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuthInvalidUserException;
import com.google.firebase.auth.FirebaseUser;

import com.google.firebase.auth.FirebaseAuth;

import com.callefen.android.auth.AuthViewModel;

import com.google.firebase.auth.EmailAuthProvider;

import logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmailLinkSignInListener implements OnCompleteListener {
    public final AuthViewModel authHelper;
    public final Activity activity;
    public final FirebaseAuth firebaseAuth;
    /**
     * email and emailLink are used only to rebuild the credential for the invalid-user retry.
     */
    public final String email;
    public final String emailLink;

    public EmailLinkSignInListener(AuthViewModel authHelper, Activity activity, FirebaseAuth firebaseAuth, String email, String emailLink) {
        this.authHelper = authHelper;
        this.activity = activity;
        this.firebaseAuth = firebaseAuth;
        this.email = email;
        this.emailLink = emailLink;
    }

    @Override
    public final void onComplete(Task task) {
        final AuthViewModel authHelper = this.authHelper;
        final Activity activity = this.activity;
        final FirebaseAuth firebaseAuth = this.firebaseAuth;
        final String email = this.email;
        final String emailLink = this.emailLink;
        if (task.isSuccessful()) {
            AppLogger.sink.info("Successfully signed in with email link!");
            AuthResult authResult = (AuthResult) task.getResult();
            FirebaseUser firebaseUser = null;
            if (authResult != null) {
                firebaseUser = authResult.getUser();
            }
            // A successful task without a user throws here, before any view-model call.
            Intrinsics.checkNotNull(firebaseUser);
            AppLogger.sink.info("UID: %s", firebaseUser.getUid());
            authHelper.recordLoginTime(activity);
            authHelper.clearStoredCredentials(activity);
            String uid = firebaseUser.getUid();
            authHelper.checkProfileExists(uid);
            String uid2 = firebaseUser.getUid();
            authHelper.updateMessagingToken(activity, uid2);
        } else {
            // A fresh credential is built from the same email and link and passed to
            // signInWithCredential. AuthSignInListener variant 2 handles that outcome, including push id
            // registration.
            if (task.getException() instanceof FirebaseAuthInvalidUserException) {
                firebaseAuth.signInWithCredential(EmailAuthProvider.getCredentialWithLink(email, emailLink))
                        .addOnCompleteListener(new AuthSignInListener(authHelper, activity, 2));
                return;
            }

            // Every failure other than invalid-user ends here; a null exception gives a null
            // message both in errorMessage and in the log argument.
            authHelper.authState.setValue(AuthViewModel.AuthState.ERROR);
            MutableLiveData<String> errorMessage = authHelper.errorMessage;
            Exception exception = task.getException();
            errorMessage.setValue(exception == null ? null : exception.getMessage());
            AppLogger.sink.error(
                    task.getException(), "Error signing in with email link: %s",
                    task.getException() == null ? null : task.getException().getMessage());
        }
    }
}
