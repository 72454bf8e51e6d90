package app.boxui

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.callefen.android.create.CreateBoxFragment
import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.views.GiphyDialogFragment
import logging.AppLogger

/**
 * The GIF picker's answer on the create-box screen: the picked GIF's id is kept in the fragment's
 * accessToken (saved as the box's gif_id) and the preview shows that GIF.
 */
class CreateBoxGifCallback(
    private val fragment: CreateBoxFragment
) : GiphyDialogFragment.GifSelectionListener {

    override fun didSearchTerm(term: String) {
        AppLogger.log("search term: $term")
    }

    override fun onDismissed(selectedContentType: GPHContentType) {}

    override fun onGifSelected(media: Media, searchTerm: String?, selectedContentType: GPHContentType) {
        AppLogger.logf("Media ID: %s", media.id)
        fragment.accessToken = media.id
        val binding = fragment.binding ?: return
        Glide.with(fragment)
            .load("https://media.giphy.com/media/${media.id}/giphy.gif").centerCrop()
            .diskCacheStrategy(DiskCacheStrategy.DATA)
            .into(binding.createBoxGifPreview)
    }
}
