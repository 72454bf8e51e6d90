/*
 * Shows a list of boxes in a RecyclerView, choosing one of two row layouts per box and binding
 * both to the same holder type. Each bind first resets the view state that a recycled holder may
 * carry, then fills in the GIF, name, host details and time left. A non-empty gif id is resolved
 * asynchronously through GifFetcher, and BoxGifCallback loads the image into the holder once the
 * response arrives. Taps go to the optional BoxActionListener, either as a whitelist event for the
 * whole row or as a host selection.
 */
package app.boxes

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import app.backend.AppUtils
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.callefen.android.R
import com.callefen.android.models.Box
import giphy.client.GifFetcher
import java.util.Locale

class BoxAdapter(private val boxes: ArrayList<Box>, val actionListener: BoxActionListener?) :

    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    interface BoxActionListener {
        fun onWhitelistChanged(box: Box, whitelisted: Boolean?)
        fun onHostSelected(host: String)
    }

    /**
     * The optional views are nullable because findViewById returns null when the inflated layout
     * has no view with that id.
     */
    inner class BoxViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val layout: ConstraintLayout = itemView.findViewById(R.id.gif_layout)
        val gifView: ImageView = itemView.findViewById(R.id.item_gif)
        val hostAvatar: ImageView? = itemView.findViewById(R.id.item_host_avatar)
        val hostAvatarPlaceholder: TextView? =
            itemView.findViewById(R.id.item_host_avatar_placeholder)
        val hostUsername: TextView? = itemView.findViewById(R.id.item_box_host_username)
        val boxName: TextView = itemView.findViewById(R.id.item_box_name)
        val expirationTime: TextView? = itemView.findViewById(R.id.item_box_expiration_time)
    }

    /**
     * Boxes with by_host set to true get type 0 and the profile layout; false or null both give
     * type 1, so only an explicit true selects the profile layout.
     */
    override fun getItemViewType(position: Int): Int {
        val box = boxes[position]
        if (box.by_host != true) {
            return 1
        }
        return 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == 0) {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.profile_box_item, parent, false)
            return BoxViewHolder(itemView)
        } else {
            val itemView = LayoutInflater.from(parent.context)
                .inflate(R.layout.box_item, parent, false)
            return BoxViewHolder(itemView)
        }
    }

    override fun getItemCount(): Int {
        return boxes.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as BoxViewHolder
        // Avatar and placeholder start hidden on every bind because the holder may be recycled; at
        // most one of them is shown again below.
        holder.hostAvatar?.visibility = View.GONE
        holder.hostAvatarPlaceholder?.visibility = View.GONE
        val box = boxes[position]
        val isClosed = box.closed == true
        // Closed boxes are drawn in grayscale through a zero-saturation color matrix, and open
        // boxes clear the filter so that a recycled holder does not stay gray.
        if (isClosed) {
            val matrix = ColorMatrix()
            matrix.setSaturation(0f)
            val filter = ColorMatrixColorFilter(matrix)
            holder.gifView.colorFilter = filter
        } else {
            holder.gifView.colorFilter = null
        }
        val gifId = box.gif_id

        if (gifId.isNullOrEmpty()) {
            // With no gif id a fallback image is shown; for a closed box, asBitmap makes Glide
            // decode a single still frame instead of animating.
            if (isClosed) {
                Glide.with(holder.gifView.context)
                    .asBitmap()
                    .load("https://media-host.example/white_noise.gif").diskCacheStrategy(
                        DiskCacheStrategy.DATA
                    ).into(holder.gifView)
            } else {
                Glide.with(holder.gifView.context).load("https://media-host.example/white_noise.gif")
                    .diskCacheStrategy(
                        DiskCacheStrategy.DATA
                    ).into(holder.gifView)
            }
        } else {
            // The image is set later, when the callback runs, not during this bind.
            GifFetcher.fetchGif(box.gif_id!!, BoxGifCallback(holder, isClosed, box))
        }

        holder.boxName.text = box.name
        holder.hostUsername?.text = box.host_name
        val timeLeftText = holder.expirationTime
        // BoxLoader only fills expiration_status for a box that is still open, so null shows the
        // closed label.
        if (box.expiration_status == null) {
            timeLeftText?.text = timeLeftText?.context?.getString(R.string.box_closed_label)
        } else {
            timeLeftText?.text = box.expiration_status
        }
        if (holder.hostAvatar != null) {
            // Without an avatar URL the placeholder shows the host's initial, so a host named
            // "sunbox" shows "S", on a background tinted from host_theme.
            if (box.host_avatar.isNullOrEmpty()) {
                holder.hostAvatar.visibility = View.GONE
                holder.hostAvatarPlaceholder?.background?.setTint(
                    AppUtils.colorForCode(
                        holder.hostAvatarPlaceholder.context,
                        box.host_theme!!
                    )
                )
                holder.hostAvatarPlaceholder?.setText(box.host_name?.substring(0, 1)?.uppercase(Locale.ENGLISH))
                holder.hostAvatarPlaceholder?.visibility = View.VISIBLE
            } else {
                holder.hostAvatarPlaceholder?.visibility = View.GONE
                Glide.with(holder.hostAvatar.context).load(box.host_avatar)
                    .into(holder.hostAvatar)
                holder.hostAvatar.visibility = View.VISIBLE
            }
        }
        // Tapping the row reports the box and its whitelist state. The avatar, placeholder and
        // username report the host instead.
        holder.layout.setOnClickListener {
            // whitelisted is passed as stored on the box, which may be null.
            actionListener?.onWhitelistChanged(box, box.whitelisted)
        }
        holder.hostAvatar?.setOnClickListener {
            actionListener?.onHostSelected(box.host!!)
        }
        holder.hostAvatarPlaceholder?.setOnClickListener {
            actionListener?.onHostSelected(box.host!!)
        }
        holder.hostUsername?.setOnClickListener {
            actionListener?.onHostSelected(box.host!!)
        }
    }

}
