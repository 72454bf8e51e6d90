/*
 * OkHttp callback for a playlist add request. Failures are logged, and ShowPlaylistErrorTask is
 * posted to the UI thread with 0 for an unsuccessful HTTP status and 1 for an IOException. On
 * success the body is parsed with Gson into a SpotifyPlaylist and handed to a DispatchTask on the
 * UI thread.
 */
package app.boxui

import app.settings.ui.SpotifyAuthFragment
import app.transport.dispatch.DispatchTask
import com.google.gson.Gson
import com.callefen.android.create.BoxConfirmationFragment
import com.callefen.android.models.SpotifyPlaylist.SpotifyPlaylist
import java.io.IOException
import logging.AppLogger
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response

class PlaylistAddCallback(private val fragment: BoxConfirmationFragment) : Callback {
    override fun onResponse(call: Call, response: Response) {
        if (!response.isSuccessful) {
            AppLogger.logger.log("Failed to add to playlist. " + response.message)
            // The response body is not read on this path, so closing it releases the connection.
            response.close()


            fragment.requireActivity().runOnUiThread(
                    ShowPlaylistErrorTask(fragment, 0))
        }
        else {
            val serializer = Gson()
            // string() reads the whole body into memory; because OkHttp runs callbacks on its own
            // threads, the UI work is posted through runOnUiThread.
            val data = serializer.fromJson(response.body!!.string(), SpotifyPlaylist::class.java)

            fragment.requireActivity().runOnUiThread(
                    DispatchTask(data, fragment))
        }
    }

    override fun onFailure(call: Call, e: IOException) {
        AppLogger.logger.log("Failed to add to playlist: " + e.message);

        fragment.requireActivity().runOnUiThread(
                ShowPlaylistErrorTask(fragment, 1))
        e.printStackTrace()
    }
}
