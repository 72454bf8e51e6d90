/*
 * Logs the outcome of a completed Void task at debug level, with the wording picked by the kind
 * set at construction. There are two shared instances: kind 0 reports notice submission and kind 1
 * reports follow request updates. Any value other than 0 takes the follow request branch.
 */
package app.box.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public final class RequestResultListener implements OnCompleteListener<Void> {
    public static final RequestResultListener noticeSubmitted = new RequestResultListener(0);
    public static final RequestResultListener followRequest = new RequestResultListener(1);
    public final int kind;

    public RequestResultListener(int type) {
        this.kind = type;
    }

    @Override
    public void onComplete(Task<Void> task) {
        switch (this.kind) {
            case 0:
                if (task.isSuccessful()) {
                    Timber.d("Notice submitted");
                } else {
                    Timber.d("Notice failed");
                }
                return;
            // Reached by kind 1 and by every other non-zero kind.
            default:
                if (task.isSuccessful()) {
                    Timber.d("Follow request updated");
                } else {
                    Timber.Tree logger = Timber.Forest;
                    // task.getException() may be null, and then null is passed in place of the error message.
                    Exception error = task.getException();
                    // Timber fills the %s placeholder with the message argument, printing null
                    // when the message is null.
                    logger.d("Error deleting request related data: %s", error != null ? error.getMessage() : null);
                }
        }
    }
}
