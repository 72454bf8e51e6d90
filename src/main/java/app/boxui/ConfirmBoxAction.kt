package app.boxui

import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * A single read of users/<uid> into the view model's userData. The stored record does not carry
 * its own key, so its id is set from uid (the new box's host is read from it).
 */
class ConfirmBoxAction(
    private val uid: String,
    private val viewModel: BoxCreationViewModel
) : ValueEventListener {

    override fun onDataChange(snapshot: DataSnapshot) {
        val user = snapshot.getValue(User::class.java)
        user?.id = uid
        viewModel.userData.value = user
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.d("Error reading the user record: %s", error.message)
    }
}
