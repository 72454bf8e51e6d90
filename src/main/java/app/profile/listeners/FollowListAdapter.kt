/*
 * Binds a list of User records to follow-list rows. Each row shows a name, either an avatar image
 * or a tinted letter placeholder, and at most one of four follow-state buttons. Because rows are
 * recycled, each bind first hides the avatar, the placeholder and all buttons, then shows only
 * what applies. Row clicks go to MultiClickListener and button clicks to
 * FollowButtonClickListener, and both are given this adapter, whose FollowListener is exposed for
 * them. The signed-in Firebase user is read once at construction and decides whether buttons
 * appear, and no button is shown on that user's own row.
 */
package app.profile.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppUtils
import app.box.listeners.MultiClickListener
import com.bumptech.glide.Glide
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseUser
import com.callefen.android.R
import com.callefen.android.models.User
import de.hdodenhof.circleimageview.CircleImageView
import logging.AppLogger
import java.util.Locale

/**
 * When allowActions is false no button is shown, though click listeners are still attached for
 * non-anonymous users.
 */
class FollowListAdapter(private val users: ArrayList<User>, @JvmField val listener: FollowListener, private val allowActions: Boolean) : RecyclerView.Adapter<FollowListAdapter.FollowViewHolder>() {
    interface FollowListener {
        fun onUserClicked(uid: String)
        fun onFollowClicked(uid: String, position: Int)
        fun onUnfollowClicked(uid: String, position: Int)
        fun onUnblockClicked(uid: String, position: Int)
    }

    /**
     * Captured once in init, so a later sign-in or sign-out is not seen by this adapter.
     */
    private val currentUser: FirebaseUser?

    inner class FollowViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val profileLayout: ConstraintLayout
        val usernameView: TextView
        val avatarView: CircleImageView
        val placeholderView: TextView
        @JvmField val followButton: Button
        @JvmField val followingButton: Button
        @JvmField val pendingButton: Button
        @JvmField val unblockButton: Button

        // Views are looked up once per holder and reused across binds.
        init {
            profileLayout = itemView.findViewById(R.id.profile_layout)
            usernameView = itemView.findViewById(R.id.username)
            avatarView = itemView.findViewById(R.id.avatar)
            placeholderView = itemView.findViewById(R.id.placeholder)
            followButton = itemView.findViewById(R.id.follow_btn)
            followingButton = itemView.findViewById(R.id.following_btn)
            pendingButton = itemView.findViewById(R.id.pending_btn)
            unblockButton = itemView.findViewById(R.id.unblock_btn)
        }
    }

    override fun getItemCount(): Int {
        return users.size
    }

    override fun onBindViewHolder(holder: FollowViewHolder, position: Int) {

        //First, set all view options to base visibilities - GONE for images.
        holder.placeholderView.visibility = View.GONE
        holder.avatarView.visibility = View.GONE
        val user = users[position]
        AppLogger.log("UID: " + user.id + ", position: " + position)

        //Set the username, depending on if the user is a guest or not.
        if (!user.lc_username.isNullOrEmpty()) {
            holder.usernameView.text = user.lc_username
        } else if (!user.guest_name.isNullOrEmpty()) {
            holder.usernameView.text = holder.usernameView.context.getString(R.string.guest_label,
                    user.guest_name)
        } else {
            holder.usernameView.text = ""
        }

        //Listen for clicks on the user's row.
        holder.profileLayout.setOnClickListener(MultiClickListener(user, this))

        //Set the user's chosen avatar, or a letter placeholder.
        if (user.avatar.isNullOrEmpty()) {
            holder.avatarView.visibility = View.GONE
            // user.theme must be non-null here, since the !! on it throws otherwise.
            AppUtils.run {
                holder.placeholderView.background.setTint(
                    colorForCode(holder.placeholderView.context, user.theme!!))
            }
            if (user.guest_name.isNullOrEmpty()) {
                // Registered users get the first letter of lc_username, e.g. "alice" gives "A".
                // Guests get the first letter of the formatted guest label, which comes from the
                // guest_label resource rather than from guest_name itself.
                holder.placeholderView.text = user.lc_username?.substring(0, 1)?.uppercase(Locale.ENGLISH)
            } else {
                holder.placeholderView.text = holder.usernameView.context.getString(R.string.guest_label,
                        user.guest_name).substring(0, 1).uppercase(Locale.ENGLISH)
            }
            holder.placeholderView.visibility = View.VISIBLE
        } else {
            holder.placeholderView.visibility = View.GONE
            Glide.with(holder.avatarView.context)
                .load(user.avatar)
                .into(holder.avatarView)
            holder.avatarView.visibility = View.VISIBLE
        }

        //Determine which follow button to show, based on the user's follow state.
        //First, set all views to gone. The proper one will be displayed afterwards.
        holder.followingButton.visibility = View.GONE
        holder.pendingButton.visibility = View.GONE
        holder.followButton.visibility = View.GONE
        holder.unblockButton.visibility = View.GONE
        // Anonymous users get no buttons shown and no button listeners set in this bind.
        if (currentUser?.isAnonymous != true) {
            if (allowActions) {
                // The nullable flags are compared with true, so null counts as false. No button
                // appears on the signed-in user's own row or when isBlockedForYou is true.
                if (user.id != currentUser?.uid!! && user.isBlockedForYou != true) {
                    if(user.isBlockedByYou == true) {
                        holder.unblockButton.visibility = View.VISIBLE
                    } else {
                        // E.g. isFollowing true with isApproved true shows Following, and
                        // isApproved false shows Pending. isApproved null falls through to the
                        // Follow button, as does isFollowing false or null.
                        if (user.isFollowing == true && user.isApproved == true) {
                            holder.followingButton.visibility = View.VISIBLE
                        } else if (user.isFollowing == true && user.isApproved == false) {
                            holder.pendingButton.visibility = View.VISIBLE
                        } else {
                            holder.followButton.visibility = View.VISIBLE
                        }
                    }
                }
            }
            // Each button gets a FollowButtonClickListener with a code from 0 to 3, for follow,
            // following, pending and unblock, and the position as bound now.
            holder.followButton.setOnClickListener(FollowButtonClickListener(holder, this, user, position, 0))
            holder.followingButton.setOnClickListener(FollowButtonClickListener(holder, this, user, position, 1))
            holder.pendingButton.setOnClickListener(FollowButtonClickListener(holder, this, user, position, 2))
            holder.unblockButton.setOnClickListener(FollowButtonClickListener(holder, this, user, position, 3))
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FollowViewHolder {
        // attachToRoot is false because RecyclerView adds the row view to the parent itself.
        val view = LayoutInflater.from(parent.context).inflate(R.layout.follow_list_item, parent, false)
        return FollowViewHolder(view)
    }

    init {
        currentUser = FirebaseAuth.getInstance().currentUser
    }
}
