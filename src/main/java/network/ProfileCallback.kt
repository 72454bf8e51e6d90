package network

import android.widget.Toast
import androidx.lifecycle.ViewModelProvider
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.callefen.android.models.SpotifyProfile.SpotifyProfile
import com.callefen.android.settings.SettingsFragment
import com.google.firebase.auth.FirebaseAuth
import com.google.gson.Gson
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

/**
 * Result of the settings screen's GET /v1/me after a Spotify login: the account's token and
 * Spotify id are saved on users/<uid> on the UI thread; a failed call or response shows the
 * login-failed toast.
 */
class ProfileCallback(private val fragment: SettingsFragment, private val token: String) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        showFailure()
    }

    override fun onResponse(call: Call, response: Response) {
        val body = response.use { if (it.isSuccessful) it.body?.string() else null }
        val profile = body?.let { Gson().fromJson(it, SpotifyProfile::class.java) }
        val activity = fragment.activity ?: return
        if (profile?.id == null) {
            showFailure()
            return
        }
        activity.runOnUiThread {
            val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return@runOnUiThread
            ViewModelProvider(activity).get(AppRepository::class.java).saveSpotifyCredentials(token, profile.id, uid)
        }
    }

    private fun showFailure() {
        val activity = fragment.activity ?: return
        activity.runOnUiThread {
            Toast.makeText(activity, R.string.settings_spotify_login_failed, Toast.LENGTH_SHORT).show()
        }
    }
}
