/*
 * Reacts to one of several app status streams, with flag fixing what the value means: 0 a
 * connection state, 1 a ResultState, 2 maintenance, 3 version allowance and any other flag a
 * blocked-user check. Flags 2 and up set FAILED with a matching AppStatus, and flag 1 sends any
 * non-success result to the locked screen.
 */
package app.backend

import android.util.Base64
import androidx.lifecycle.Observer
import app.callbacks2.SpotifyTokenCallback
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import okhttp3.FormBody
import okhttp3.OkHttpClient as u_2
import okhttp3.Request
import timber.log.Timber

class StatusObserver(val activity: MainActivity, val flag: Int) : Observer<Any?> {

    override fun onChanged(value: Any?) {

        when(flag) {
            0 -> {
                // The value must be a non-null Boolean here and in the other Boolean branches, or
                // the cast throws.
                val isConnected = value as Boolean
                if (isConnected) {
                    val appViewModel = activity.appViewModel
                    val client = u_2()
                    // form body: grant_type=client_credentials
                    val formBody = FormBody.Builder().add("grant_type", "client_credentials").build()
                    // Basic credentials are the two view-model values joined by a colon; NO_WRAP
                    // keeps the Base64 text on one line, since a line break would corrupt the
                    // header.
                    val credentials = appViewModel.primaryHash + ":" + appViewModel.secondaryHash
                    val encoded = Base64.encodeToString(credentials.toByteArray(Charsets.UTF_8), Base64.NO_WRAP)
                    Timber.d("authClient")
                    val requestBuilder = Request.Builder()
                    requestBuilder.header("Authorization", "Basic $encoded")
                    requestBuilder.method("POST", formBody)
                    requestBuilder.url("${AppUtils.SPOTIFY_ACCOUNTS_URL}/api/token")
                    // The call runs on OkHttp's background threads and SpotifyTokenCallback gets
                    // the reply; a new client is built for each connected event.
                    client.newCall(requestBuilder.build()).enqueue(SpotifyTokenCallback(appViewModel))
                }
            }
            1 -> {
                // A null result also counts as not SUCCESS and navigates.
                val result = value as AppRepository.ResultState?
                if (result != AppRepository.ResultState.SUCCESS) {
                    activity.navController.navigate(R.id.lockedFragment)
                }
            }
            2 -> {
                val isAppBeingMaintained = value as Boolean
                Timber.d("isAppBeingMaintained: $isAppBeingMaintained")
                if (isAppBeingMaintained) {
                    // Result is set before status; setValue must run on the main thread, where
                    // LiveData delivers to observers.
                    activity.appViewModel.resultLive.setValue(AppRepository.ResultState.FAILED)
                    activity.appViewModel.statusLive.setValue(AppRepository.AppStatus.MAINTENANCE)
                }
            }
            3 -> {
                val isVersionAllowed = value as Boolean
                Timber.d("isCurrentVersionAllowed: $isVersionAllowed")
                if (!isVersionAllowed) {
                    activity.appViewModel.resultLive.setValue(AppRepository.ResultState.FAILED)
                    activity.appViewModel.statusLive.setValue(AppRepository.AppStatus.VERSION)
                }
            }
            else -> {
                val isUserBlocked = value as Boolean
                Timber.d("isUserBlocked $isUserBlocked")
                if (isUserBlocked) {
                    activity.appViewModel.resultLive.setValue(AppRepository.ResultState.FAILED)
                    activity.appViewModel.statusLive.setValue(AppRepository.AppStatus.BLOCKED)
                }
            }
        }
    }
}
