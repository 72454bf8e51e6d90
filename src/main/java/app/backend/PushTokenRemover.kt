/*
 * Deletes the first entry under the read node whose value equals pushId; read failures are
 * ignored.
 */
package app.backend

import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.ValueEventListener as v_2

class PushTokenRemover(val pushId: String) : v_2 {

    // Removes the first child whose key equals pushId.
    override fun onDataChange(snapshot: b_2) {
        // Matching is on each child's value, not its key; later duplicates stay in place.
        if (snapshot.exists()) {
            for (child in snapshot.children) {
                if (child.value == pushId) {
                    child.ref.removeValue()
                    break
                }
            }
        }
    }

    override fun onCancelled(error: c_2) {}

}
