package app.settings.ui

import com.callefen.android.models.Notifications
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * The Class NotificationSettingsListener.
 *
 * The Listener that is used in the notification settings fragment to retrieve user notification
 * settings.
 */
class NotificationSettingsListener(
    val callback: (Notifications?) -> Unit
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        if (snapshot.value != null) {
            // The converted value is passed to callback as is.
            snapshot.getValue(Notifications::class.java).also(callback)
        } else callback(null)
    }

    /**
     * Errors report null, the same as a missing node.
     */
    override fun onCancelled(error: DatabaseError) {
        Timber.d("Error getting notification settings: ${error.message}")
        callback(null)
    }
}
