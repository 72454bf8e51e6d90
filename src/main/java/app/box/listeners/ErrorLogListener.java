/*
 * Logs the message of a failed Google Play services task at debug level through Timber, using one
 * shared stateless instance.
 */
package app.box.listeners;

import com.google.android.gms.tasks.OnFailureListener;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class ErrorLogListener implements OnFailureListener {
    public static final ErrorLogListener INSTANCE = new ErrorLogListener();

    @Override
    public void onFailure(Exception e) {
        Timber.d(Intrinsics.stringPlus("Error: ", e.getMessage()));
    }
}
