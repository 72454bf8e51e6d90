package giphy.client

import com.giphy.sdk.core.network.response.MediaResponse
import r6.a_2
import r6.b_2
import r6.c_2
import r6.d_2

object GifFetcher {

    /**
     * Forwards the result and error unchanged to the lambda. The cast means a non-null result of
     * any other type throws ClassCastException.
     */
    class GifCallback : a_2 {

        private val callback: (MediaResponse?, Throwable?) -> Unit

        constructor(callback: (MediaResponse?, Throwable?) -> Unit) {
            this.callback = callback
        }

        override fun a(result: Any?, e: Throwable?) {
            callback.invoke(result as MediaResponse?, e)
        }
    }

    fun fetchGif(id: String, callback: (MediaResponse?, Throwable?) -> Unit) {
        val apiClient = ApiConfig.apiClient
        val resultCallback = GifCallback(callback)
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
    }
}
