package app.box.listeners

import android.content.Context
import android.os.Bundle
import com.callefen.android.box.BoxFragment
import com.callefen.android.models.Request

/**
 * This is called after a user requests a song.
 * When a request came back it is logged, the request count
 * is increased and the rate dialog is checked.
 */
class SongRequestedCallback(
    private val fragment: BoxFragment
) : (Request?) -> Unit {
    /**
     * A null request skips logging, counting and the rate dialog.
     */
    override fun invoke(request: Request?) {

        if (request != null) {
            fragment.firebaseAnalytics.logEvent(
                "song_requested",
                Bundle().apply {

                    // Both box and its id must be set, or this throws.
                    val box_id = fragment.box!!.id!!

                    putString(
                        "song_requested_box_id", box_id
                    )
                }
            )


            // The activity is null once the fragment is detached. In that case the count and the
            // rate check are skipped.
            val activit = fragment.activity
            // Now we need to get the number of times we have ran this.
            if (activit != null) {
                val sharedPref = activit
                    .getSharedPreferences(
                        "rb_shared_preference",
                        Context.MODE_PRIVATE
                    )

                val mCurrentCount = sharedPref.getInt(
                    "songs_requested_count", 0
                )


                // Increase the count by one
                val editor = sharedPref.edit()
                // A missing count reads as 0, so the first request stores 1.
                editor.putInt(
                    "songs_requested_count",
                    mCurrentCount + 1
                )
                // commit writes synchronously, so the new count is stored before showRateDialog
                // runs.
                editor.commit()


                // check for a rating
                fragment.showRateDialog()
            }
        }
    }
}
