package storage;

/**
 * Failure listener that sends any exception to the held listener's a.w. kind selects a switch
 * branch, but both branches pick the same listener, so kind does not change the outcome.
 */
public final class TaskFailureHandler implements sa.e_2 {

    public final int kind;

    public final sa.j_2 listener;

    public TaskFailureHandler(sa.j_2 listener, int i) {
        this.kind = i;
        this.listener = listener;
    }

    @Override // sa.e_2
    public final void onFailure(Exception exc) {
        sa.j_2 source;
        switch (this.kind) {
            case 0:
                source = this.listener;
                break;
            default:
                source = this.listener;
                break;
        }
        source.a.w(exc);
    }
}
