package app.refs;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * A counted handle on a shared value. Each copy is one more holder; when the last holder closes,
 * the value is handed to its releaser.
 */
public final class SharedReference<T> {
    private final T value;
    private final Consumer<T> releaser;
    private final int[] holders; // one count shared by all copies; also their lock
    private boolean closed;

    public SharedReference(T value, Consumer<T> releaser) {
        this(value, releaser, new int[] {1});
    }

    private SharedReference(T value, Consumer<T> releaser, int[] holders) {
        this.value = value;
        this.releaser = releaser;
        this.holders = holders;
    }

    public T get() {
        synchronized (holders) {
            if (closed) {
                throw new IllegalStateException("closed");
            }
            return value;
        }
    }

    public void close() {
        synchronized (holders) {
            if (closed) {
                return;
            }
            closed = true;
            holders[0]--;
            if (holders[0] > 0 || releaser == null) {
                return;
            }
        }
        releaser.accept(value);
    }

    /** A new holder of the same value, or null if ref is null or closed. */
    public static <T> SharedReference<T> copyOf(SharedReference<T> ref) {
        if (ref == null) {
            return null;
        }
        synchronized (ref.holders) {
            if (ref.closed) {
                return null;
            }
            ref.holders[0]++;
        }
        return new SharedReference<>(ref.value, ref.releaser, ref.holders);
    }

    /** copyOf of each reference, or null for a null list. */
    public static <T> List<SharedReference<T>> copyAll(List<SharedReference<T>> refs) {
        if (refs == null) {
            return null;
        }
        List<SharedReference<T>> copies = new ArrayList<>(refs.size());
        for (SharedReference<T> ref : refs) {
            copies.add(copyOf(ref));
        }
        return copies;
    }
}
