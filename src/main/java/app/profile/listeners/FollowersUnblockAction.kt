/*
 * Handles an unblock result: true clears isBlockedByYou on that follower and redraws only that
 * row, and false changes nothing.
 */
package app.profile.listeners

import com.callefen.android.profile.FollowersFragment

class FollowersUnblockAction(private val fragment: FollowersFragment, private val position: Int): (Boolean) -> Unit {
    override fun invoke(boolean: Boolean) {
        if (boolean) {
            fragment.followers[position].isBlockedByYou = false
            fragment.adapter?.notifyItemChanged(position)
        }
    }
}
