/*
 * Logs at debug level whether a completed Void task succeeded. The kind set at construction picks
 * the wording: 0 is for URL creation, and any other value is for deleting the old avatar. Two
 * shared instances cover these cases.
 */
package app.box.listeners;

import com.callefen.android.profile.EditProfileFragment;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

public final class ResultLogListener implements OnCompleteListener<Void> {
    public static final ResultLogListener urlCreated = new ResultLogListener(0);
    public static final ResultLogListener avatarDeleted = new ResultLogListener(1);
    public final int kind;

    public ResultLogListener(int type) {
        this.kind = type;
    }

    @Override
    public void onComplete(Task<Void> task) {
        switch (this.kind) {
            case 0:
                if (task.isSuccessful()) {
                    Timber.d("URL created");
                } else {
                    Timber.d("Failed to create URL");
                }
                return;
            default:
                int i = EditProfileFragment.INITIAL_STATE;
                // Puts the success flag into the message as true or false, instead of choosing
                // between two texts.
                Timber.d(Intrinsics.stringPlus("Old avatar deleted successfully? ", Boolean.valueOf(task.isSuccessful())));
        }
    }
}
