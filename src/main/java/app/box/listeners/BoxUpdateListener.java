/*
 * Handles the completion of a database write task by posting its outcome into a live value on the
 * box view model. Kinds 0 and 1 both log the result and set isLoaded to true on success or false
 * on failure. Kind 2 and any other kind copy the task's success flag into isBoxOpen.
 */
package app.box.listeners;

import com.callefen.android.box.BoxViewModel;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import timber.log.Timber;

public final class BoxUpdateListener implements OnCompleteListener<Void> {
    public final int kind;
    public final BoxViewModel viewModel;

    public BoxUpdateListener(BoxViewModel boxViewModel, int i) {
        this.kind = i;
        this.viewModel = boxViewModel;
    }

    @Override
    public final void onComplete(Task<Void> task) {
        // This stays null, so when a failed task carries no exception the log line reads "Box
        // update error: null".
        String message = null;
        switch (this.kind) {
            case 0: {
                if (task.isSuccessful()) {
                    Timber.d("Box name updated successfully");
                    // Both branches set isLoaded, so every completed task writes it once, whatever
                    // the outcome.
                    viewModel.isLoaded.setValue(Boolean.TRUE);
                } else {
                    Timber.Tree logger = Timber.Forest;
                    Exception e = task.getException();
                    logger.d("Box update error: " + (e != null ? e.getMessage() : message));
                    viewModel.isLoaded.setValue(Boolean.FALSE);
                }
                return;
            }
            case 1: {
                if (task.isSuccessful()) {
                    Timber.d("Box name updated successfully");
                    viewModel.isLoaded.setValue(Boolean.TRUE);
                } else {
                    Timber.Tree logger = Timber.Forest;
                    Exception e = task.getException();
                    logger.d("Box update error: " + (e != null ? e.getMessage() : message));
                    viewModel.isLoaded.setValue(Boolean.FALSE);
                }
                return;
            }
            case 2:
                // Passes task.isSuccessful() through unchanged, so a failed task posts false.
                viewModel.isBoxOpen.setValue(task.isSuccessful());
                return;
            default:
                viewModel.isBoxOpen.setValue(task.isSuccessful());
                return;
        }
    }
}
