/*
 * Sends one stored batch of events for an upload target to its backend and passes the outcome to a
 * follow-up task. uploadBatch gets the batch through transport.runGuarded and returns early when
 * it is empty. Otherwise it converts each stored event and sends the list with the target's
 * extras. Finally it queues an UploadResultHandler with the response, the same events and the
 * attempt number.
 */
package app.transport.dispatch;

import android.content.Context;

import backend.Backend;
import backend.BackendLookup;
import backend.BatchRequest;

import clock.Clock;

import com.google.android.datatransport.runtime.backends.BackendResponse;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.Executor;

import logging.Logger;

import persistence.Loader;
import persistence.StoredEvent;

import sync.TaskQueue;

import target.UploadTarget;

public class EventUploader {

    public final Context context;
    public final Loader eventStore;
    public final TaskListener scheduler;
    public final Executor executor;
    public final TaskQueue transport;
    public final Clock clock;
    public final BackendLookup backendRegistry;

    public EventUploader(Context context, BackendLookup backendRegistry, Loader eventStore, TaskListener scheduler, Executor executor, TaskQueue transport, Clock clock) {
        this.context = context;
        this.backendRegistry = backendRegistry;
        this.eventStore = eventStore;
        this.scheduler = scheduler;
        this.executor = executor;
        this.transport = transport;
        this.clock = clock;
    }

    public void uploadBatch(UploadTarget request, int attempt) {
        Backend backend = this.backendRegistry.get(request.getBackendName());

        // The iterable is walked twice, once to test for emptiness and once to copy, so it must
        // give a fresh iterator each time.
        Iterable events = (Iterable) this.transport.runGuarded(new CompositeCallback(this, request));
        // An empty batch returns before any send, so no result handler is queued for it.
        if (!events.iterator().hasNext()) {
            return;
        }

        BackendResponse response;
        if (backend == null) {
            Logger.e("Uploader", "Unknown backend for %s, deleting event batch for it...", request);
            // With no backend registered under the name, nothing is sent, but the response from
            // a() still goes through the same result handling below.
            response = BackendResponse.a();
        } else {
            ArrayList list = new ArrayList();
            Iterator iterator = events.iterator();

            while (iterator.hasNext()) {
                StoredEvent event = (StoredEvent) iterator.next();
                list.add(event.getEvent());
            }

            byte[] extras = request.getExtras();
            response = backend.send(new BatchRequest(list, extras, null));
        }

        this.transport.runGuarded(new UploadResultHandler(this, response, events, request, attempt));
    }
}
