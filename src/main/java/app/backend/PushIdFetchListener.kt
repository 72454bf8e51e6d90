/*
 * Handles a read of a user's full pushids list: trims it when long, then stores token under a
 * freshly generated child key and passes the write's completion to PushIdSaveListener.
 */
package app.backend

import android.content.SharedPreferences
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.ValueEventListener as v_2

class PushIdFetchListener(
    private val uid: String,
    private val token: String,
    private val preferences: SharedPreferences
) : v_2 {

    override fun onCancelled(error: c_2) {
        timber.log.Timber.d("Unable to get user's pushids")
    }

    override fun onDataChange(snapshot: b_2) {
        // with more than three stored ids, drop the first one
        if (snapshot.exists() && snapshot.childrenCount > 3) {
            // Only one entry goes per call and its removal isn't awaited; with 5 stored, 4 remain
            // plus the new one.
            val children = snapshot.children.iterator()
            if (children.hasNext()) {
                val child = children.next()
                child.ref.removeValue()
            }
        }
        // push().key makes a unique key on the client without writing anything.
        val pushToken = AppUtils.usersRef.child(uid)
            .child("pushids")
            .push().key
        AppUtils.usersRef.child(uid)
            .child("pushids")
            .child(pushToken!!).setValue(token)
            .addOnCompleteListener(
                PushIdSaveListener(
                    preferences,
                    token,
                    1
                )
            )
    }
}
