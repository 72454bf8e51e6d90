/*
 * Logs at debug level whether a completed Void task succeeded, through one shared stateless
 * instance; it never reads the task's result or exception.
 */
package app.box.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public final class NoticeSubmitListener implements OnCompleteListener<Void> {
    public static final NoticeSubmitListener INSTANCE = new NoticeSubmitListener();

    @Override
    public void onComplete(Task<Void> task) {
        // A cancelled task is also not successful, so it logs the failure line.
        if (task.isSuccessful()) {
            Timber.d("Notice submitted");
        } else {
            Timber.d("Notice failed");
        }
    }
}
