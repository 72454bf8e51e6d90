/*
 * Collects at most one open box per user the given user follows and returns them all in one
 * callback, once every followed user has been accounted for. The listener's snapshot supplies a
 * server time offset. onDataChange then lists the followed users whose entry is true. For each one
 * it reads the first box-list entry at or after the estimated server time, then the box and its
 * host's profile. Boxes with a pin get an extra whitelist read for the given user. Results land in
 * the shared boxes list, and a counter of users that yielded no box decides when the callback
 * fires.
 */
package app.boxes

import android.content.Context
import app.backend.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.callefen.android.models.Box
import com.callefen.android.models.User
import timber.log.Timber

/**
 * boxes is both the accumulator and what the callback receives, and the completion check compares
 * its total size, so it must start empty: one pre-existing entry would make the sum reach the
 * target one user early. userId picks the following list and is also the key looked up in each
 * pinned box's whitelist.
 */
class FollowingBoxesLoader(
    private val userId: String,
    private val callback: (ArrayList<Box>) -> Unit,
    private val boxes: ArrayList<Box>,
    private val context: Context
) : ValueEventListener {

    /**
     * Without the offset no reads are made and the callback gets the list unchanged.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Timber.d("Unable to get server time: ${databaseError.message}");
        callback(boxes)
    }

    /**
     * Everything after this point is a fan-out of single-value reads, each per-user chain ending
     * in either boxes.add or followingIterated++.
     */
    override fun onDataChange(serverSnap: DataSnapshot) {
        // A missing offset falls back to 0, meaning the device clock alone.
        val offset = serverSnap.getValue(Long::class.java) ?: 0L
        // Every followed user's box list is compared against this same value, captured once, so
        // all users are judged at one instant even though their reads finish at different times.
        val currentTime = System.currentTimeMillis() + offset
        Timber.d("Current time after adding offset: $currentTime")
        // Only followed users whose entry is exactly true are kept; entries stored as false or any
        // other value are left out of both the count and the loop.
        AppUtils.followingListsRef.child(userId).orderByValue().equalTo(true)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(followingSnapshot: DataSnapshot) {
                    if (followingSnapshot.value != null) {
                        // Each followed user's chain ends either by adding one box or by
                        // incrementing followingIterated, so this count is the total those two
                        // must reach.
                        val followingCount = followingSnapshot.childrenCount.toInt()
                        Timber.d("Total users following: $followingCount")
                        // Guards against waiting on zero users, since no listener below would ever
                        // call back.
                        if (followingCount == 0) {
                            callback(boxes)
                        } else {
                            // followingIterated counts followed users that ended without adding a
                            // box; the callback fires when boxes.size + followingIterated reaches
                            // followingCount, written as the equality below. With three users, a
                            // box from A gives 1 == 3 - 0, false; B with no open box gives 1 == 3
                            // - 1, false; a box from C gives 2 == 3 - 1, true. So the callback
                            // runs once, after the last user finishes, in whatever order the reads
                            // arrive.
                            var followingIterated = 0
                            // All per-user reads are started at once; boxes is filled in the order
                            // their chains complete, not the order of this loop.
                            for (childSnapshot in followingSnapshot.children) {
                                val followingUserId = childSnapshot.key!!
                                // The entry with the smallest value not before currentTime is
                                // picked, at most one per followed user, which is what limits each
                                // user to adding no more than one box.
                                AppUtils.boxListsRef.child(followingUserId).orderByValue()
                                    .startAt(currentTime.toDouble()).limitToFirst(1)
                                    .addListenerForSingleValueEvent(object : ValueEventListener {
                                        override fun onDataChange(boxlistsSnapshot: DataSnapshot) {
                                            if (boxlistsSnapshot.value != null) {
                                                for (boxSnapshot in boxlistsSnapshot.children) {
                                                    // The list key serves as the box id for the box
                                                    // read, for box.id and for the whitelist path.
                                                    val boxId = boxSnapshot.key!!
                                                    AppUtils.boxesRef.child(boxId)
                                                        .addListenerForSingleValueEvent(object :
                                                            ValueEventListener {
                                                            override fun onDataChange(boxSnapshot: DataSnapshot) {
                                                                // The stored box and its host are assumed non-null
                                                                // here; the !! operators throw a
                                                                // NullPointerException otherwise.
                                                                if (boxSnapshot.value != null) {
                                                                    val box = boxSnapshot.getValue(
                                                                        Box::class.java
                                                                    )!!
                                                                    box.id = boxId
                                                                    AppUtils.usersRef.child(box.host!!)
                                                                        .addListenerForSingleValueEvent(
                                                                            object :
                                                                                ValueEventListener {
                                                                                override fun onDataChange(
                                                                                    userSnapshot: DataSnapshot
                                                                                ) {
                                                                                    if (userSnapshot.value != null) {
                                                                                        val user =
                                                                                            userSnapshot.getValue(
                                                                                                User::class.java
                                                                                            )!!
                                                                                        // Only these three host fields travel with the box;
                                                                                        // unlike the current-user loader, nothing is pushed
                                                                                        // to a view model here.
                                                                                        box.host_name =
                                                                                            user.username
                                                                                        box.host_avatar =
                                                                                            user.avatar
                                                                                        box.host_theme =
                                                                                            user.theme
                                                                                        // No close_time means closed; otherwise the box is
                                                                                        // open only while currentTime < closeTimeLong. With
                                                                                        // currentTime 998_500, a close time of 1_200_000
                                                                                        // gets a time-left label from formatBoxCloseTime and
                                                                                        // one of 990_000 sets closed. A closed box is still
                                                                                        // added to the list.
                                                                                        if (box.close_time != null) {
                                                                                            if (currentTime < box.closeTimeLong) {
                                                                                                // get time left until box expires
                                                                                                box.expiration_status =
                                                                                                    AppUtils
                                                                                                        .formatBoxCloseTime(
                                                                                                            context,
                                                                                                            currentTime,
                                                                                                            box.closeTimeLong
                                                                                                        )
                                                                                            } else {
                                                                                                box.closed =
                                                                                                    true
                                                                                            }
                                                                                        } else {
                                                                                            box.closed =
                                                                                                true
                                                                                        }
                                                                                        // only check whitelist for boxes with a pin
                                                                                        if (box.pin == null) {
                                                                                            // A pinless box is added with its whitelisted field
                                                                                            // left as it came from the box data.
                                                                                            boxes.add(
                                                                                                box
                                                                                            )
                                                                                            // Each add is followed by the same completion check;
                                                                                            // only the add that brings boxes.size +
                                                                                            // followingIterated up to followingCount triggers
                                                                                            // the callback.
                                                                                            if (boxes.size
                                                                                                == followingCount - followingIterated
                                                                                            ) {
                                                                                                callback(
                                                                                                    boxes
                                                                                                )
                                                                                            }
                                                                                        } else {
                                                                                            // The whitelist entry lives at boxId/userId, so it
                                                                                            // reflects whether the loading user, not the box's
                                                                                            // host, is whitelisted.
                                                                                            AppUtils.boxWhitelistRef
                                                                                                .child(
                                                                                                    boxId
                                                                                                )
                                                                                                .child(
                                                                                                    userId
                                                                                                ).addListenerForSingleValueEvent(
                                                                                                    object :
                                                                                                        ValueEventListener {
                                                                                                        override fun onDataChange(
                                                                                                            whitelistSnapshot: DataSnapshot
                                                                                                        ) {
                                                                                                            // A present entry is stored as its Boolean value; a
                                                                                                            // missing one counts as not whitelisted.
                                                                                                            if (whitelistSnapshot.value != null) {
                                                                                                                box.whitelisted =
                                                                                                                    whitelistSnapshot.getValue(
                                                                                                                        Boolean::class.java
                                                                                                                    )
                                                                                                            } else {
                                                                                                                box.whitelisted =
                                                                                                                    false
                                                                                                            }
                                                                                                            // Pinned boxes are added either way; only the
                                                                                                            // whitelisted flag differs.
                                                                                                            boxes.add(
                                                                                                                box
                                                                                                            )
                                                                                                            if (boxes.size
                                                                                                                == followingCount - followingIterated
                                                                                                            ) {
                                                                                                                callback(
                                                                                                                    boxes
                                                                                                                )
                                                                                                            }
                                                                                                        }

                                                                                                        // If the whitelist read fails, the box is dropped
                                                                                                        // and this user is counted as finished, so the batch
                                                                                                        // can still complete.
                                                                                                        override fun onCancelled(
                                                                                                            databaseError: DatabaseError
                                                                                                        ) {
                                                                                                            Timber.d(
                                                                                                                "Unable to get profile of user with id: ${box.host}. " +
                                                                                                                        databaseError.message
                                                                                                            )
                                                                                                            followingIterated++
                                                                                                            if (boxes.size
                                                                                                                == followingCount - followingIterated
                                                                                                            ) {
                                                                                                                callback(
                                                                                                                    boxes
                                                                                                                )
                                                                                                            }
                                                                                                        }
                                                                                                    })
                                                                                        }
                                                                                    } else {
                                                                                        // A missing host profile drops the box like a failed read.
                                                                                        followingIterated++
                                                                                        if (boxes.size == followingCount - followingIterated) callback(boxes)
                                                                                    }
                                                                                }

                                                                                // A failed host profile read drops the box and
                                                                                // counts the user as finished.
                                                                                override fun onCancelled(
                                                                                    databaseError: DatabaseError
                                                                                ) {
                                                                                    Timber.d(
                                                                                        "Unable to get profile of user with id: ${box.host}. " +
                                                                                                databaseError.message
                                                                                    )
                                                                                    // As on every drop path, the increment comes before
                                                                                    // the check, so the finishing user is already
                                                                                    // counted when the equality is tested.
                                                                                    followingIterated++
                                                                                    if (boxes.size
                                                                                        == followingCount - followingIterated
                                                                                    ) {
                                                                                        callback(
                                                                                            boxes
                                                                                        )
                                                                                    }
                                                                                }
                                                                            })
                                                                } else {
                                                                    // A missing box node drops the box like a failed read.
                                                                    followingIterated++
                                                                    if (boxes.size == followingCount - followingIterated) callback(boxes)
                                                                }
                                                            }

                                                            // A failed box read is handled the same way: no box,
                                                            // one more finished user.
                                                            override fun onCancelled(
                                                                databaseError: DatabaseError
                                                            ) {
                                                                Timber.d(
                                                                    "Unable to get box with id: $boxId. " +
                                                                            databaseError.message
                                                                )
                                                                followingIterated++
                                                                if (boxes.size
                                                                    == followingCount - followingIterated
                                                                ) {
                                                                    callback(boxes)
                                                                }
                                                            }
                                                        })
                                                }
                                            } else {
                                                // No box-list entry at or after currentTime means
                                                // this user has no open box and only advances the
                                                // counter; if this was the last user to finish, the
                                                // callback fires here.
                                                followingIterated++
                                                if (boxes.size
                                                    == followingCount - followingIterated
                                                ) {
                                                    callback(boxes)
                                                }
                                            }
                                        }

                                        // Even a failed box-list read must advance the counter,
                                        // otherwise the equality could never hold and the callback
                                        // would never run.
                                        override fun onCancelled(databaseError: DatabaseError) {
                                            Timber.d(
                                                "Unable to get box lists of $followingUserId. " +
                                                        databaseError.message
                                            )
                                            followingIterated++
                                            if (boxes.size
                                                == followingCount - followingIterated
                                            ) {
                                                callback(boxes)
                                            }
                                        }
                                    })
                            }
                        }
                    } else {
                        // No followed user matched, so the list is returned as passed in, without
                        // any box reads.
                        callback(boxes)
                    }
                }

                // If the following list can't be read, the callback still runs once, with the list
                // unchanged.
                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.d(databaseError.toException())
                    callback(boxes)
                }
            })
    }
}
