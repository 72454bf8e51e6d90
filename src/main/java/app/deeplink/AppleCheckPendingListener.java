package app.deeplink;

import com.callefen.android.auth.LoginFragment;

/**
 * Success callback for checking a pending Apple sign-in; it only logs the result.
 */
public final class AppleCheckPendingListener implements sa.f_2 {
    public static final AppleCheckPendingListener INSTANCE = new AppleCheckPendingListener();

    @Override
    public final void c(Object o) {
        oc.d_2 result = (oc.d_2) o;
        int requestCode = LoginFragment.facebookRequestCode;
        jh.a_2.a.a(m6.a_2.t("Apple checkPending:onSuccess:", result));
    }
}
