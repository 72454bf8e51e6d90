/*
 * Runs one upload attempt for a target and signals the end of the attempt through the given
 * callback. It first runs a CallbackDispatcher over the event store on the transport queue. Then
 * it checks the active network: without one it queues a RetryTask, and with one it calls
 * uploadBatch. A TaskQueueException from these steps reschedules the target with attempt plus one.
 */
package app.transport.dispatch;

import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import app.callbacks.CallbackDispatcher;

import java.util.Objects;

import persistence.Loader;

import sync.TaskQueue;
import sync.TaskQueueException;

import target.UploadTarget;

public final class RetryUploadTask implements Runnable {

    public final EventUploader uploader;
    public final UploadTarget target;
    public final int attempt;
    public final Runnable callback;

    public RetryUploadTask(EventUploader uploader, UploadTarget target, int attempt, Runnable callback) {
        this.uploader = uploader;
        this.target = target;
        this.attempt = attempt;
        this.callback = callback;
    }

    @Override
    public final void run() {
        EventUploader uploader = this.uploader;
        UploadTarget target = this.target;
        int attempt = this.attempt;
        Runnable callback = this.callback;
        Objects.requireNonNull(uploader);

        try {
            TaskQueue queue = uploader.transport;
            Loader store = uploader.eventStore;
            Objects.requireNonNull(store);
            queue.runGuarded(new CallbackDispatcher(store));
            Object service = uploader.context.getSystemService("connectivity");
            boolean connected = false;
            // A null active network counts as disconnected, as does a network that is present but
            // not connected.
            NetworkInfo activeNetworkInfo = ((ConnectivityManager) service).getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) {
                    connected = true;
                }
            }

            // Without a connection the upload is rescheduled instead of attempted.
            if (!connected) {
                uploader.transport.runGuarded(new RetryTask(uploader, target, attempt));
            } else {
                uploader.uploadBatch(target, attempt);
            }
        } catch (TaskQueueException e) {
            // Only TaskQueueException is caught here; any other exception propagates after the
            // finally block.
            uploader.scheduler.onStatusChanged(target, attempt + 1);
        } finally {
            // Runs after a successful upload, a queued retry and an exception alike, so the caller
            // learns that the attempt ended in every case.
            callback.run();
        }

    }
}
