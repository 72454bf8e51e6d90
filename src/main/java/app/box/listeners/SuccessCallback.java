package app.box.listeners;

import jg.l_2;
import sa.d_2;
import sa.i_2;

/**
 * Reports task.r() to callback.a as true or false, exactly once per call. Type 1 also writes
 * messages; every other type, including unknown values, only reports.
 */
public final class SuccessCallback implements d_2 {
    public final int type;
    public final l_2 callback;

    public SuccessCallback(l_2 myCallback, int type) {
        this.type = type;
        this.callback = myCallback;
    }

    @Override
    public void a(i_2 task) {
        switch (this.type) {
            case 0: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
            case 1: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    // Only type 1 writes a message, on success and on failure alike.
                    jh.a_2.a.a("Box closed successfully");
                    return;
                } else {
                    myCallback.a(false);
                    jh.a_2.a_3 logger = jh.a_2.a;
                    // task.m() may return null, so the message then carries null in place of the
                    // error text.
                    Exception error = task.m();
                    logger.a(m6.a_2.t("Box close error: ", error != null ? error.getMessage() : null));
                    return;
                }
            }
            case 2: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
            case 3: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
            case 4: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
            case 5: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
            // Any type value other than 0 to 5 lands here and behaves like types 0, 2, 3, 4 and 5.
            default: {
                l_2 myCallback = this.callback;
                m6.a_2.k(myCallback, "$myCallback");
                if (task.r()) {
                    myCallback.a(true);
                    return;
                } else {
                    myCallback.a(false);
                    return;
                }
            }
        }
    }
}
