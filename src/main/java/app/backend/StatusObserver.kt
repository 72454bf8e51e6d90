package app.backend

import android.util.Base64
import androidx.lifecycle.Observer
import app.callbacks2.SpotifyTokenCallback
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import xg.o_2
import xg.r_2
import xg.u_2
import xg.x_2

/**
 * The flag picks the stream this observer handles: 0 connection, 1 result state, 2 maintenance, 3
 * version check, and any other value means blocked user. Each branch casts value to that stream's
 * type, so a mismatched flag throws.
 */
class StatusObserver(val activity: MainActivity, val flag: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {

        when(flag) {
            0 -> {
                val isConnected = value as Boolean
                if (isConnected) {
                    val appViewModel = activity.getAppViewModel()
                    val client = u_2()
                    // form body: grant_type=client_credentials
                    val names = ArrayList<String>()
                    val values = ArrayList<String>()
                    names.add(r_2.c("grant_type", " \"':;<=>@[]^`{}|/\\?#&!\$(),~", false, false, true, true, null))
                    values.add(r_2.c("client_credentials", " \"':;<=>@[]^`{}|/\\?#&!\$(),~", false, false, true, true, null))
                    val formBody = o_2(names, values)
                    val credentials = appViewModel.clientId + ":" + appViewModel.clientSecret
                    // NO_WRAP keeps the Base64 text on one line, so the header value has no line
                    // break. For example, "a:b" becomes "YTpi", giving "Basic YTpi".
                    val encoded = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    jh.a_2.a.a("authClient")
                    val requestBuilder = x_2.a_2()
                    requestBuilder.c("Authorization", "Basic $encoded")
                    requestBuilder.d("POST", formBody)
                    requestBuilder.e("https://accounts.spotify.com/api/token")
                    client.a(requestBuilder.b()).a(SpotifyTokenCallback(appViewModel))
                }
            }
            1 -> {
                val result = value as AppRepository.ResultState?
                if (result != AppRepository.ResultState.SUCCESS) {
                    activity.navController.navigate(R.id.lockedFragment)
                }
            }
            2 -> {
                val isAppBeingMaintained = value as Boolean
                jh.a_2.a.a("isAppBeingMaintained: $isAppBeingMaintained")
                // Only true acts. False leaves both live values as they are, so it never undoes an
                // earlier FAILED.
                if (isAppBeingMaintained) {
                    activity.getAppViewModel().resultLive.l(AppRepository.ResultState.FAILED)
                    activity.getAppViewModel().statusLive.l(AppRepository.AppStatus.MAINTENANCE)
                }
            }
            3 -> {
                val isVersionAllowed = value as Boolean
                jh.a_2.a.a("isCurrentVersionAllowed: $isVersionAllowed")
                // The check is inverted: the app locks only when the version is not allowed.
                if (!isVersionAllowed) {
                    activity.getAppViewModel().resultLive.l(AppRepository.ResultState.FAILED)
                    activity.getAppViewModel().statusLive.l(AppRepository.AppStatus.VERSION)
                }
            }
            else -> {
                val isUserBlocked = value as Boolean
                jh.a_2.a.a("isUserBlocked $isUserBlocked")
                if (isUserBlocked) {
                    activity.getAppViewModel().resultLive.l(AppRepository.ResultState.FAILED)
                    activity.getAppViewModel().statusLive.l(AppRepository.AppStatus.BLOCKED)
                }
            }
        }
    }
}
