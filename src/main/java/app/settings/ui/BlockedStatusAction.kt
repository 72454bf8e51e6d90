package app.settings.ui

import com.callefen.android.settings.BlockedListFragment

/** Marks the user at [position] as blocked when invoked with `true`. */
class BlockedStatusAction(
    val fragment: BlockedListFragment,
    val position: Int
) : (Boolean) -> Unit {
    override fun invoke(result: Boolean) {
        if (result) {
            // Only a true result changes state; false leaves the list and the adapter untouched.
            fragment.blockedUsers[position].isBlockedForYou = true
            // The safe call skips the refresh when the adapter is null.
            fragment.adapter?.notifyItemChanged(position)
        }
    }
}
