/*
 * Subscribes an auth listener once a token source becomes available, and the mode chooses which
 * source. Mode 0 registers a new mode 1 ExecutorCallback as a token listener on the auth token
 * source. Any other mode registers an EventForwarder on the check token source, which passes each
 * token to the listener on the executor.
 */
package app.auth;

import app.authtoken.AuthTokenSource;
import app.authtoken.TokenListener;
import app.checktoken.CheckTokenSource;
import app.inject.BoxAdapter;
import app.inject.LateProvider;
import app.tokens.AuthProvider;

import java.util.concurrent.ExecutorService;

public final class ExecutorCallback implements LateProvider.Handler, TokenListener {
    public final int mode;
    public final ExecutorService executor;
    public final AuthProvider.Listener listener;

    @Override
    public void onProvide(BoxAdapter boxAdapter) {
        // Mode 0 registers with the auth token source, any other mode with the check token source
        switch (this.mode) {
            case 0:
                ((AuthTokenSource) boxAdapter.get()).addTokenListener(new ExecutorCallback(this.executor, this.listener, 1));
                return;
            // Mode 2, which SecondaryClientHolder passes, takes this branch.
            default:
                ((CheckTokenSource) boxAdapter.get()).addTokenListener(new EventForwarder(this.executor, this.listener));
                return;
        }
    }

    public ExecutorCallback(ExecutorService executorService, AuthProvider.Listener listener, int mode) {
        this.mode = mode;
        // Both branches store the same fields, so the mode only matters later in onProvide.
        switch (mode) {
            case 1:
                this.executor = executorService;
                this.listener = listener;
                return;
            default:
                this.executor = executorService;
                this.listener = listener;
                return;
        }
    }
}
