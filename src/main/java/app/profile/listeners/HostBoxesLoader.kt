/*
 * Loads a host's list of box ids, fetches each box once, and publishes the collected list to the
 * view model's followingBoxes, then clears isLoading. HostBoxesLoader reads the id list and starts
 * one HostBoxSnapshotListener for each id. Each of those fills in host details and then either
 * adds its box directly or, for a pinned box the viewer doesn't host, first reads the viewer's
 * whitelist entry through HostWhitelistListener. All these listeners share one boxes list, the id
 * count and a MutableCounter of skipped boxes. Whichever callback brings added plus skipped up to
 * the id count sorts and publishes.
 */
package app.profile.listeners

import app.backend.AppUtils
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.callefen.android.profile.ProfileViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener as DatabaseListener
import logging.AppLogger
import app.util.MutableCounter

class HostBoxesLoader(
    private val viewModel: ProfileViewModel,
    private val boxes: ArrayList<Box>,
    private val user: User,
    private val viewerName: String,
) : DatabaseListener {
    /**
     * A failed read of the id list publishes the boxes list as it stands and clears the loading
     * flag, and no box fetch is started.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        AppLogger.log("Error loading boxes list of user id: %s, %s", user.id, databaseError)
        viewModel.followingBoxes.setValue(boxes)
        viewModel.isLoading.setValue(false)
    }

    override fun onDataChange(boxesListSnapshot: DataSnapshot) {
        if (boxesListSnapshot.value != null) {
            // The child count is the completion target handed to every per-box listener; with
            // three ids, publishing happens once added plus skipped reaches 3.
            val count = boxesListSnapshot.childrenCount.toInt()
            AppLogger.log("Total initial boxes count: " + count)
            // Shared by the fetches of this page: boxes that could not be loaded.
            val skipped = MutableCounter()
            for (child in boxesListSnapshot.children) {
                // Each child key is a box id that is fetched once from boxesRef; the child's own
                // value is not read here.
                val id = child.key!!
                val listener = HostBoxSnapshotListener(
                    id, user, viewerName, boxes, count, viewModel, skipped
                )
                AppUtils.boxesRef.child(id).addListenerForSingleValueEvent(listener)
            }
        } else {
            AppLogger.log("No boxes found")
            viewModel.followingBoxes.setValue(boxes)
            viewModel.isLoading.setValue(false)
        }
    }

    /**
     * The boxes list and skipped counter are shared with sibling listeners and with any whitelist
     * listener this one starts, so the last callback to finish can tell that all ids are accounted
     * for.
     */
    private class HostBoxSnapshotListener(
        private val id: String,
        private val user: User,
        private val viewerName: String,
        private val boxes: ArrayList<Box>,
        private val itemsCount: Int,
        private val viewModel: ProfileViewModel,
        private val skipped: MutableCounter,
    ) : DatabaseListener {
        override fun onCancelled(databaseError: DatabaseError) {
            AppLogger.log("Error loading box id: %s, %s", id, databaseError)
            // A failed fetch counts as skipped so that the sum can still reach itemsCount.
            skipped.count++
            publishIfComplete()
        }

        private fun publishIfComplete() {
            // With itemsCount 4, three added boxes and one skipped make 4, which triggers the
            // publish; the test is for equality, so it fires on the callback that completes the
            // sum.
            if (boxes.size + skipped.count == itemsCount) {
                if (boxes.size > 1) {
                    // This sorts by create_time in ascending order, and the reverse below turns
                    // that into newest first.
                    boxes.sortWith(HostCreateTimeComparator())
                }
                boxes.reverse()
                // After the reversal, this drops the first entry, which is the box with the
                // largest create_time.
                if (boxes.isNotEmpty()) boxes.removeAt(0)
                viewModel.followingBoxes.setValue(boxes)
                viewModel.isLoading.setValue(false)
            }
        }

        /**
         * A box missing from the store is not added but counted as skipped, so the count is reached.
         */
        override fun onDataChange(boxSnapshot: DataSnapshot) {
            if (boxSnapshot.value != null) {
                // Host name, avatar and theme come from the loaded user, and every box here is
                // marked closed and by_host whatever was stored.
                val box = boxSnapshot.getValue(Box::class.java)!!
                box.id = id
                box.host_name = user.username
                box.host_avatar = user.avatar
                box.host_theme = user.theme
                box.closed = true
                box.by_host = true
                // Only a pinned box whose host is not the viewer waits for the viewer's whitelist
                // entry; its add and completion check then run in HostWhitelistListener.
                if (box.host != viewerName && box.pin != null) {
                    AppUtils.boxWhitelistRef.child(id).child(viewerName)
                        .addListenerForSingleValueEvent(
                            HostWhitelistListener(
                                box, boxes, itemsCount, viewModel, skipped
                            )
                        )
                } else {
                    boxes.add(box)
                    publishIfComplete()
                }
            } else {
                skipped.count++
                publishIfComplete()
            }
        }

        /**
         * Orders boxes by create_time cast to Long; equal times compare as equal.
         */
        private class HostCreateTimeComparator : Comparator<Box> {
            override fun compare(lhs: Box, rhs: Box): Int {
                return compareValues(lhs.create_time as Long, rhs.create_time as Long)
            }
        }

        /**
         * Adds its box after the whitelist read, whether the read succeeds or fails, then repeats
         * the completion check used by publishIfComplete.
         */
        private class HostWhitelistListener(
            private val box: Box,
            private val boxes: ArrayList<Box>,
            private val itemsCount: Int,
            private val viewModel: ProfileViewModel,
            private val skipped: MutableCounter,
        ) : DatabaseListener {
            override fun onCancelled(databaseError: DatabaseError) {
                AppLogger.log(
                    "Unable to get whitelist of user with id: " + box.host + ". " + databaseError.message
                )
                // On failure the box is still added, and its whitelisted field is left unchanged.
                boxes.add(box)
                if (boxes.size + skipped.count == itemsCount) {
                    if (boxes.size > 1) {
                        boxes.sortWith(HostWhitelistComparatorA())
                    }
                    boxes.reverse()
                    boxes.removeAt(0)
                    viewModel.followingBoxes.setValue(boxes)
                    viewModel.isLoading.setValue(false)
                }
            }

            override fun onDataChange(whitelistSnapshot: DataSnapshot) {
                if (whitelistSnapshot.value != null) {
                    // whitelisted takes the stored Boolean, and a missing entry is treated as
                    // false.
                    val whitelisted = whitelistSnapshot.getValue(Boolean::class.java)
                    box.whitelisted = whitelisted
                } else {
                    box.whitelisted = false
                }
                boxes.add(box)
                if (boxes.size + skipped.count == itemsCount) {
                    if (boxes.size > 1) {
                        boxes.sortWith(HostWhitelistComparatorB())
                    }
                    boxes.reverse()
                    boxes.removeAt(0)
                    viewModel.followingBoxes.setValue(boxes)
                    viewModel.isLoading.setValue(false)
                }
            }

            private class HostWhitelistComparatorA : Comparator<Box> {
                override fun compare(lhs: Box, rhs: Box): Int {
                    return compareValues(lhs.create_time as Long, rhs.create_time as Long)
                }
            }

            private class HostWhitelistComparatorB : Comparator<Box> {
                override fun compare(lhs: Box, rhs: Box): Int {
                    return compareValues(lhs.create_time as Long, rhs.create_time as Long)
                }
            }
        }
    }
}
