package giphy.client

import com.giphy.sdk.core.network.response.MediaResponse
import com.giphy.sdk.core.GPHCore

object GifFetcher {

    /**
     * Forwards the result and error unchanged to the lambda. The cast means a non-null result of
     * any other type throws ClassCastException.
     */
    class GifCallback : (MediaResponse?, Throwable?) -> Unit {

        private val callback: (MediaResponse?, Throwable?) -> Unit

        constructor(callback: (MediaResponse?, Throwable?) -> Unit) {
            this.callback = callback
        }

        override fun invoke(result: MediaResponse?, e: Throwable?) {
            callback.invoke(result as MediaResponse?, e)
        }
    }

    fun fetchGif(id: String, callback: (MediaResponse?, Throwable?) -> Unit) {
        val resultCallback = GifCallback(callback)
/* Left out of the build (see README):
        // A blank id takes a separate request path. A non-blank id is put verbatim into the
        // "v1/gifs/%s" path.
        if (id.isBlank()) {
            val task = d_2(apiClient, resultCallback)
            apiClient.b.d().submit(task)
        } else {
            // The client's a field is sent as the "api_key" query parameter on this GET.
            val params = hashMapOf("api_key" to apiClient.a)
            apiClient.c(
                    b_2.a,
                    "v1/gifs/%s".format(id),
                    c_2.a_2.GET,
                    MediaResponse::class.java,
                    params).a(resultCallback)
        }
*/
        GPHCore.gifById(id, resultCallback)
    }
}
