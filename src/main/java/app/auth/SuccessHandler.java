package app.auth;

import androidx.fragment.app.FragmentActivity;

import app.account.SignInResult;
import app.account.TokenResult;
import app.logging.AppLogger;
import app.model.QueryHolder;
import app.tasks.SuccessListener;
import app.tokens.AuthProvider;
import app.tokens.TokenCallback;

import com.callefen.android.auth.AuthViewModel;
import com.callefen.android.auth.LoginFragment;

import java.util.Objects;

import oc.q_2;

public final class SuccessHandler implements SuccessListener {
    public final int kind;
    public final Object target;

    public SuccessHandler(LoginFragment loginFragment) {
        this.kind = 2;
        this.target = loginFragment;
    }

    public SuccessHandler(AuthProvider.Callback callback, int kind) {
        this.kind = kind;
        this.target = callback;
    }

    @Override
    public final void onSuccess(Object obj) {
        switch (this.kind) {
            case 0:
                ((TokenCallback) this.target).onToken(((QueryHolder) obj).getPath());
                return;
            case 1:
                ((TokenCallback) this.target).onToken(((TokenResult) obj).token);
                return;
            default:
                LoginFragment loginFragment = (LoginFragment) this.target;
                SignInResult signInResult = (SignInResult) obj;
                int requestCode = LoginFragment.facebookRequestCode;
                AppLogger.LogSink appLogger = AppLogger.LOG;
                appLogger.d("activitySignIn:onSuccess:" + signInResult.getUser());
                q_2 user = signInResult.getUser();
                FragmentActivity activity = loginFragment.getActivity();
                if (activity != null) {
                    AuthViewModel authViewModel = loginFragment.getAuthViewModel();
                    String userKey = user == null ? null : user.R();
                    Objects.requireNonNull(userKey);
                    Objects.requireNonNull(authViewModel);
                    appLogger.d("Sign in by Apple called");
                    authViewModel.attachActivity(activity);
                    authViewModel.storeUserKey(userKey);
                    authViewModel.startAppleSignIn(activity, userKey);
                    return;
                }
                return;
        }
    }
}
