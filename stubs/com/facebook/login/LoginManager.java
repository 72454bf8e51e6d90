// Local stand-in for the Facebook login manager: a login answers at once on the main thread,
// with the local account a run set (setLocalAccount), or with an error since Facebook's sign-in
// server cannot be had here.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import java.util.Collection;

public final class LoginManager {
    private static LoginManager instance;
    private static AccessToken localAccount;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {}

    public static synchronized LoginManager getInstance() {
        if (instance == null) {
            instance = new LoginManager();
        }
        return instance;
    }

    /** The token the next logins hand out; null makes them fail. */
    public static synchronized void setLocalAccount(AccessToken accessToken) {
        localAccount = accessToken;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        FacebookCallback<LoginResult> target = callback;
        AccessToken account;
        synchronized (LoginManager.class) {
            account = localAccount;
        }
        new Handler(Looper.getMainLooper()).post(() -> {
            if (account == null) {
                if (target != null) {
                    target.onError(new FacebookException("Facebook sign-in is not available"));
                }
                return;
            }
            AccessToken.setCurrentAccessToken(account);
            if (target != null) {
                target.onSuccess(new LoginResult(account));
            }
        });
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }
}
