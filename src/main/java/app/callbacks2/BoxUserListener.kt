/*
 * Turns a single Firebase Realtime Database value event into a User for a caller-supplied
 * callback. An absent value or a cancelled read both produce null.
 */
package app.callbacks2

import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.callefen.android.models.User
import logging.AppLogger

class BoxUserListener(val boxId: String, val callback: (User?) -> Unit) : ValueEventListener {
    override fun onDataChange(userSnapshot: DataSnapshot) {
        if (userSnapshot.value != null) {
            userSnapshot.getValue(User::class.java)!!.apply {
                // The id comes from boxId and replaces whatever the mapped record held, before the
                // callback sees it.
                id = boxId
                callback(this)
            }
        } else {
            callback(null)
        }
    }

    /**
     * A cancelled read, such as a permission failure, is logged and then reported the same way as
     * missing data.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        AppLogger.logger.log("Error fetching box: $databaseError")
        callback(null)
    }
}
