/*
 * Glide delivers the decoded avatar bitmap here for EditProfileFragment, which swaps the letter
 * placeholder for the image and stores the bitmap in avatarBitmap.
 */
package app.profile.listeners

import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.callefen.android.profile.EditProfileFragment
import logging.AppLogger

/**
 * A [CustomTarget] that shows a loaded bitmap as the avatar in [EditProfileFragment]
 * and keeps it on the fragment.
 */
internal class ProfileBitmapTarget(private val fragment: EditProfileFragment) : CustomTarget<Bitmap>() {
    override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
        AppLogger.log("onResourceReady called")
        // Each checkNotNull throws IllegalStateException if the fragment's binding is null when
        // the load completes.
        checkNotNull(fragment.binding).primaryText.visibility = View.GONE
        checkNotNull(fragment.binding).avatarImage.setImageBitmap(resource)
        checkNotNull(fragment.binding).avatarImage.visibility = View.VISIBLE
        fragment.avatarBitmap = resource
    }

    /**
     * Clearing only logs, so the view and avatarBitmap keep the bitmap.
     */
    override fun onLoadCleared(placeholder: Drawable?) {
        AppLogger.log("Bitmap should be cleared.")
    }
}
