/*
 * Receives Giphy picker events for the box settings screen. Search terms are only logged,
 * dismissal is ignored, and the chosen GIF's media id is stored as the fragment's boxId.
 */
package app.box.listeners

import com.giphy.sdk.core.models.Media
import com.giphy.sdk.ui.GPHContentType
import com.giphy.sdk.ui.views.GiphyDialogFragment
import com.callefen.android.box.BoxSettingsFragment
import logging.AppLogger

class GiphyCallback(
    private val fragment: BoxSettingsFragment
) : GiphyDialogFragment.GifSelectionListener {

    override fun didSearchTerm(term: String) {
        AppLogger.log("search term: $term")
    }

    override fun onDismissed(selectedContentType: GPHContentType) {}

    override fun onGifSelected(
        media: Media,
        searchTerm: String?,
        selectedContentType: GPHContentType
    ) {
        AppLogger.logf("Media ID: %s", media.id)
        fragment.boxId = media.id
    }
}
