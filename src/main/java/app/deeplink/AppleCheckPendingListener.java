/*
 * Success listener for a Firebase auth task that logs the AuthResult at debug level under an Apple
 * pending-check label; the shared INSTANCE keeps no state.
 */
package app.deeplink;

import com.callefen.android.auth.LoginFragment;

public final class AppleCheckPendingListener implements com.google.android.gms.tasks.OnSuccessListener<com.google.firebase.auth.AuthResult> {
    public static final AppleCheckPendingListener INSTANCE = new AppleCheckPendingListener();

    @Override
    public final void onSuccess(com.google.firebase.auth.AuthResult result) {
        int requestCode = LoginFragment.facebookRequestCode;
        timber.log.Timber.d(kotlin.jvm.internal.Intrinsics.stringPlus("Apple checkPending:onSuccess:", result));
    }
}
