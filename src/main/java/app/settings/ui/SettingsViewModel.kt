package app.settings.ui

import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.n_2
import app.backend.AppUtils
import app.box.listeners.SuccessCallback
import com.callefen.android.models.User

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
        override fun h() {
            jh.a_2.a.a("SettingsViewModel User Profile listener enabled")
            query.c(listener)
        }

        override fun i() {
            jh.a_2.a.a("SettingsViewModel User Profile listener disabled")
            query.l(listener)
        }

        /**
         * The listener that is used to update the current value of the user profile.
         */
        inner class UserProfileListener : gd.v_2 {
            override fun b(dataSnapshot: gd.b_2) {
                // A snapshot whose f() is null publishes a null profile.
                this@UserProfileLiveData.l(if (dataSnapshot.f() != null) {
                    val user = pd.a_2.b(dataSnapshot.a.t.value, User::class.java)
                    // The id comes from the current userId, not from the stored data.
                    user?.id = userId
                    user
                } else null)
            }

            override fun a(databaseError: gd.c_2) {
                jh.a_2.a.e(
                    databaseError.c(), "Can't listen to query $query"
                )
                // Errors publish null, so observers cannot tell them apart from a missing profile.
                this@UserProfileLiveData.l(null)
            }
        }

        val listener = UserProfileListener()
        // The query is built once from the initial userId. Reassigning userId later changes the id
        // stamped on users but not the path being read.
        var query: gd.h_2 = AppUtils.usersRef.u(userId)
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
        AppUtils.usersRef.u(userId).u("spotify_token").b(
            object : gd.v_2 {
                override fun b(dataSnapshot: gd.b_2) {
                    // spotifyConnected is set before the f() check, so it updates even when no
                    // value is stored.
                    spotifyConnected.l(dataSnapshot.b())
                    if (dataSnapshot.f() != null) {
                        // The stored token value is converted to String and published as
                        // spotifyId.
                        spotifyId.l(pd.a_2.b(dataSnapshot.a.t.value, String::class.java))
                        jh.a_2.a.a("Spotify ID: ${spotifyId.d()}")
                    } else {
                        jh.a_2.a.a("Spotify not connected")
                    }
                }

                // On error neither spotifyConnected nor spotifyId is updated, so earlier values
                // remain.
                override fun a(databaseError: gd.c_2) {
                    jh.a_2.a.a(
                        "Error occured when loading user profile: ${databaseError.b}"
                    )
                }
            }
        )
    }

    /** Indicates whether notifications are enabled or not. */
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
        AppUtils.usersRef.u(userId)
            .u("notifications")
            .u(notificationType).y(enabled).c(SuccessCallback(errorHandler, 6))
    }
}
