/*
 * Pauses the managed connection when the app moves to the background and resumes it when it
 * returns, using "app_in_background" as the reason for both calls.
 */
package app.auth;

import app.connection.ConnectionControl;
import app.connection.ManagedConnection;
import app.platform.AppState;

public class BackgroundListener implements AppState.StateListener {
    public final ConnectionControl logger;

    public BackgroundListener(PlatformContext lifecycle, ConnectionControl logger) {
        this.logger = logger;
    }

    @Override
    public void onBackgroundChanged(boolean inBackground) {
        // The same reason string is used for interrupt and resume, so the two calls form a pair.
        // The field must really hold a ManagedConnection, or the cast throws ClassCastException.
        if (inBackground) ((ManagedConnection) logger).interrupt("app_in_background");
        else ((ManagedConnection) logger).resume("app_in_background");
    }
}
