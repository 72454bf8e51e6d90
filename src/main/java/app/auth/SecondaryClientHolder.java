/*
 * Supplies tokens from a CheckTokenSource that a LateProvider makes available later. The
 * constructor asks the provider to run a CallbackDispatcher when the source is ready. requestAuth
 * uses cachedClient, which starts empty. While it is empty, the callback gets a null token at
 * once. Otherwise a token is fetched and the result goes to kind 1 success and failure handlers.
 * subscribe attaches listeners through an EventForwarder once the source exists.
 */
package app.auth;

import app.callbacks.CallbackDispatcher;
import app.checktoken.CheckTokenSource;
import app.components.PendingProvider;
import app.inject.LateProvider;
import app.tokens.AuthProvider;
import app.tokens.TokenCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class SecondaryClientHolder implements AuthProvider {
    public final LateProvider<CheckTokenSource> provider;
    public final AtomicReference<CheckTokenSource> cachedClient;

    public SecondaryClientHolder(LateProvider<CheckTokenSource> provider) {
        this.provider = provider;
        this.cachedClient = new AtomicReference<>();

        ((PendingProvider) provider).whenAvailable(new CallbackDispatcher(this));
    }

    @Override
    public void requestAuth(boolean forceRefresh, AuthProvider.Callback callback) {
        // The reference is read once, so the check and the getToken call see the same instance.
        final CheckTokenSource client = cachedClient.get();
        if (client != null) {
            client.getToken(forceRefresh)
                    .addSuccessListener(new SuccessHandler(callback, 1))
                    .addFailureListener(new FailureHandler(callback, 1));
        } else {
            ((TokenCallback) callback).onToken(null);
        }
    }

    @Override
    public void subscribe(ExecutorService executor, AuthProvider.Listener listener) {
        ((PendingProvider) provider).whenAvailable(new ExecutorCallback(executor, listener, 2));
    }
}
