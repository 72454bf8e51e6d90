/*
 * Handles an unblock result: true clears isBlockedByYou on that followed user and redraws only
 * that row, and false does nothing.
 */
package app.profile.listeners

import com.callefen.android.profile.FollowingFragment

class FollowingUnblockAction(private val fragment: FollowingFragment, private val position: Int): (Boolean) -> Unit {
    override fun invoke(boolean: Boolean) {
        if (boolean) {
            fragment.followingUsers[position].isBlockedByYou = false
            fragment.adapter?.notifyItemChanged(position)
        }
    }
}
