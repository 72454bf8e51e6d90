/*
 * Handles the OkHttp response for adding to a playlist. Network failures and unsuccessful
 * responses are only logged. A successful body is parsed with Gson into a SpotifyPlaylist and
 * passed to a DispatchTask run on the UI thread, because OkHttp delivers callbacks on a background
 * thread.
 */
package app.box.listeners

import app.transport.dispatch.DispatchTask
import com.google.gson.Gson
import com.callefen.android.box.BoxSettingsFragment
import com.callefen.android.models.SpotifyPlaylist.SpotifyPlaylist
import logging.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import java.io.IOException

class PlaylistAddCallback(
    private val fragment: BoxSettingsFragment
) : Callback {

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.log("Failed to add to playlist: ${e.message}")
        e.printStackTrace()
    }

    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            AppLogger.log("Failed to add to playlist. ${response.message}")
            response.close()
        } else {
            val serializer = Gson()
            val playlist: SpotifyPlaylist =
                serializer.fromJson(response.body!!.string(), SpotifyPlaylist::class.java)
            // requireActivity throws if the fragment is no longer attached when the response
            // arrives.
            fragment.requireActivity().runOnUiThread(
                DispatchTask(playlist, fragment)
            )
        }
    }

}
