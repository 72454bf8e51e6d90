/*
 * Holds the executor, source, listener and queue a dispatch works with, each set once by the
 * constructor and exposed as a final public field.
 */
package app.transport.dispatch;

import l7.c_2;
import m7.b_2;

import java.util.concurrent.Executor;

public class Dispatcher {
    public final c_2 source;
    public final TaskListener listener;
    public final b_2 queue;
    public final Executor executor;

    public Dispatcher(Executor executor, c_2 source, TaskListener listener, b_2 queue) {
        this.executor = executor;
        this.source = source;
        this.listener = listener;
        this.queue = queue;
    }
}
