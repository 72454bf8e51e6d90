/*
 * Finds the current user's next open box and hands it to a callback, starting from a server time
 * offset delivered to this listener. onDataChange turns that offset into an estimated server time
 * and reads the user's box list for the first entry at or after that time. It then reads that box
 * and its host's profile in chained single-value reads. The host profile is pushed into the view
 * model, and the box gets the host's display fields plus either a time-left label or a closed
 * flag. Every failed or empty read along the chain ends in callback(null).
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
 * Registered as a listener whose snapshot holds a Long offset in milliseconds; callback receives
 * the finished box or null, and context is used only to format the time-left label.
 */
class CurrentUserBoxesLoader(
    private val userId: String,
    private val callback: (Box?) -> Unit,
    private val viewModel: BoxListViewModel,
    private val context: Context
) : ValueEventListener {

    /**
     * If the offset read itself fails, no box query is made and the caller gets null at once.
     */
    override fun onCancelled(databaseError: DatabaseError) {
        Timber.d("Unable to get server time: ${databaseError.message}");
        callback(null)
    }

    override fun onDataChange(serverSnap: DataSnapshot) {
        // A missing offset counts as 0, so the local clock is used unchanged.
        val offset = serverSnap.getValue(Long::class.java) ?: 0L
        // For example, a local time of 1_000_000 ms with an offset of -1_500 gives 998_500, the
        // value compared with both the list entries and the box's close time.
        val currentTime = System.currentTimeMillis() + offset
        Timber.d("Current time after adding offset: $currentTime")
        // Ordering by value and starting at currentTime picks the entry with the smallest value
        // not before now; with entries 998_000 and 1_200_000 and currentTime 998_500, only the
        // second is returned.
        AppUtils.boxListsRef.child(userId).orderByValue().startAt(currentTime.toDouble()).limitToFirst(1)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(boxlistsSnapshot: DataSnapshot) {
                    // A non-null value here means the limit of one left exactly one child, so the
                    // loop below runs once and the callback fires once.
                    if (boxlistsSnapshot.value != null) {
                        Timber.d("My open boxes found")
                        for (boxSnapshot in boxlistsSnapshot.children) {
                            Timber.d("My open boxes looping")
                            val boxId = boxSnapshot.key!!
                            AppUtils.boxesRef.child(boxId)
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onDataChange(boxSnapshot: DataSnapshot) {
                                        if (boxSnapshot.value != null) {
                                            Timber.d("My open box data")
                                            val box = boxSnapshot.getValue(Box::class.java)!!
                                            box.id = boxId
                                            // The box value above and its host are assumed
                                            // non-null; the !! operators throw a
                                            // NullPointerException otherwise.
                                            AppUtils.usersRef.child(box.host!!)
                                                .addListenerForSingleValueEvent(object :
                                                    ValueEventListener {
                                                    override fun onDataChange(userSnapshot: DataSnapshot) {
                                                        if (userSnapshot.value != null) {
                                                            Timber.d("My open boxes host data")
                                                            val user = userSnapshot.getValue(
                                                                User::class.java
                                                            )!!
                                                            // The host's profile is published to the view model
                                                            // here, ahead of the callback.
                                                            viewModel.userLiveData.value = user
                                                            box.host_name = user.username
                                                            box.host_avatar = user.avatar
                                                            box.host_theme = user.theme

                                                            // A box without close_time is treated as closed;
                                                            // otherwise a currentTime of 998_500 against a
                                                            // closeTimeLong of 1_200_000 yields a time-left
                                                            // label, and against 990_000 it marks the box
                                                            // closed.
                                                            if (box.close_time != null) {
                                                                if (currentTime < box.closeTimeLong) {
                                                                    // get time left until box expires
                                                                    box.expiration_status =
                                                                        AppUtils.formatBoxCloseTime(
                                                                            context, currentTime, box.closeTimeLong
                                                                        )
                                                                } else {
                                                                    box.closed = true
                                                                }
                                                            } else {
                                                                box.closed = true
                                                            }
                                                            callback(box)
                                                        } else callback(null)
                                                    }

                                                    override fun onCancelled(databaseError: DatabaseError) {
                                                        Timber.d("Unable to get profile of user with id: ${box.host}. ${databaseError.message}")
                                                        callback(null)
                                                    }
                                                })
                                        } else callback(null)
                                    }

                                    override fun onCancelled(databaseError: DatabaseError) {
                                        Timber.d("Unable to get box with id: $boxId. ${databaseError.message}")
                                        callback(null)
                                    }
                                })
                        }
                    } else {
                        Timber.d("no box lists found")
                        callback(null)
                    }
                }

                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.d("Unable to get box lists of current user. ${databaseError.message}")
                    callback(null)
                }
            })
    }
}
