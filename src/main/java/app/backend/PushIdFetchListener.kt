package app.backend

import android.content.SharedPreferences
import gd.b_2
import gd.c_2
import gd.v_2

/**
 * Used when registerPushId finds no entry for the token.
 */
class PushIdFetchListener(
    private val uid: String,
    private val token: String,
    private val preferences: SharedPreferences
) : v_2 {

    override fun a(error: c_2) {
        jh.a_2.a.a("Unable to get user's pushids")
    }

    override fun b(snapshot: b_2) {
        // with more than three stored ids, drop the first one
        if (snapshot.b() && snapshot.d() > 3) {
            val children = snapshot.c().iterator()
            // Only one child is removed per call, so a list above four stays above three.
            if (children.hasNext()) {
                val child = children.next()
                child.b.x()
            }
        }
        val pushToken = AppUtils.usersRef.u(uid)
            .u("pushids")
            .w().v()
        // The write happens whether or not a child was removed. A null pushToken throws here.
        AppUtils.usersRef.u(uid)
            .u("pushids")
            .u(pushToken!!).y(token)
            .c(
                PushIdSaveListener(
                    preferences,
                    token,
                    1
                )
            )
    }
}
