package app.auth;

import android.widget.ProgressBar;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.databinding.AuthBinding;
import com.google.android.gms.tasks.OnFailureListener;
import logging.AppLogger;

import com.callefen.android.auth.LoginFragment;

import java.util.concurrent.ScheduledExecutorService;

public final class FailureHandler implements OnFailureListener {
    public final int kind;
    public final Object target;

    public FailureHandler(LoginFragment loginFragment) {
        this.kind = 2;
        this.target = loginFragment;
    }

/* Left out of the build (see README):
    public FailureHandler(AuthProvider.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

*/
    @Override
    public final void onFailure(Exception exc) {
        int i = 0;
        switch (this.kind) {
/* Left out of the build (see README):
            case 0: {
                AuthProvider.Callback callback = (AuthProvider.Callback) this.target;
                String message = exc.getMessage();
                TokenCallback tokenCallback = (TokenCallback) callback;
                ScheduledExecutorService executor = tokenCallback.executor;
                Connection.AuthCallback listener = tokenCallback.listener;
                executor.execute(new TokenTask(listener, message, 1));
                return;
            }
            case 1:
                AuthProvider.Callback callback2 = (AuthProvider.Callback) this.target;
                // These failures are reported as a missing token rather than an error
                if ((exc instanceof PlatformException) || (exc instanceof TokenUnavailableException)) {
                    i = 1;
                }
                if (i != 0) {
                    ((TokenCallback) callback2).onToken(null);
                    return;
                } else {
                    String message = exc.getMessage();
                    TokenCallback tokenCallback = (TokenCallback) callback2;
                    ScheduledExecutorService executor = tokenCallback.executor;
                    Connection.AuthCallback listener = tokenCallback.listener;
                    executor.execute(new TokenTask(listener, message, 1));
                    return;
                }
*/
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                int requestCode = LoginFragment.facebookRequestCode;
                AuthBinding authBinding = loginFragment.binding;
                ((ProgressBar) authBinding.progressBar).setVisibility(8);
                AuthBinding authBinding2 = loginFragment.binding;
                ((ConstraintLayout) authBinding2.contentLayout).setVisibility(0);
                AppLogger.LOG.e(exc, "activitySignIn:onFailure");
                return;
        }
    }
}
