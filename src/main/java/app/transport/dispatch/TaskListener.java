/*
 * Callback told when a request's status or one of its boolean flags changes.
 */
package app.transport.dispatch;

import g7.i_2;

public interface TaskListener {
    public  void onStatusChanged(i_2 request,int status);

    public void onFlagChanged(i_2 request, int flag, boolean value);
}
