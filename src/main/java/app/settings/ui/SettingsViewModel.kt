package app.settings.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as n_2
import app.backend.AppUtils
import app.box.listeners.SuccessCallback
import com.google.android.gms.tasks.OnCompleteListener
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * The Class SettingsViewModel.
 *
 * The ViewModel used for the Settings fragments.
 *
 * @see ViewModel
 */
class SettingsViewModel : ViewModel() {
    /**
     * Indicates whether or not a Spotify account is connected.
     */
    val spotifyConnected = n_2<Boolean>()

    /**
     * Live data of a user profile.
     *
     * This subscribes to the current user's profile under [AppUtils.usersRef].
     */
    inner class UserProfileLiveData(var userId: String) : LiveData<User?>() {
        override fun onActive() {
            Timber.d("SettingsViewModel User Profile listener enabled")
            query.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("SettingsViewModel User Profile listener disabled")
            query.removeEventListener(listener)
        }

        /**
         * The listener that is used to update the current value of the user profile.
         */
        inner class UserProfileListener : ValueEventListener {
            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // A snapshot whose f() is null publishes a null profile.
                this@UserProfileLiveData.value = (if (dataSnapshot.value != null) {
                    val user = dataSnapshot.getValue(User::class.java)
                    // The id comes from the current userId, not from the stored data.
                    user?.id = userId
                    user
                } else null)
            }

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.w(
                    databaseError.toException(), "Can't listen to query $query"
                )
                // Errors publish null, so observers cannot tell them apart from a missing profile.
                this@UserProfileLiveData.value = null
            }
        }

        val listener = UserProfileListener()
        // The query is built once from the initial userId. Reassigning userId later changes the id
        // stamped on users but not the path being read.
        var query: DatabaseReference = AppUtils.usersRef.child(userId)
    }

    /**
     * The Spotify ID of the current user, if a Spotify account is connected.
     */
    val spotifyId = n_2<String?>()

    /**
     * Loads whether a Spotify token is stored for the user.
     *
     * @param userId   The UID of the current user
     */
    fun checkSpotifyConnection(userId: String) {
        // Reads the spotify_token child of the user node.
        AppUtils.usersRef.child(userId).child("spotify_token").addListenerForSingleValueEvent(
            object : ValueEventListener {
                override fun onDataChange(dataSnapshot: DataSnapshot) {
                    // spotifyConnected is set before the f() check, so it updates even when no
                    // value is stored.
                    spotifyConnected.value = dataSnapshot.exists()
                    if (dataSnapshot.value != null) {
                        // The stored token value is converted to String and published as
                        // spotifyId.
                        spotifyId.value = dataSnapshot.getValue(String::class.java)
                        Timber.d("Spotify ID: ${spotifyId.value}")
                    } else {
                        Timber.d("Spotify not connected")
                    }
                }

                // On error neither spotifyConnected nor spotifyId is updated, so earlier values
                // remain.
                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.d(
                        "Error occured when loading user profile: ${databaseError.message}"
                    )
                }
            }
        )
    }

    /** Indicates whether notifications are enabled or not. */
    @JvmField
    val notificationsEnabled = n_2<Boolean?>()

    /**
     * @param userId             UID of the current user
     * @param notificationType   the notification type
     * @param enabled            new setting
     * @param errorHandler       callback for the result of the update
     */
    fun updateNotificationSetting(
        userId: String,
        notificationType: String,
        enabled: Boolean,
        errorHandler: (Boolean) -> Unit
    ) {
        // Writes enabled to notifications/<notificationType> under the user. The outcome reaches
        // errorHandler through SuccessCallback.
        AppUtils.usersRef.child(userId)
            .child("notifications")
            .child(notificationType).setValue(enabled).addOnCompleteListener(SuccessCallback(errorHandler, 6) as OnCompleteListener<Void>)
    }
}
