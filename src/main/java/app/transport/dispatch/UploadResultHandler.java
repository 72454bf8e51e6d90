/*
 * Applies a backend response to the event store and scheduler as a task on the transport queue. A
 * transient error marks the events as failed and reschedules the target with attempt plus one. Any
 * other status marks them as succeeded and records a next call time when the status is OK. It then
 * calls scheduler.onFlagChanged if the target still has pending events.
 */
package app.transport.dispatch;

import com.google.android.datatransport.runtime.backends.BackendResponse;

import java.util.Objects;

import persistence.Loader;

import sync.TaskQueue;

import target.UploadTarget;

public final class UploadResultHandler implements TaskQueue.Task {

    public final EventUploader uploader;
    public final BackendResponse response;
    public final Iterable events;
    public final UploadTarget target;
    public final int attempt;

    public UploadResultHandler(EventUploader uploader, BackendResponse response, Iterable events, UploadTarget target, int attempt) {
        this.uploader = uploader;
        this.response = response;
        this.events = events;
        this.target = target;
        this.attempt = attempt;
    }

    @Override
    public final Object execute() {
        EventUploader uploader = this.uploader;
        BackendResponse response = this.response;
        Iterable events = this.events;
        UploadTarget target = this.target;
        int attempt = this.attempt;
        Objects.requireNonNull(uploader);
        // A transient error returns early, so recordSuccess, the next call time and the pending
        // check are all skipped.
        if (response.c() == BackendResponse.Status.TRANSIENT_ERROR) {
            uploader.eventStore.recordFailure(events);
            uploader.scheduler.onStatusChanged(target, attempt + 1);
            return null;
        } else {
            Loader store = uploader.eventStore;
            store.recordSuccess(events);
            if (response.c() == BackendResponse.Status.OK) {
                Loader nextCallStore = uploader.eventStore;
                // b() is added as an offset to the current time: with getTime() at 1000 and b() at
                // 500, the next call time is 1500.
                long nextCallTime = uploader.clock.getTime() + response.b();
                nextCallStore.recordNextCallTime(target, nextCallTime);
            }

            Loader pendingStore = uploader.eventStore;
            if (pendingStore.hasPendingEvents(target)) {
                uploader.scheduler.onFlagChanged(target, 1, true);
            }

            return null;
        }
    }
}
