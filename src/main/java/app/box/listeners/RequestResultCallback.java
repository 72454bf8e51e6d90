/*
 * Logs the outcome of a Task with no result value at debug level; two shared instances exist,
 * markPlayedCallback for kind 0 and deleteCallback for kind 1.
 */
package app.box.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import timber.log.Timber;

public final class RequestResultCallback implements OnCompleteListener<Void> {
  public static final RequestResultCallback deleteCallback = new RequestResultCallback(1);
  public final int kind;
  public static final RequestResultCallback markPlayedCallback = new RequestResultCallback(0);

  @Override
  public final void onComplete(Task<Void> task) {

    // Any nonzero kind is handled as a delete; a failed delete logs the exception message, or null
    // when the task carries no exception.
    if (this.kind != 0) {

      if (task.isSuccessful()) {
        Timber.d("Request data deleted");
        return;
      } else {
        Exception exception = task.getException();
        Timber.d("Error deleting request related data: %s", exception == null ? null : exception.getMessage());
        return;
      }

    } else {
      if (task.isSuccessful()) {
        Timber.d("Request markAsPlayed function successful");
        return;
      } else {
        // The markAsPlayed failure log does not include the exception.
        Timber.d("Request markAsPlayed function unsuccessful");
        return;
      }
    }
  }

  public RequestResultCallback(int i) {
    this.kind = i;
  }
}
