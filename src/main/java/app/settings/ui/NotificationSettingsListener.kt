package app.settings.ui

import com.callefen.android.models.Notifications

/**
 * The Class NotificationSettingsListener.
 *
 * The Listener that is used in the notification settings fragment to retrieve user notification
 * settings.
 */
class NotificationSettingsListener(
    val callback: (Notifications?) -> Unit
) : gd.v_2 {
    override fun b(snapshot: gd.b_2) {
        if (snapshot.f() != null) {
            // The converted value is passed to callback as is.
            pd.a_2.b(snapshot.a.t.value, Notifications::class.java).also(callback)
        } else callback(null)
    }

    /**
     * Errors report null, the same as a missing node.
     */
    override fun a(error: gd.c_2) {
        jh.a_2.a.a("Error getting notification settings: ${error.b}")
        callback(null)
    }
}
