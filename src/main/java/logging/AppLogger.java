/*
 * Forwards every call, a format string plus arguments, to Timber at a fixed level. log, d, debug
 * and logf go to debug, v goes to verbose, info to info, warn to warn, and error and e go to
 * error. The static methods and the LogSink instance methods behave the same for each shared name.
 * The five LogSink fields all hold the single Companion object, so every route ends in the same
 * Timber call.
 */
package logging;

import timber.log.Timber;

/** The app's logger: the names its callers use, all written through Timber. */
public final class AppLogger {

    /** What the callers reach through the fields below. */
    public static class LogSink {
        public void log(String message, Object... args) {
            Timber.d(message, args);
        }

        public void d(String message, Object... args) {
            Timber.d(message, args);
        }

        public void debug(String message, Object... args) {
            Timber.d(message, args);
        }

        public void info(String message, Object... args) {
            Timber.i(message, args);
        }

        public void warn(Throwable t, String message, Object... args) {
            Timber.w(t, message, args);
        }

        public void error(Throwable t, String message, Object... args) {
            Timber.e(t, message, args);
        }

        public void e(Throwable t, String message, Object... args) {
            Timber.e(t, message, args);
        }
    }

    /**
     * Declares no members of its own, so it behaves exactly like LogSink.
     */
    public static final class Companion extends LogSink {
    }

    public static final Companion Companion = new Companion();
    public static final LogSink INSTANCE = Companion;
    public static final LogSink sink = Companion;
    public static final LogSink logger = Companion;
    public static final LogSink LOG = Companion;
    public static final LogSink instance = Companion;

    /**
     * The private constructor prevents instances of AppLogger; callers use only its static methods
     * and fields.
     */
    private AppLogger() {
    }

    public static void log(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void d(String message, Object... args) {
        Timber.d(message, args);
    }

    public static void v(String message, Object... args) {
        Timber.v(message, args);
    }

    public static void debug(String message, Object... args) {
        Timber.d(message, args);
    }

    /**
     * Same as d: Timber formats the message with args and logs it at debug level.
     */
    public static void logf(String message, Object... args) {
        Timber.d(message, args);
    }
}
