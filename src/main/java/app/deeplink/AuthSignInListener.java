/*
 * Completion callback for Firebase sign-in tasks that reports the outcome to an AuthViewModel,
 * with one of four handlers chosen by the integer given at construction. On success each handler
 * takes the FirebaseUser from the AuthResult, records the login time against the activity and asks
 * the view model to check for a profile under the user's uid. Handlers 0 and 2 also clear stored
 * credentials, and handler 2 and the default also update the messaging token. On failure each
 * publishes ERROR and the exception message, except that handler 0 maps
 * FirebaseAuthActionCodeException to EXPIRED; handlers 1 and the default also show a toast.
 */
package app.deeplink;

import android.app.Activity;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.auth.FirebaseAuthActionCodeException;

import com.callefen.android.auth.AuthViewModel;

import logging.AppLogger;

import kotlin.jvm.internal.Intrinsics;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

/**
 * The task result is cast to AuthResult inside onComplete, so a task producing any other result
 * type throws ClassCastException there.
 */
public final class AuthSignInListener<T> implements OnCompleteListener<T> {
    /**
     * Selects the handler: 0 and 2 log email-link messages, 1 and every other value log "FB Login"
     * messages; EmailLinkSignInListener passes 2.
     */
    public final int variant;
    public final AuthViewModel viewModel;
    public final Activity activity;

    public AuthSignInListener(AuthViewModel authViewModel, Activity activity, int i) {
        this.variant = i;
        this.viewModel = authViewModel;
        this.activity = activity;
    }

    @Override
    public final void onComplete(Task task) {
        int i = this.variant;
        // Every failure path below publishes this same ERROR state, apart from the action-code
        // case in handler 0.
        AuthViewModel.AuthState authState = AuthViewModel.AuthState.ERROR;
        // These start as null, so a missing AuthResult leaves the user null and the checkNotNull
        // calls throw a NullPointerException instead of reaching the view model.
        FirebaseUser firebaseUser = null;
        FirebaseUser firebaseUser2 = null;
        // Stays null when the task carries no exception, so errorMessage is then set to null.
        Object obj = null;
        switch (i) {
            case 0:
                AuthViewModel authViewModel = this.viewModel;
                Activity activity = this.activity;
                if (task.isSuccessful()) {
                    AppLogger.sink.info("Successfully signed in with email link!");
                    AuthResult authResult = (AuthResult) task.getResult();
                    if (authResult != null) {
                        firebaseUser = authResult.getUser();
                    }
                    Intrinsics.checkNotNull(firebaseUser);
                    AppLogger.sink.info("UID: %s", firebaseUser.getUid());
                    // Login time and credential clearing run before the profile check; this
                    // handler does not update the messaging token, unlike handler 2.
                    authViewModel.recordLoginTime(activity);
                    authViewModel.clearStoredCredentials(activity);
                    String uid = firebaseUser.getUid();
                    authViewModel.checkProfileExists(uid);
                    return;
                }
                // An action-code failure publishes EXPIRED instead of ERROR and leaves
                // errorMessage unchanged.
                if (task.getException() instanceof FirebaseAuthActionCodeException) {
                    authViewModel.authState.setValue(AuthViewModel.AuthState.EXPIRED);
                    AppLogger.sink.error(task.getException(), "Link is expired");
                    return;
                }
                authViewModel.authState.setValue(authState);
                MutableLiveData errorMessage = authViewModel.errorMessage;
                Exception exception = task.getException();
                if (exception != null) {
                    obj = exception.getMessage();
                }
                errorMessage.setValue(obj);
                AppLogger.sink.error(task.getException(), "Error signing in with email link");
                return;
            case 1:
                AuthViewModel authViewModel2 = this.viewModel;
                Activity activity2 = this.activity;
                if (task.isSuccessful()) {
                    AppLogger.sink.info("FB Login success");
                    AuthResult authResult2 = (AuthResult) task.getResult();
                    if (authResult2 != null) {
                        firebaseUser2 = authResult2.getUser();
                    }
                    Intrinsics.checkNotNull(firebaseUser2);
                    String uid3 = firebaseUser2.getUid();
                    // Here the profile check runs before the login time is recorded, and stored
                    // credentials are not cleared.
                    authViewModel2.checkProfileExists(uid3);
                    authViewModel2.recordLoginTime(activity2);
                    return;
                }
                authViewModel2.authState.setValue(authState);
                MutableLiveData errorMessage2 = authViewModel2.errorMessage;
                Exception exception2 = task.getException();
                if (exception2 != null) {
                    obj = exception2.getMessage();
                }
                errorMessage2.setValue(obj);
                AppLogger.sink.error(task.getException(), "FB Login failed");
                // Length 0 is Toast.LENGTH_SHORT; only handler 1 and the default show a toast on
                // failure.
                Toast.makeText(activity2, "Authentication failed.", 0).show();
                return;
            case 2:
                AuthViewModel authViewModel3 = this.viewModel;
                Activity activity3 = this.activity;
                // Same steps as handler 0 on success, plus a messaging-token update with the same
                // uid; on failure there is no EXPIRED branch, so action-code errors also become
                // ERROR.
                if (task.isSuccessful()) {
                    AppLogger.sink.info("Successfully signed in with email link!");
                    AuthResult authResult3 = (AuthResult) task.getResult();
                    if (authResult3 != null) {
                        firebaseUser = authResult3.getUser();
                    }
                    Intrinsics.checkNotNull(firebaseUser);
                    AppLogger.sink.info("UID: %s", firebaseUser.getUid());
                    authViewModel3.recordLoginTime(activity3);
                    authViewModel3.clearStoredCredentials(activity3);
                    String uid4 = firebaseUser.getUid();
                    authViewModel3.checkProfileExists(uid4);
                    String uid5 = firebaseUser.getUid();
                    authViewModel3.updateMessagingToken(activity3, uid5);
                    return;
                }
                authViewModel3.authState.setValue(authState);
                MutableLiveData errorMessage3 = authViewModel3.errorMessage;
                Exception exception3 = task.getException();
                if (exception3 != null) {
                    obj = exception3.getMessage();
                }
                errorMessage3.setValue(obj);
                AppLogger.sink.error(task.getException(), "Error signing in with email link");
                return;
            // Any variant other than 0, 1 or 2 lands here: it records the login time first, then
            // checks the profile, then updates the messaging token.
            default:
                AuthViewModel authViewModel4 = this.viewModel;
                Activity activity4 = this.activity;
                if (task.isSuccessful()) {
                    AppLogger.sink.info("FB Login success");
                    AuthResult authResult4 = (AuthResult) task.getResult();
                    if (authResult4 != null) {
                        firebaseUser = authResult4.getUser();
                    }
                    Intrinsics.checkNotNull(firebaseUser);
                    authViewModel4.recordLoginTime(activity4);
                    String uid6 = firebaseUser.getUid();
                    authViewModel4.checkProfileExists(uid6);
                    String uid7 = firebaseUser.getUid();
                    authViewModel4.updateMessagingToken(activity4, uid7);
                    return;
                }
                authViewModel4.authState.setValue(authState);
                MutableLiveData errorMessage4 = authViewModel4.errorMessage;
                Exception exception4 = task.getException();
                if (exception4 != null) {
                    obj = exception4.getMessage();
                }
                errorMessage4.setValue(obj);
                AppLogger.sink.error(task.getException(), "FB Login failed");
                Toast.makeText(activity4, "Authentication failed.", 0).show();
                return;
        }
    }
}
