/*
 * Failure listener that logs the exception message after the prefix Error: through AppLogger; it
 * holds no state, so its single shared instance can be attached to many tasks.
 */
package app.profile.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.callefen.android.profile.UserProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;

public final class DefaultErrorLogger implements OnFailureListener {
    public static final DefaultErrorLogger instance = new DefaultErrorLogger();

    @Override
    public final void onFailure(Exception exc) {
        int zero = UserProfileFragment.ZERO;
        AppLogger.INSTANCE.log(Intrinsics.stringPlus("Error: ", exc.getMessage()));
    }
}
