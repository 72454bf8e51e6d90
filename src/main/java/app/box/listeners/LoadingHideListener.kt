/*
 * An animator listener that hides the fragment's description text when the animation ends; it
 * needs the fragment's binding to exist then.
 */
package app.box.listeners

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.view.View
import com.callefen.android.box.BoxFragment

/**
 * Hides the description text once the animation has ended.
 */
class LoadingHideListener(
    private val fragment: BoxFragment
) : AnimatorListenerAdapter() {


    override fun onAnimationCancel(animation: Animator?) {
        // Removing every listener on cancel detaches this one, and any others, from the animator.
        animation?.removeAllListeners()
    }

    override fun onAnimationEnd(animation: Animator?) {
        fragment.binding!!.descriptionText.visibility = View.GONE
    }
}
