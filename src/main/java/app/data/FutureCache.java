/*
 * Pairs a string-keyed map of sa.i_2 values with the executor supplied at construction.
 */
package app.data;

import java.util.Map;
import java.util.concurrent.Executor;

public class FutureCache {

    public final Map<String, sa.i_2<String>> futures = new s.a_2<>();
    public final Executor executor;

    public FutureCache(Executor executor) {
        this.executor = executor;
    }

}
