package app.boxui

import android.widget.Toast
import app.settings.ui.SpotifyAuthFragment
import com.callefen.android.R
import com.callefen.android.create.BoxConfirmationFragment

/**
 * Runs on the UI thread after the new box's playlist could not be made: the progress goes and the
 * create button comes back with a toast. Kind 0 (the server refused the request) also opens the
 * Spotify login again; kind 1 is an I/O failure.
 */
class ShowPlaylistErrorTask(
    private val fragment: BoxConfirmationFragment,
    private val kind: Int
) : Runnable {

    override fun run() {
        if (kind == 0) {
            SpotifyAuthFragment().show(fragment.requireActivity().supportFragmentManager, "Spotify Auth")
        }
        Toast.makeText(fragment.requireActivity(), R.string.no_playlist_found, Toast.LENGTH_SHORT).show()
        fragment.setProgressVisible(false)
    }
}
