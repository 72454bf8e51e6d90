/*
 * Keeps a bound request row in step with its database node. Each snapshot is read as a Request and
 * reapplied to the holder's score, its status layouts and the popup's playlist items, mirroring
 * RequestAdapter's bind logic. A null snapshot value, as for a deleted node, changes nothing.
 * RequestAdapter compares the public holder to decide which row owns this listener during
 * recycling.
 */
package app.box.listeners

import android.view.View
import androidx.appcompat.widget.PopupMenu
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.callefen.android.R
import com.callefen.android.models.Request

class RequestValueListener(
    val holder: RequestAdapter.RequestViewHolder,
    private val adapter: RequestAdapter,
    private val popupMenu: PopupMenu
) :
    ValueEventListener {

    override fun onDataChange(dataSnapshot: DataSnapshot) {
        if (dataSnapshot.value != null) {
            //update request
            val request = dataSnapshot.getValue(Request::class.java)!!

            if (request.score == null || request.score == 0L) {
                holder.scoreView.text = ""
            } else {
                holder.scoreView.text = request.score.toString()
            }

            holder.acceptedLayout.visibility = View.GONE
            holder.markAsPlayedLayout.visibility = View.GONE
            holder.songPlayedLayout.visibility = View.GONE
            holder.acceptedRequestLabel.visibility = View.GONE
            // Both status layouts are re-enabled on every update.
            holder.markAsPlayedLayout.isEnabled = true
            holder.songPlayedLayout.isEnabled = true
            if (request.accepted == true) {
                holder.acceptedLayout.visibility = View.VISIBLE
            }
            if (request.played == true) {
                holder.markAsPlayedLayout.isEnabled = true
                holder.songPlayedLayout.visibility = View.VISIBLE
                holder.acceptedRequestLabel.visibility = View.GONE
            } else {
                holder.songPlayedLayout.isEnabled = true
                if (adapter.isHost) {
                    holder.markAsPlayedLayout.visibility = View.VISIBLE
                    holder.acceptedRequestLabel.visibility = View.GONE
                } else {
                    holder.acceptedRequestLabel.visibility = View.VISIBLE
                }
            }

            //Update popup menu
            popupMenu.menu.removeItem(1)
            popupMenu.menu.removeItem(2)
            // isHost and playlistEnabled are read from the adapter at each snapshot, so changes
            // apply without rebinding.
            if (adapter.isHost && adapter.playlistEnabled == true && request.spotify_trackid != null) {
                if (request.accepted == true) {
                    popupMenu.menu.add(
                        0,
                        2,
                        2,
                        R.string.request_remove_from_playlist
                    )
                } else {
                    popupMenu.menu.add(0, 1, 1, R.string.request_add_to_playlist)
                }
            }
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {

    }
}
