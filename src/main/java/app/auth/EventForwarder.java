/*
 * Relays each token event from the check token source to an auth listener. The listener runs on
 * the supplied executor rather than on the thread that raised the event.
 */
package app.auth;

import app.checktoken.CheckTokenListener;
import app.core.PushToken;
import app.tokens.AuthProvider;
import app.transport.dispatch.DispatchTask;

import java.util.concurrent.ExecutorService;

public final class EventForwarder implements CheckTokenListener {
    public final ExecutorService executor;
    public final AuthProvider.Listener listener;

    @Override
    public final void onEvent(PushToken pushToken) {
        // A new DispatchTask is built for every event, so each token is delivered as its own task.
        executor.execute(new DispatchTask(listener, pushToken));
    }

    public EventForwarder(ExecutorService executor, AuthProvider.Listener listener) {
        this.executor = executor;
        this.listener = listener;
    }
}
