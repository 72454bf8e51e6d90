package app.box.listeners;

import sa.d_2;
import sa.i_2;

/**
 * Kind 0 gives the same messages as NoticeSubmitListener. Any other kind reports the follow
 * request.
 */
public final class RequestResultListener implements d_2 {
    public static final RequestResultListener noticeSubmitted = new RequestResultListener(0);
    public static final RequestResultListener followRequest = new RequestResultListener(1);
    public final int kind;

    public RequestResultListener(int type) {
        this.kind = type;
    }

    @Override
    public void a(i_2 task) {
        switch (this.kind) {
            case 0:
                if (task.r()) {
                    jh.a_2.a.a("Notice submitted");
                } else {
                    jh.a_2.a.a("Notice failed");
                }
                return;
            default:
                if (task.r()) {
                    jh.a_2.a.a("Follow request updated");
                } else {
                    jh.a_2.a_3 logger = jh.a_2.a;
                    // task.m() may be null, and then null is passed in place of the error message.
                    Exception error = task.m();
                    logger.a(error != null ? error.getMessage() : null, "Error deleting request related data");
                }
        }
    }
}
