package app.box.listeners;

import sa.d_2;
import sa.i_2;

/**
 * Shared stateless instance that reports a task's outcome as "Notice submitted" or "Notice
 * failed".
 */
public final class NoticeSubmitListener implements d_2 {
    public static final NoticeSubmitListener INSTANCE = new NoticeSubmitListener();

    @Override
    public void a(i_2 task) {
        if (task.r()) {
            jh.a_2.a.a("Notice submitted");
        } else {
            jh.a_2.a.a("Notice failed");
        }
    }
}
