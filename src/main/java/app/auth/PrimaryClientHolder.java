/*
 * Supplies auth tokens from an AuthTokenSource that a LateProvider makes available later. The
 * constructor asks the provider to run a CallbackDispatcher once the source is ready. requestAuth
 * reads cachedClient, which starts empty. While it is empty, the callback gets a null token right
 * away. Otherwise a token is fetched and the outcome goes to kind 0 success and failure handlers.
 * subscribe puts off attaching listeners until the source exists.
 */
package app.auth;

import app.authtoken.AuthTokenSource;
import app.callbacks.CallbackDispatcher;
import app.components.PendingProvider;
import app.inject.LateProvider;
import app.tokens.AuthProvider;
import app.tokens.TokenCallback;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.atomic.AtomicReference;

public class PrimaryClientHolder implements AuthProvider {
    public final LateProvider<AuthTokenSource> provider;
    /**
     * While this is null, requestAuth reports a null token instead of waiting.
     */
    public final AtomicReference<AuthTokenSource> cachedClient;

    public PrimaryClientHolder(LateProvider<AuthTokenSource> provider) {
        this.provider = provider;
        this.cachedClient = new AtomicReference<>();

        ((PendingProvider) provider).whenAvailable(new CallbackDispatcher(this));
    }

    @Override
    public void requestAuth(boolean forceRefresh, AuthProvider.Callback callback) {
        // Reading the reference once means the null check and the call use the same value, even if
        // another thread sets it in between.
        final AuthTokenSource client = cachedClient.get();
        if (client != null) {
            client.getToken(forceRefresh)
                    .addSuccessListener(new SuccessHandler(callback, 0))
                    .addFailureListener(new FailureHandler(callback, 0));
        } else {
            ((TokenCallback) callback).onToken(null);
        }
    }

    @Override
    public void subscribe(ExecutorService executor, AuthProvider.Listener listener) {
        ((PendingProvider) provider).whenAvailable(new ExecutorCallback(executor, listener, 0));
    }
}
