package app.boxui

import android.view.View
import androidx.navigation.fragment.NavHostFragment
import app.backend.AppUtils
import com.callefen.android.create.BoxConfirmationFragment
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject

/**
 * The controls of the confirm-box screen: 0 toolbar back, 1 one hour more, 2 one hour less (the
 * duration stays within 4 to 48 hours), 3 create. With playlist_enabled, create first asks the
 * Spotify Web API for a playlist named after the box (PlaylistAddCallback then creates the box);
 * otherwise the box is created at once.
 */
class ConfirmationClickListener(
    private val fragment: BoxConfirmationFragment,
    private val kind: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        when (kind) {
            0 -> NavHostFragment.findNavController(fragment).navigateUp()
            1 -> if (fragment.selectedTime < MAX_HOURS) {
                fragment.selectedTime += 1
                fragment.updateTimeViews()
            }
            2 -> if (fragment.selectedTime > MIN_HOURS) {
                fragment.selectedTime -= 1
                fragment.updateTimeViews()
            }
            else -> create()
        }
    }

    private fun create() {
        fragment.setProgressVisible(true)
        val box = fragment.box
        if (box.playlist_enabled == true) {
            // The host's Spotify account, from the user record ConfirmationObserver 0 received.
            val user = fragment.confirmationViewModel.userState.value
            val body = JSONObject().put("name", box.name).toString()
            val request = Request.Builder()
                .url("${app.backend.AppUtils.SPOTIFY_API_URL}/v1/users/${user?.spotify_id}/playlists")
                .addHeader("Authorization", "Bearer ${user?.spotify_token}")
                .post(body.toRequestBody(AppUtils.JSON_MEDIA_TYPE))
                .build()
            OkHttpClient().newCall(request).enqueue(PlaylistAddCallback(fragment))
        } else {
            fragment.confirmationViewModel.createBox(
                fragment.curUser!!.uid, box, fragment.selectedTime * HOUR_MILLIS
            )
        }
    }

    companion object {
        const val MIN_HOURS = 4
        const val MAX_HOURS = 48
        const val HOUR_MILLIS = 60L * 60L * 1000L
    }
}
