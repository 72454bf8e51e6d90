package storage;

import java.util.Objects;

/**
 * Invokes one listener for a q_2 owner through a(obj, obj2), where obj is the listener and obj2 an
 * optional result. Each branch first calls r_2.c.a with the owner, then calls the listener. Kind 0
 * passes the result to c, kind 1 passes result.a() to onFailure, kind 2 passes the owner to a, and
 * any other kind calls a() without arguments.
 */
public final class TaskListenerDispatcher implements u_2.a_2 {

    public final int kind;

    public final q_2 owner;

    public TaskListenerDispatcher(q_2 onSuccessListener, int kind) {
        this.kind = kind;
        this.owner = onSuccessListener;
    }

    @Override
    public final void a(Object obj, Object obj2) {
        switch (this.kind) {
            case 0:
                q_2 owner = this.owner;
                sa.f_2 listener = (sa.f_2) obj;
                q_2.a_2 result = (q_2.a_2) obj2;
                // A null owner throws here, before r_2.c.a or the listener runs.
                Objects.requireNonNull(owner);
                r_2.c.a(owner);
                listener.c(result);
                return;
            case 1:
                q_2 owner2 = this.owner;
                sa.e_2 listener2 = (sa.e_2) obj;
                q_2.a_2 result2 = (q_2.a_2) obj2;
                Objects.requireNonNull(owner2);
                r_2.c.a(owner2);
                listener2.onFailure(result2.a());
                return;
            case 2:
                q_2 owner3 = this.owner;
                sa.d_2 listener3 = (sa.d_2) obj;
                Objects.requireNonNull(owner3);
                r_2.c.a(owner3);
                // This kind ignores obj2 and gives the listener the owner itself.
                listener3.a(owner3);
                return;
            default:
                q_2 owner4 = this.owner;
                sa.c_2 listener4 = (sa.c_2) obj;
                Objects.requireNonNull(owner4);
                r_2.c.a(owner4);
                listener4.a();
                return;
        }
    }
}
