/*
 * Handles a successful sign-in for LoginFragment. It logs the signed-in user. If the fragment is
 * still attached to an activity, it uses the fragment's AuthViewModel to record the login time,
 * check that a profile exists for the user's uid and update the messaging token.
 */
package app.auth;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseUser;
import logging.AppLogger;

import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.LoginFragment;

import java.util.Objects;

public final class SuccessHandler implements OnSuccessListener {
    public final int kind;
    public final Object target;

    public SuccessHandler(LoginFragment loginFragment) {
        this.kind = 2;
        this.target = loginFragment;
    }

/* Left out of the build (see README):
    public SuccessHandler(AuthProvider.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

*/
    @Override
    public final void onSuccess(Object obj) {
        // Every kind reaches the default branch, including the 2 set by the LoginFragment
        // constructor.
        switch (this.kind) {
/* Left out of the build (see README):
            case 0:
                ((TokenCallback) this.target).onToken(((QueryHolder) obj).getPath());
                return;
            case 1:
                ((TokenCallback) this.target).onToken(((TokenResult) obj).token);
                return;
*/
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                // The success value is assumed to be an AuthResult. Any other type throws
                // ClassCastException.
                AuthResult signInResult = (AuthResult) obj;
                int requestCode = LoginFragment.facebookRequestCode;
                AppLogger.LogSink appLogger = AppLogger.LOG;
                appLogger.d("activitySignIn:onSuccess:" + signInResult.getUser());
                FirebaseUser user = signInResult.getUser();
                FragmentActivity activity = loginFragment.getActivity();
                // getActivity returns null when the fragment is detached. The result is then only
                // logged and dropped.
                if (activity != null) {
                    AuthViewModel authViewModel = loginFragment.getAuthViewModel();
                    // A missing user gives a null key, and requireNonNull then throws
                    // NullPointerException instead of continuing without an id.
                    String userKey = user == null ? null : user.getUid();
                    Objects.requireNonNull(userKey);
                    Objects.requireNonNull(authViewModel);
                    appLogger.d("Sign in by Apple called");
                    // All three calls share the same activity and uid, and they run in this order.
                    authViewModel.recordLoginTime(activity);
                    authViewModel.checkProfileExists(userKey);
                    authViewModel.updateMessagingToken(activity, userKey);
                    return;
                }
                return;
        }
    }
}
