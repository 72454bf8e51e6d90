/*
 * Turns a completed Void task into a Kotlin Boolean callback, so callers learn the outcome without
 * handling the Task. The type set at construction selects a branch in onComplete. Branches 0 and 2
 * through 5 and the default all behave the same way, and branch 1 adds a debug log of the
 * box-close outcome. The callback is always invoked before any logging, so if the callback throws,
 * the log line is skipped.
 */
package app.box.listeners;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import timber.log.Timber;

/**
 * Reports task.isSuccessful() to callback.a as true or false, exactly once per call. Type 1 also writes
 * messages; every other type, including unknown values, only reports.
 */
public final class SuccessCallback implements OnCompleteListener<Void> {
    /**
     * Branch selector read on every completion; it is fixed when the listener is built.
     */
    public final int type;
    /**
     * Receives true when the task succeeded, and false when it failed or was cancelled.
     */
    public final Function1<Boolean, Unit> callback;

    /**
     * Takes the callback first and the type second.
     */
    public SuccessCallback(Function1<Boolean, Unit> myCallback, int type) {
        this.type = type;
        this.callback = myCallback;
    }

    @Override
    public void onComplete(Task<Void> task) {
        switch (this.type) {
            case 0: {
                Function1<Boolean, Unit> myCallback = this.callback;
                // A null callback throws here, when the task completes rather than when the
                // listener is built, and it throws before the task is inspected.
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
            case 1: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                // On success the callback runs first and the log line follows it.
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    Timber.d("Box closed successfully");
                    return;
                } else {
                    // On failure, false is reported first and the exception message is logged
                    // afterwards.
                    myCallback.invoke(false);
                    Timber.Tree logger = Timber.Forest;
                    // task.getException() may return null, so the message then carries null in place of the
                    // error text.
                    Exception error = task.getException();
                    logger.d(Intrinsics.stringPlus("Box close error: ", error != null ? error.getMessage() : null));
                    return;
                }
            }
            case 2: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
            case 3: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
            case 4: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
            case 5: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
            // Reached by any type outside 0 to 5, which reports exactly as type 0 does.
            default: {
                Function1<Boolean, Unit> myCallback = this.callback;
                Intrinsics.checkNotNullParameter(myCallback, "$myCallback");
                if (task.isSuccessful()) {
                    myCallback.invoke(true);
                    return;
                } else {
                    myCallback.invoke(false);
                    return;
                }
            }
        }
    }
}
