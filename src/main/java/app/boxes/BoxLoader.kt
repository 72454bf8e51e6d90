/*
 * Loads one box for a user through a chain of single-value database reads, each listener starting
 * the next. The reads are: the server time offset, the box itself, whether its host has blocked
 * the user, the host's profile, and, for pinned boxes of other hosts, the user's whitelist entry.
 * The adjusted current time taken in the first step travels down the chain and decides whether the
 * box is open. Every path ends in exactly one call to the callback: with the finished box, or with
 * null when a read is cancelled, the box or host profile is missing, or the user is blocked.
 */
package app.boxes

import android.content.Context
import app.backend.AppUtils
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.ValueEventListener as v_2
import timber.log.Timber

/**
 * Attach this as a single-value listener on the server time offset reference; it is the first link
 * of the chain.
 */
class BoxLoader(
    private val boxId: String,
    private val userId: String,
    private val callback: (Box?) -> Unit,
    private val context: Context
) : v_2 {
    override fun onCancelled(error: c_2) {
        Timber.d("Offset listener was cancelled")
        callback.invoke(null)
    }

    override fun onDataChange(snapshot: b_2) {
        // A missing offset counts as zero, so the local clock is used as is. With an offset of
        // 5000 and a local time of 1000000, now is 1005000.
        val offset = snapshot.getValue(Long::class.java) ?: 0L
        val now = System.currentTimeMillis() + offset
        Timber.d("Current time after adding offset: " + now)
        // user offset here to change box status
        AppUtils.boxesRef.child(boxId)
            .addListenerForSingleValueEvent(
                BoxFetchListener(
                    boxId,
                    userId,
                    callback,
                    now,
                    context
                )
            )
    }

    class BoxFetchListener(
        private val boxId: String,
        private val userId: String,
        private val callback: (Box?) -> Unit,
        private val now: Long,
        private val context: Context
    ) : v_2 {
        override fun onCancelled(databaseError: c_2) {
            Timber.d("Error fetching box: " + databaseError)
            callback.invoke(null)
        }

        override fun onDataChange(boxSnapshot: b_2) {
            // A missing box ends the chain with null.
            if (boxSnapshot.value != null) {
                val box = boxSnapshot.getValue(Box::class.java)!!
                // The id comes from the key that was read, not from the stored value.
                box.id = boxId
                AppUtils.blockedListRef.child(box.host!!).child(userId)
                    .addListenerForSingleValueEvent(
                        HostBlockListener(
                            callback,
                            box,
                            now,
                            context,
                            userId,
                            boxId
                        )
                    )
            } else {
                callback.invoke(null)
            }
        }

        class HostBlockListener(
            private val callback: (Box?) -> Unit,
            private val box: Box,
            private val now: Long,
            private val context: Context,
            private val userId: String,
            private val boxId: String
        ) : v_2 {
            override fun onCancelled(databaseError: c_2) {
                Timber.d("Unable to get blocked of of host: ${box.host}. ${databaseError.message}")
                callback.invoke(null)
            }

            override fun onDataChange(snapshot: b_2) {
                // Any value stored under the host's block list for this user means the user is
                // blocked, and the box is dropped with null.
                if (snapshot.value != null)
                    callback.invoke(null)
                else {
                    AppUtils.usersRef.child(box.host!!).addListenerForSingleValueEvent(
                        HostProfileListener(
                            box,
                            now,
                            context,
                            userId,
                            boxId,
                            callback
                        )
                    )
                }
            }

            class HostProfileListener(
                private val box: Box,
                private val now: Long,
                private val context: Context,
                private val userId: String,
                private val boxId: String,
                private val callback: (Box?) -> Unit
            ) : v_2 {
                override fun onCancelled(databaseError: c_2) {
                    Timber.d("Unable to get profile of user with id: ${box.host}. ${databaseError.message}")
                    callback.invoke(null)
                }

                override fun onDataChange(userSnapshot: b_2) {
                    if (userSnapshot.value != null) {
                        val user =
                            userSnapshot.getValue(User::class.java)!!
                        // Host name, avatar and theme are copied onto the box for the adapter's
                        // row and placeholder.
                        box.host_name = user.username
                        box.host_avatar = user.avatar
                        box.host_theme = user.theme
                        // A box with no close time counts as closed. Otherwise it is open only
                        // while now is before closeTimeLong: with closeTimeLong 1010000 and now
                        // 1005000 it is open and gets a formatted time left, and at now 1010000 it
                        // is closed.
                        if (box.close_time != null) {
                            if (now < box.closeTimeLong) {
                                box.expiration_status =
                                    AppUtils.formatBoxCloseTime(
                                        context,
                                        now,
                                        box.closeTimeLong
                                    )
                            } else {
                                box.closed = true
                            }
                        } else {
                            box.closed = true
                        }
                        // The whitelist is only checked for pinned boxes hosted by someone else;
                        // the host and unpinned boxes skip it and keep whitelisted unchanged.
                        if (box.host != userId && box.pin != null) {
                            AppUtils.boxWhitelistRef.child(boxId)
                                .child(userId).addListenerForSingleValueEvent(
                                    WhitelistListener(
                                        box,
                                        callback
                                    )
                                )
                        } else {
                            callback.invoke(box)
                        }
                    } else {
                        callback.invoke(null)
                    }
                }

                class WhitelistListener(
                    private val box: Box,
                    private val callback: (Box?) -> Unit
                ) : v_2 {
                    override fun onCancelled(databaseError: c_2) {
                        Timber.d("Unable to get profile of user with id: ${box.host}. ${databaseError.message}")
                        callback.invoke(null)
                    }

                    override fun onDataChange(whitelistSnapshot: b_2) {
                        // No entry means not whitelisted; a stored value is copied as read.
                        if (whitelistSnapshot.value != null) {
                            val whitelisted = whitelistSnapshot.getValue(Boolean::class.java)
                            box.whitelisted = whitelisted
                        } else {
                            box.whitelisted = false
                        }
                        callback.invoke(box)
                    }
                }
            }
        }
    }

}
