/*
 * A boolean result callback that, on success only, asks the fragment to mark the message played,
 * forwarding moveToTop.
 */
package app.box.listeners

import com.callefen.android.box.BoxFragment

class BoxConfirmCallback(
    private val fragment: BoxFragment,
    private val message: String,
    private val moveToTop: Boolean
) : (Boolean) -> Unit {
    override fun invoke(success: Boolean) {
        if (success) fragment.markRequestPlayed(
            message,
            moveToTop
        )
    }
}
