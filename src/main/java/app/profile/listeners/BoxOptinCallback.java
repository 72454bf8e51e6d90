/*
 * Reacts to a finished Play Services task by mirroring an opt-in flag into the Realtime Database
 * under two paths, one keyed host-then-uid and one uid-then-host. The owner builds it with the
 * ids, the flag, the caller's Boolean callback and a mode, then attaches it with
 * addOnCompleteListener. When that first task fails, the callback receives false and nothing is
 * written. On success, the completion of the database write is handed to SuccessCallback together
 * with the same callback.
 */
package app.profile.listeners;

import java.util.HashMap;

import app.box.listeners.SuccessCallback;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.database.FirebaseDatabase;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

public final class BoxOptinCallback implements OnCompleteListener {
    public final Function1<Boolean, Unit> callback;
    public final String host;
    /**
     * Selects the code passed to SuccessCallback: 0 passes 4 and any other value passes 5. The
     * write itself is identical in both cases.
     */
    public final int mode;
    public final Boolean value;
    public final String uid;

    public BoxOptinCallback(String host, String uid, Boolean value, Function1<Boolean, Unit> callback, int mode) {
        this.mode = mode;
        this.host = host;
        this.uid = uid;
        this.value = value;
        this.callback = callback;
    }

    @Override
    public final void onComplete(Task task) {
        int mode = this.mode;
        String host = this.host;
        String uid = this.uid;
        Boolean value = this.value;
        Function1<Boolean, Unit> callback = this.callback;
        switch (mode) {
            case 0: {
                Intrinsics.checkNotNullParameter(host, "$host");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                Intrinsics.checkNotNullParameter(callback, "$myCallback");
                if (task.isSuccessful()) {
                    // Both entries go into one updateChildren map so the database applies them
                    // together; for host "h1" and uid "u1" the keys are "boxoptin/h1/u1" and
                    // "myboxoptin/u1/h1", each set to value.
                    HashMap hashMap = new HashMap();
                    hashMap.put("boxoptin/" + host + "/" + uid, value);
                    hashMap.put("myboxoptin/" + uid + "/" + host, value);
                    FirebaseDatabase.getInstance().getReference().updateChildren(hashMap).addOnCompleteListener(new SuccessCallback(callback, 4));
                    return;
                }
                callback.invoke(Boolean.FALSE);
                return;
            }
            default: {
                Intrinsics.checkNotNullParameter(host, "$host");
                Intrinsics.checkNotNullParameter(uid, "$uid");
                Intrinsics.checkNotNullParameter(callback, "$myCallback");
                if (task.isSuccessful()) {
                    HashMap hashMap = new HashMap();
                    hashMap.put("boxoptin/" + host + "/" + uid, value);
                    hashMap.put("myboxoptin/" + uid + "/" + host, value);
                    FirebaseDatabase.getInstance().getReference().updateChildren(hashMap).addOnCompleteListener(new SuccessCallback(callback, 5));
                    return;
                }
                callback.invoke(Boolean.FALSE);
                return;
            }
        }
    }
}
