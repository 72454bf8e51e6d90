package storage;

import sa.x_2;

/**
 * On a() it reaches through the task's a field to its a, casts that to sa.x_2 and calls v(null).
 * kind chooses a branch, but both branches use the same task.
 */
public final class TaskResultSetter implements sa.c_2 {

    public final int kind;

    public final sa.q_2 task;

    public TaskResultSetter(sa.q_2 task, int i) {
        this.kind = i;
        this.task = task;
    }

    @Override // sa.c_2
    public final void a() {
        sa.q_2 source;
        switch (this.kind) {
            case 0:
                source = this.task;
                break;
            default:
                source = this.task;
                break;
        }
        ((x_2) ((sa.q_2) source.a).a).v(null);
    }
}
