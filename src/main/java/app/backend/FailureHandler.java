/*
 * Logs failures of two asynchronous lookups through shared listener instances, with the log level
 * picked by a kind code.
 */
package app.backend;

import logging.AppLogger;
import com.google.android.gms.tasks.OnFailureListener;

/**
 * Logs failures of the dynamic link lookup and of the pending Apple sign-in check.
 */
public final class FailureHandler implements OnFailureListener {
    /**
     * 0 logs an error that includes the exception message; any other value logs a warning.
     */
    public final int kind;
    /**
     * Shared instances, so callers pass these rather than creating a listener per call.
     */
    public static final FailureHandler DYNAMIC_LINK_FAILURE = new FailureHandler(0);
    public static final FailureHandler APPLE_PENDING_FAILURE = new FailureHandler(1);

    @Override
    public final void onFailure(Exception exception) {
        switch (this.kind) {
            case 0:
                Exception e2 = exception;
                AppLogger.sink.error(e2, "getDynamicLink:onFailure: %s", e2.getMessage());
                return;
            default:
                AppLogger.sink.warn(exception, "Apple checkPending:onFailure");
                return;
        }
    }

    public FailureHandler(int i) {
        this.kind = i;
    }
}
