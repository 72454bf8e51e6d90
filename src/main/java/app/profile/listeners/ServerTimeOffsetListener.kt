/*
 * Loads a user's most recent box ids, picks out one current box, and publishes the rest as a list
 * to the view model. ServerTimeOffsetListener reads a time offset, adds it to the device clock,
 * and queries the user's box list ordered by value with only the last ten kept. BoxesListListener
 * then starts one BoxSnapshotListener for each id. Each box is either marked closed or given
 * expiration text based on its close time, and pinned boxes the viewer doesn't host first pass
 * through WhitelistSnapshotListener. A box whose list value is later than the current time becomes
 * viewModel.box; the others go into the shared boxes list. The shared MutableCounter tracks boxes
 * left out of that list in count, and the failed or missing ones among them in skipped.
 */
package app.profile.listeners

import android.content.Context
import app.backend.AppUtils
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.callefen.android.profile.ProfileViewModel
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener as DatabaseListener
import logging.AppLogger
import app.util.MutableCounter

class ServerTimeOffsetListener(
    private val user: User,
    private val viewModel: ProfileViewModel,
    private val boxes: ArrayList<Box>,
    private val context: Context,
    private val viewerName: String,
    private val counter: MutableCounter,
) : DatabaseListener {
    /**
     * If the offset can't be read, the boxes list is published as it stands and the current box is
     * cleared, and no box query is made.
     */
    override fun onCancelled(error: DatabaseError) {
        AppLogger.log("Offset listener was cancelled")
        viewModel.boxes.value = boxes
        viewModel.box.value = null
    }

    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing offset counts as 0, so the device clock is used as is; a device time of
        // 1,000,000 with an offset of -250 gives 999,750.
        val offset: Long = snapshot.getValue(Long::class.java) ?: 0
        val currentTime = System.currentTimeMillis() + offset
        AppLogger.log("Current time after adding offset: " + currentTime)
        val query =
            AppUtils.boxListsRef.child(user.id!!).orderByValue().limitToLast(10)
        query.addListenerForSingleValueEvent(
            BoxesListListener(
                viewModel,
                boxes,
                user,
                currentTime,
                context,
                viewerName,
                counter
            )
        )
    }

    /**
     * Fans out one box fetch per id. The results are complete once the boxes in the list plus the
     * active or unavailable boxes counted equal the number of ids.
     */
    class BoxesListListener(
        private val viewModel: ProfileViewModel,
        private val boxes: ArrayList<Box>,
        private val user: User,
        private val currentTimeMillis: Long,
        private val context: Context,
        private val viewerName: String,
        private val counter: MutableCounter,
    ) : DatabaseListener {
        /**
         * A failed list query publishes the boxes list unchanged and clears the current box, and
         * no box fetch is started.
         */
        override fun onCancelled(error: DatabaseError) {
            AppLogger.log("Error loading boxes of user id: %s, %s", user.id, error)
            viewModel.boxes.value = boxes
            viewModel.box.value = null
        }

        override fun onDataChange(boxesListSnapshot: DataSnapshot) {
            if (boxesListSnapshot.value != null) {
                // count covers every returned id, at most ten, and every box listener tests
                // against it.
                val count = boxesListSnapshot.childrenCount.toInt()
                AppLogger.log("Total initial boxes count: " + count)
                for (child in boxesListSnapshot.children) {
                    val id = child.key!!
                    // The child's Long value becomes timeIndex, which decides whether the box is
                    // treated as current.
                    val value = child.getValue(Long::class.java)
                    val listener = BoxSnapshotListener(
                        id, user, currentTimeMillis, context,
                        viewerName, value,
                        viewModel, counter, boxes, count
                    )
                    AppUtils.boxesRef.child(id).addListenerForSingleValueEvent(listener)
                }
            } else {
                AppLogger.log("No boxes found")
                viewModel.box.value = null
                viewModel.boxes.value = boxes
            }
        }

        /**
         * One of these runs for each id; counter and boxes are shared by all listeners of the same
         * load, so each callback updates them before testing for completion.
         */
        private class BoxSnapshotListener(
            private val id: String,
            private val user: User,
            private val currentTimeMillis: Long,
            private val context: Context,
            private val viewerName: String,
            private val timeIndex: Long?,
            private val viewModel: ProfileViewModel,
            private val counter: MutableCounter,
            private val boxes: ArrayList<Box>,
            private val itemsCount: Int,
        ) : DatabaseListener {
            override fun onCancelled(databaseError: DatabaseError) {
                AppLogger.log("Unable to load box with id: " + id + ". " + databaseError.message)
                // A failed fetch is added to count, which lowers the number of listed boxes
                // needed, and to skipped, which marks it as not current.
                counter.count++
                counter.skipped++
                publishIfComplete()
            }

            override fun onDataChange(boxSnapshot: DataSnapshot) {
                // A box missing from the store is counted but not added.
                if (boxSnapshot.value != null) {
                    val box = boxSnapshot.getValue(Box::class.java)!!
                    box.id = id
                    box.host_name = user.username
                    box.host_avatar = user.avatar
                    box.host_theme = user.theme
                    box.by_host = true
                    // A close time still ahead of currentTimeMillis keeps the box open and gets
                    // formatted remaining-time text; a close time at or before it, or no close
                    // time at all, marks the box closed.
                    if (box.close_time != null) {
                        //Box has a close time so check if it has expired or not
                        if (currentTimeMillis < box.closeTimeLong) {
                            box.expiration_status = (
                                AppUtils.formatBoxCloseTime(context, currentTimeMillis, box.closeTimeLong)
                            )
                        } else {
                            box.closed = true
                        }
                    } else {
                        //Box has no close time
                        box.closed = true
                    }
                    // A pinned box hosted by someone other than the viewer is finished in
                    // WhitelistSnapshotListener, which does its own split and completion check.
                    if (box.host != viewerName && box.pin != null) {
                        AppUtils.boxWhitelistRef.child(id).child(viewerName)
                            .addListenerForSingleValueEvent(
                                WhitelistSnapshotListener(
                                    box,
                                    currentTimeMillis,
                                    timeIndex,
                                    viewModel,
                                    counter,
                                    boxes,
                                    itemsCount
                                )
                            )
                    } else {
                        // A timeIndex later than the current time makes this the current box,
                        // counted rather than listed; if several qualify, the last to arrive stays
                        // in viewModel.box.
                        if (currentTimeMillis < timeIndex!!) {
                            viewModel.box.value = box
                            counter.count++
                        } else {
                            boxes.add(box)
                        }
                        publishIfComplete()
                    }

                } else {
                    // A box missing from the store is handled the same way as a failed fetch.
                    counter.count++
                    counter.skipped++
                    publishIfComplete()
                }
            }

            private fun publishIfComplete() {
                // Publishing waits until the listed boxes equal ids minus counted ones; with 10
                // ids, one current and two skipped give count 3, so it waits for 7 listed boxes.
                if (boxes.size == itemsCount - counter.count) {
                    // When count equals skipped, every counted box failed or was missing and none
                    // became current, so viewModel.box is set to null.
                    if (counter.count == counter.skipped) {
                        viewModel.box.value = null
                    }
                    // Boxes are sorted by create_time in ascending order and then reversed to
                    // newest first; the whole list is published, with nothing removed.
                    if (boxes.size > 1) {
                        boxes.sortWith(CreateTimeComparator())
                    }
                    boxes.reverse()
                    viewModel.boxes.setValue(boxes)
                }
            }

            private class CreateTimeComparator : Comparator<Box> {
                override fun compare(lhs: Box, rhs: Box): Int {
                    return compareValues(lhs.create_time as Long, rhs.create_time as Long)
                }
            }

            /**
             * Sets whitelisted, then applies the same current-or-listed split and completion test
             * as BoxSnapshotListener, sharing its counter and list.
             */
            private class WhitelistSnapshotListener(
                private val box: Box,
                private val currentTimeMillis: Long,
                private val timeIndex: Long?,
                private val viewModel: ProfileViewModel,
                private val counter: MutableCounter,
                private val boxes: ArrayList<Box>,
                private val itemsCount: Int,
            ) : DatabaseListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    AppLogger.log(
                        "Unable to get whitelist of user with id: " + box.host + ". " + databaseError.message
                    )
                    // Counts this box without adding it, then runs the completion check.
                    counter.count++
                    counter.skipped++
                    if (boxes.size == itemsCount - counter.count) {
                        // Same rule as publishIfComplete: a null current box unless some counted
                        // box was not a skip.
                        if (counter.count == counter.skipped) {
                            viewModel.box.value = null
                        }
                        if (boxes.size > 1) {
                            boxes.sortWith(CreateTimeComparatorA())
                        }
                        boxes.reverse()
                        viewModel.boxes.setValue(boxes)
                    }
                }

                override fun onDataChange(whitelistSnapshot: DataSnapshot) {
                    if (whitelistSnapshot.value != null) {
                        // A missing whitelist entry is stored as false.
                        val whitelisted = whitelistSnapshot.getValue(Boolean::class.java)
                        box.whitelisted = whitelisted
                    } else {
                        box.whitelisted = false
                    }
                    // The split has to run before the completion test, because a current box
                    // raises count and so lowers the number of listed boxes needed.
                    if (currentTimeMillis < timeIndex!!) {
                        viewModel.box.value = box
                        counter.count++
                    } else {
                        boxes.add(box)
                    }
                    if (boxes.size == itemsCount - counter.count) {
                        if (counter.count == counter.skipped) {
                            viewModel.box.value = null
                        }
                        if (boxes.size > 1) {
                            boxes.sortWith(CreateTimeComparatorB())
                        }
                        boxes.reverse()
                        viewModel.boxes.setValue(boxes)
                    }
                }

                /**
                 * This comparator and the one below both order by create_time cast to Long, the
                 * same as CreateTimeComparator.
                 */
                private class CreateTimeComparatorA : Comparator<Box> {
                    override fun compare(lhs: Box, rhs: Box): Int {
                        return compareValues(lhs.create_time as Long, rhs.create_time as Long)
                    }
                }

                private class CreateTimeComparatorB : Comparator<Box> {
                    override fun compare(lhs: Box, rhs: Box): Int {
                        return compareValues(lhs.create_time as Long, rhs.create_time as Long)
                    }
                }
            }
        }
    }
}
