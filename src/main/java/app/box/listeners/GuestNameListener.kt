/*
 * A Firebase value listener that turns a snapshot into a User and stores it in the view model's
 * currentUser. A snapshot that does not exist leaves the stored user unchanged, and a cancelled
 * read is only logged.
 */
package app.box.listeners

import com.callefen.android.box.BoxViewModel
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.ValueEventListener as v_2

/**
 * This listener is called when you
 * get back the user's name.
 */
class GuestNameListener(
    private val viewModel: BoxViewModel
) : v_2 {
    override fun onDataChange(dataSnapshot: b_2) {
        if (dataSnapshot.exists()) {
            // LiveData.setValue must run on the main thread, where Firebase delivers these
            // callbacks by default.
            viewModel.currentUser.setValue(
                dataSnapshot.getValue(
                    User::class.java
                )
            )
        }
    }

    override fun onCancelled(databaseError: c_2) {
        timber.log.Timber.i(
            "Error getting guest name. %s", databaseError.message
        )
    }

}
