/*
 * Handles the OkHttp reply to a Spotify token request. It parses the body as JSON and posts its
 * access_token string to the repository's boxIdLive LiveData. A network failure is only logged.
 */
package app.callbacks2

import com.callefen.android.application.AppRepository
import logging.AppLogger
import java.io.IOException
import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import org.json.JSONException
import org.json.JSONObject

class SpotifyTokenCallback(val app: AppRepository) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        AppLogger.logger.log("Spotify Token Response failed: ${e.message}")
    }

    override fun onResponse(call: Call, response: Response) {
        val responseBody = response.body!!
        try {
            // string() reads the whole body and closes it, so the body can be consumed only once.
            var responseAsJson = JSONObject(responseBody.string())
            val liveData =  app.boxIdLive

            // postValue is used because OkHttp runs this callback on a background thread, and
            // observers get the value later on the main thread.
            liveData.postValue(responseAsJson.getString("access_token"))
            AppLogger.logger.log("Spotify Token received")
        } catch (e: JSONException) {
            AppLogger.logger.log("Exception caught: ${e.message}")
        }
        // The status is checked only after the body is parsed and any token is posted. A
        // non-success code then throws from the callback.
        if (!response.isSuccessful) throw IOException("Unexpected code $response")
    }
}
