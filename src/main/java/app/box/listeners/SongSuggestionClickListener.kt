/*
 * Handles a tap on a song suggestion. It stores the tapped SpotifySong in the fragment and shows
 * only its title in the input, with the caret at the end.
 */
package app.box.listeners

import android.view.View
import android.widget.AdapterView
import com.callefen.android.models.SpotifySong
import logging.AppLogger

class SongSuggestionClickListener(private val fragment: RequestDialogFragment) :
    AdapterView.OnItemClickListener {

    override fun onItemClick(
        parent: AdapterView<*>?,
        view: View?,
        position: Int,
        id: Long
    ) {
        AppLogger.log("Item selected at index: $position")
        //dismiss the autocomplete dropdown
        fragment.binding!!.songInput.clearFocus()
        //set the input text to show song title only
        fragment.selectedSong = parent!!.getItemAtPosition(position) as SpotifySong
        fragment.binding!!.songInput.setText(fragment.selectedSong?.title)
        // A null title throws here through the !! on its length.
        fragment.binding!!.songInput.setSelection(fragment.selectedSong?.title?.length!!)
    }
}
