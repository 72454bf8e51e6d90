package app.box.listeners;

import sa.e_2;

/**
 * Shared failure handler. An exception without a message yields null in the text.
 */
public final class ErrorLogListener implements e_2 {
    public static final ErrorLogListener INSTANCE = new ErrorLogListener();

    @Override
    public void onFailure(Exception e) {
        jh.a_2.a.a(m6.a_2.t("Error: ", e.getMessage()));
    }
}
