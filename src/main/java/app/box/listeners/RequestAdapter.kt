/*
 * Binds request rows for a RecyclerView and keeps each shown row live. On each bind the adapter
 * fills the row from the list item and builds a popup menu of the actions this user may take. It
 * also registers a RequestValueListener on that request's database node, which updates the score,
 * status layouts and playlist menu items in place. Two maps keyed by request id track each query
 * and listener, so rebinding or recycling detaches the old listener first.
 */
package app.box.listeners

import android.view.LayoutInflater
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ToggleButton
import androidx.appcompat.widget.PopupMenu
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.ValueEventListener
import com.callefen.android.R
import com.callefen.android.models.Request

/**
 * votingDisabled is fixed at construction. playlistEnabled and isHost can change later and take
 * effect on the next bind or snapshot.
 */
class RequestAdapter(
    val requests: ArrayList<Request>,
    @JvmField val listener: RequestActionListener?,
    var playlistEnabled: Boolean?,
    hostId: String?,
    private val votingDisabled: Boolean
) :
    RecyclerView.Adapter<RequestAdapter.RequestViewHolder>() {

    /**
     * Receiver for row actions, which take positions, request ids, Spotify track ids or user ids;
     * the adapter may hold null.
     */
    interface RequestActionListener {
        fun upvote(position: Int)
        fun addToPlaylist(requestId: String, trackId: String, position: Int)
        fun onPlayedClicked(position: Int, requestId: String, played: Boolean)
        fun downvote(position: Int)
        fun openUserProfile(uid: String?)
        fun deleteRequest(requestId: String)
        fun blockUser(uid: String)
        fun unblockUser(uid: String)
        fun removeFromPlaylist(requestId: String, trackId: String, position: Int)
    }

    /**
     * Both maps are keyed by request id and kept in step. queries keeps the node each listener was
     * added to, so the listener can be removed from that same reference.
     */
    private val queries = HashMap<String, DatabaseReference>()
    private val listeners = HashMap<String, ValueEventListener>()
    private val currentUser = FirebaseAuth.getInstance().currentUser
    /**
     * True when hostId matches the signed-in user's uid. With no signed-in user and a null hostId,
     * null equals null, so this is also true.
     */
    var isHost = hostId == currentUser?.uid

    override fun getItemCount() = requests.size

    override fun onBindViewHolder(holder: RequestViewHolder, position: Int) {
        val requestItem = requests[position]
        // Runs the recycle cleanup before requestId is overwritten, so this holder's listener for
        // its previous request is detached; it does nothing if another holder owns that listener.
        onViewRecycled(holder)
        holder.requestId = requestItem.request_id
        holder.usernameView.text = requestItem.username
        holder.songView.text = requestItem.song
        // Hidden requests show only the hidden label and others only the request layout; both are
        // reset first because holders are reused.
        holder.requestLayout.visibility = View.GONE
        holder.hiddenLabel.visibility = View.GONE

        if (requestItem.hidden == true) {
            holder.hiddenLabel.visibility = View.VISIBLE
        } else {
            holder.requestLayout.visibility = View.VISIBLE
        }

        // create_time must be a non-null Long, and user_theme, user_upvoted and user_downvoted
        // must be non-null below, or binding throws.
        holder.createTimeView.text =
            AppUtils.formatTimeAgo(holder.createTimeView.context, requestItem.create_time!! as Long)
        // A null or zero score shows blank: 0 reads "" and 3 reads "3".
        if (requestItem.score == null || requestItem.score == 0L) {
            holder.scoreView.text = ""
        } else {
            holder.scoreView.text = requestItem.score.toString()
        }


        // All status views are hidden first. Accepted requests show acceptedLayout and played ones
        // show songPlayedLayout. Unplayed requests show markAsPlayedLayout to the host and
        // acceptedRequestLabel to everyone else, whether or not the request is accepted.
        // RequestValueListener repeats this logic, so keep the two in step.
        holder.acceptedLayout.visibility = View.GONE
        holder.markAsPlayedLayout.visibility = View.GONE
        holder.songPlayedLayout.visibility = View.GONE
        holder.acceptedRequestLabel.visibility = View.GONE
        if (requestItem.accepted == true) {
            holder.acceptedLayout.visibility = View.VISIBLE
        }
        if (requestItem.played == true) {
            holder.songPlayedLayout.visibility = View.VISIBLE
            holder.acceptedRequestLabel.visibility = View.GONE
        } else {
            if (isHost) {
                holder.markAsPlayedLayout.visibility = View.VISIBLE
                holder.acceptedRequestLabel.visibility = View.GONE
            } else {
                holder.acceptedRequestLabel.visibility = View.VISIBLE
            }
        }

        // Only the current user's own requests get the coloured side view.
        if (requestItem.user_id == currentUser?.uid) {
            holder.purpleView.setBackgroundColor(
                AppUtils.colorForCode(
                    holder.purpleView.context,
                    requestItem.user_theme!!
                )
            )
            holder.purpleView.visibility = View.VISIBLE
        } else {
            holder.purpleView.visibility = View.GONE
        }

        holder.usernameView.setTextColor(
            AppUtils.colorForCode(
                holder.usernameView.context,
                requestItem.user_theme!!
            )
        )

        holder.upButton.isChecked = requestItem.user_upvoted!!
        holder.downButton.isChecked = requestItem.user_downvoted!!

        // Creating click events on buttons
        if (votingDisabled) {
            holder.upButton.isEnabled = false
            holder.upButton.alpha = 0.4f
            holder.downButton.isEnabled = false
            holder.downButton.alpha = 0.4f
        } else {
            holder.upButton.isEnabled = true
            holder.upButton.alpha = 0.8f
            holder.downButton.isEnabled = true
            holder.downButton.alpha = 0.8f
        }
        // Tags 0 and 1 tell up from down. The position is the row's when tapped. Disabled buttons
        // do not deliver clicks, so the listeners can stay set when voting is off.
        holder.upButton.setOnClickListener { IndexClickListener(this, holder.bindingAdapterPosition, 0).onClick(it) }
        holder.downButton.setOnClickListener { IndexClickListener(this, holder.bindingAdapterPosition, 1).onClick(it) }

        // Tags 0 and 1 mark the mark-as-played and already-played layouts, and position is taken
        // at bind time. Non-host rows get no listener here.
        if (isHost) {
            holder.markAsPlayedLayout.setOnClickListener(
                RequestItemClickListener(
                    holder,
                    this,
                    position,
                    requestItem,
                    0
                )
            )
            holder.songPlayedLayout.setOnClickListener(
                RequestItemClickListener(
                    holder,
                    this,
                    position,
                    requestItem,
                    1
                )
            )
        }

        // One popup is built per bind and shared with the value listener, so live updates change
        // the menu this button opens. Item ids double as order: 0 profile, 1 add to playlist, 2
        // remove from playlist, 3 delete, 4 block, 5 unblock.
        val popup = PopupMenu(holder.moreButton.context, holder.moreButton)
        val inflater: MenuInflater = popup.menuInflater
        if (requestItem.user_id != currentUser?.uid && requestItem.anonymous != true && requestItem.madeByGuest != true) {
            popup.menu.add(0, 0, 0, R.string.view_profile_label)
        }
        // Adds at most one playlist item: remove for accepted requests, add otherwise.
        if (isHost && playlistEnabled == true && requestItem.spotify_trackid != null) {
            if (requestItem.accepted == true) {
                popup.menu.add(
                    0,
                    2,
                    2,
                    R.string.request_remove_from_playlist
                )
            } else {
                popup.menu.add(0, 1, 1, R.string.request_add_to_playlist)
            }
        }
        if (requestItem.user_id == currentUser?.uid || isHost) {
            popup.menu.add(0, 3, 3, R.string.request_delete_title)
        }
        // A null isUserBlocked adds neither block nor unblock.
        if (isHost && requestItem.user_id != currentUser?.uid && requestItem.isUserBlocked == false) {
            popup.menu.add(0, 4, 4, R.string.profile_block_user_title)
        } else if (isHost && requestItem.user_id != currentUser?.uid && requestItem.isUserBlocked == true) {
            popup.menu.add(0, 5, 5, R.string.profile_unblock_label)
        }
        // With no items the more button is hidden; otherwise menu_request_item is inflated on top
        // of the added items.
        if (popup.menu.size() == 0) {
            holder.moreButton.visibility = View.GONE
        } else {
            holder.moreButton.visibility = View.VISIBLE
            inflater.inflate(R.menu.menu_request_item, popup.menu)
        }

        holder.moreButton.setOnClickListener(
            RequestItemClickListener(
                popup,
                this,
                requestItem,
                position
            )
        )

        //listen for changes to request and apply them when they happen
        val query = AppUtils.requestsRef.child(requestItem.request_id!!)
        // Detaches any listener already stored for this request id, whichever holder it belongs
        // to, so each request keeps at most one live listener.
        listeners[requestItem.request_id!!]?.let { queries[requestItem.request_id!!]?.removeEventListener(it) }
        queries[requestItem.request_id!!] = query

        val listener = RequestValueListener(holder, this, popup)
        query.addValueEventListener(listener)
        listeners[requestItem.request_id!!] = listener
    }

    /**
     * Inflated with attachToRoot false, because RecyclerView attaches the view itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RequestViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.request_item, parent, false)
        return RequestViewHolder(view)

    }

    override fun onViewRecycled(holder: RequestViewHolder) {
        //remove Query listener
        val query = queries[holder.requestId]
        val listener = listeners[holder.requestId]
        // requestId stays set after recycling, and that request may be bound to another holder
        // by now (after scrolling, or a change animation), whose listener stays.
        if ((listener as? RequestValueListener)?.holder !== holder) return
        // Reached only when this holder owns the stored listener. A missing listener makes the
        // check above return early, because null is not the holder.
        if (listener != null && query != null) {
            query.removeEventListener(listener)
        }
        queries.remove(holder.requestId)
        listeners.remove(holder.requestId)
    }

    /**
     * requestId persists after recycling and is the key into the adapter's maps.
     */
    class RequestViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val usernameView: TextView = itemView.findViewById(R.id.requester_username)
        val songView: TextView = itemView.findViewById(R.id.song_name)
        val createTimeView: TextView = itemView.findViewById(R.id.create_time_label)
        val scoreView: TextView = itemView.findViewById(R.id.total_score)
        val moreButton: ImageButton = itemView.findViewById(R.id.more_btn)
        val upButton: ToggleButton = itemView.findViewById(R.id.up_button)
        val downButton: ToggleButton = itemView.findViewById(R.id.down_button)
        private var layout: LinearLayout = itemView.findViewById(R.id.request_vote_layout)
        val requestLayout: LinearLayout = itemView.findViewById(R.id.request_layout)
        var requestId: String? = null
        val hiddenLabel: TextView = itemView.findViewById(R.id.request_hidden_label)
        @JvmField val markAsPlayedLayout: RelativeLayout = itemView.findViewById(R.id.mark_as_played_layout)
        @JvmField val songPlayedLayout: RelativeLayout = itemView.findViewById(R.id.song_played_layout)
        val acceptedLayout: RelativeLayout = itemView.findViewById(R.id.accepted_layout)
        private var approvedImage: ImageView = itemView.findViewById(R.id.approved_image)
        val purpleView: View = itemView.findViewById(R.id.purple_view)
        val acceptedRequestLabel: TextView = itemView.findViewById(R.id.accepted_request_label)
    }

}
