package app.box.listeners;

public final class RequestResultCallback implements sa.d_2 {
  public static final RequestResultCallback deleteCallback = new RequestResultCallback(1);
  public final int kind;
  public static final RequestResultCallback markPlayedCallback = new RequestResultCallback(0);

  @Override
  public final void a(sa.i_2 task) {

    if (this.kind != 0) {

      if (task.r()) {
        jh.a_2.a.a("Request data deleted");
        return;
      } else {
        Exception exception = task.m();
        jh.a_2.a.a(exception == null ? null : exception.getMessage(), "Error deleting request related data");
        return;
      }

    } else {
      if (task.r()) {
        jh.a_2.a.a("Request markAsPlayed function successful");
        return;
      } else {
        jh.a_2.a.a("Request markAsPlayed function unsuccessful");
        return;
      }
    }
  }

  public RequestResultCallback(int i) {
    this.kind = i;
  }
}
