/*
 * Shows pending follow requests in a RecyclerView, with one row for each User in users. Each row
 * shows the username, either the avatar or a letter placeholder, and accept and reject buttons.
 * Binding attaches UserRowClickListener to the name and the avatar, and
 * FollowRequestButtonListener to the buttons. Each of these is built with this adapter and the
 * integer 0 or 1 for its control, and the button listeners also get the holder and the bound
 * position. The caller owns users and must notify the adapter whenever that list changes.
 */
package app.profile.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppUtils
import com.bumptech.glide.Glide
import com.callefen.android.R
import com.callefen.android.models.User
import de.hdodenhof.circleimageview.CircleImageView
import java.util.Locale

class FollowRequestAdapter(val users: ArrayList<User>, @JvmField val listener: OnRequestActionListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnRequestActionListener {
        fun onRequestDecided(position: Int, accepted: Boolean)
        fun onProfileClicked(userId: String)
    }

    inner class FollowRequestViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val usernameView: TextView = view.findViewById(R.id.item_username)
        val avatarView: CircleImageView = view.findViewById(R.id.item_avatar)
        val avatarPlaceholder: TextView = view.findViewById(R.id.item_avatar_placeholder)
        @JvmField val acceptButton: ImageView = view.findViewById(R.id.item_accept)
        @JvmField val rejectButton: ImageView = view.findViewById(R.id.item_reject)
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever creates FollowRequestViewHolder.
        val followRequestHolder = holder as FollowRequestViewHolder

        val item = users[position]
        followRequestHolder.usernameView.text = item.lc_username
        followRequestHolder.usernameView.setOnClickListener(UserRowClickListener(this, item, 0))
        followRequestHolder.avatarView.setOnClickListener(UserRowClickListener(this, item, 1))

        if (item.avatar.isNullOrEmpty()) {
            // No avatar: show the first letter of the username on the user's theme color
            followRequestHolder.avatarView.visibility = View.GONE
            // item.theme!! throws if a user who has no avatar also has no theme.
            followRequestHolder.avatarPlaceholder.background.setTint(AppUtils.colorForCode(followRequestHolder.avatarPlaceholder.context, item.theme!!))
            // For username "bob" this shows "B". An empty username makes substring throw, and a
            // null one leaves the text null.
            followRequestHolder.avatarPlaceholder.text = item.lc_username?.substring(0, 1)?.uppercase(Locale.ENGLISH)
            followRequestHolder.avatarPlaceholder.visibility = View.VISIBLE
        } else {
            // Both branches set the visibility of both views, because a recycled row may still
            // hold the other state.
            followRequestHolder.avatarPlaceholder.visibility = View.GONE
            Glide.with(followRequestHolder.avatarView.context).load(item.avatar).into(followRequestHolder.avatarView)
            followRequestHolder.avatarView.visibility = View.VISIBLE
        }

        // The position is captured at bind time, so if rows shift without a rebind, these
        // listeners keep the old index.
        followRequestHolder.acceptButton.setOnClickListener(FollowRequestButtonListener(followRequestHolder, this, position, 0))
        followRequestHolder.rejectButton.setOnClickListener(FollowRequestButtonListener(followRequestHolder, this, position, 1))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Passing attachToRoot as false lets RecyclerView add the row itself while the row still
        // gets the parent's layout params.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.follow_request_item, parent, false)
        return FollowRequestViewHolder(view)
    }
}
