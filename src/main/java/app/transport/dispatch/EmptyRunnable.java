package app.transport.dispatch;

import com.google.android.datatransport.runtime.scheduling.jobscheduling.AlarmManagerSchedulerBroadcastReceiver;

/**
 * Shared instance whose run() has no effect, so one object can serve every caller.
 */
public final class EmptyRunnable implements Runnable {

    public static final EmptyRunnable INSTANCE = new EmptyRunnable();

    @Override
    public final void run() {
        // Only reads a static field of the receiver class; nothing else happens.
        int ignored = AlarmManagerSchedulerBroadcastReceiver.a;
    }
}
