package runnables

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import app.backend.AppUtils
import app.box.listeners.PlaylistAddCallback
import com.callefen.android.application.AppRepository
import com.callefen.android.box.BoxFragment
import com.callefen.android.box.BoxSettingsFragment
import com.callefen.android.create.CreateBoxFragment
import com.callefen.android.models.SpotifyProfile.SpotifyProfile
import com.google.firebase.auth.FirebaseAuth
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * Runs on the UI thread after a Spotify login and saves the account's token and id on
 * users/<uid>. The constructor tells the screens apart: the create-box form (0) only saves them;
 * the box screen (1) also posts the token to userIdLive, whose observer gives it to the host's
 * user; box settings (2) then asks Spotify for a playlist named after the box.
 */
class SpotifyProfileRunnable private constructor(
    private val activity: FragmentActivity,
    private val fragment: Fragment,
    private val token: String,
    private val profile: SpotifyProfile,
    private val kind: Int
) : Runnable {

    constructor(activity: FragmentActivity, fragment: CreateBoxFragment, token: String, profile: SpotifyProfile) :
            this(activity, fragment, token, profile, 0)

    constructor(activity: FragmentActivity, fragment: BoxFragment, token: String, profile: SpotifyProfile) :
            this(activity, fragment, token, profile, 1)

    constructor(activity: FragmentActivity, fragment: BoxSettingsFragment, token: String, profile: SpotifyProfile) :
            this(activity, fragment, token, profile, 2)

    override fun run() {
        val uid = FirebaseAuth.getInstance().currentUser?.uid ?: return
        val appViewModel = ViewModelProvider(activity).get(AppRepository::class.java)
        appViewModel.saveSpotifyCredentials(token, profile.id, uid)
        when (kind) {
            1 -> appViewModel.userIdLive.value = token
            2 -> {
                val settings = fragment as BoxSettingsFragment
                val body = JSONObject().put("name", settings.currentBox.name).toString()
                val request = Request.Builder()
                    .url("${app.backend.AppUtils.SPOTIFY_API_URL}/v1/users/${profile.id}/playlists")
                    .addHeader("Authorization", "Bearer $token")
                    .post(body.toRequestBody(AppUtils.JSON_MEDIA_TYPE))
                    .build()
                OkHttpClient().newCall(request).enqueue(PlaylistAddCallback(settings))
            }
        }
    }
}
