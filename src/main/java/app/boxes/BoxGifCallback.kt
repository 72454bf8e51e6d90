/*
 * Receives the result of a GIF lookup and loads the matching image into a box row's GIF view. On
 * error it loads the fallback image; otherwise it builds the URL from the box's gif_id and does
 * not read the response contents.
 */
package app.boxes

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.giphy.sdk.core.network.response.MediaResponse
import com.callefen.android.models.Box

class BoxGifCallback(
    private val holder: BoxAdapter.BoxViewHolder,
    private val isClosed: Boolean,
    private val box: Box
) :
    Function2<MediaResponse?, Throwable?, Unit> {
    override fun invoke(response: MediaResponse?, error: Throwable?) {
        // The error path ignores isClosed, so the fallback animates, though the gray filter set
        // during bind still applies.
        if (error != null) {
            Glide.with(holder.gifView.context).load("https://media-host.example/white_noise.gif")
                .diskCacheStrategy(
                    DiskCacheStrategy.DATA
                ).into(holder.gifView)
        } else {
            // Closed boxes load as a bitmap, which gives a still frame.
            if (isClosed) {
                Glide.with(holder.gifView.context)
                    .asBitmap()
                    .load("https://media.giphy.com/media/${box.gif_id!!}/giphy.gif").centerCrop()
                    .diskCacheStrategy(
                        DiskCacheStrategy.DATA
                    ).into(holder.gifView)
            } else {
                Glide.with(holder.gifView.context)
                    .load("https://media.giphy.com/media/${box.gif_id!!}/giphy.gif").centerCrop()
                    .diskCacheStrategy(
                        DiskCacheStrategy.DATA
                    ).into(holder.gifView)
            }
        }
    }

}
