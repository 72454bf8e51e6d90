package app.backend

import gd.b_2
import gd.c_2
import gd.v_2

class PushTokenRemover(val pushId: String) : v_2 {

    // Removes the first child whose key equals pushId.
    override fun b(snapshot: b_2) {
        // Only the first matching child is removed. An empty snapshot or no match does nothing.
        if (snapshot.b()) {
            for (child in snapshot.c()) {
                if (child.f() == pushId) {
                    child.b.x()
                    break
                }
            }
        }
    }

    /**
     * Errors are ignored.
     */
    override fun a(error: c_2) {}

}
