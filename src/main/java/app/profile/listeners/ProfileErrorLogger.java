/*
 * Failure listener that logs the exception message after the prefix Error: through AppLogger; it
 * holds no state, so one shared instance serves every task it is attached to.
 */
package app.profile.listeners;

import com.google.android.gms.tasks.OnFailureListener;
import com.callefen.android.profile.UserProfileFragment;
import kotlin.jvm.internal.Intrinsics;
import logging.AppLogger;

public final class ProfileErrorLogger implements OnFailureListener {
    public static final ProfileErrorLogger instance = new ProfileErrorLogger();

    @Override
    public final void onFailure(Exception exc) {
        int zero = UserProfileFragment.ZERO;
        AppLogger.INSTANCE.log(Intrinsics.stringPlus("Error: ", exc.getMessage()));
    }
}
