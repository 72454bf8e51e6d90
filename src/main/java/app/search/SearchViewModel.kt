/*
 * Searches a realtime database for boxes and users matching a keyword and publishes the results
 * through two observable lists. searchUsers runs one prefix query and maps each child to a User.
 * searchBoxes first estimates the server clock, then queries open boxes and follows each hit
 * through several chained single-value reads. Those reads check the box's expiration, load the
 * full box, check whether the searcher is blocked, copy host details and check the whitelist. A
 * per-search counter is shared by every callback, and the list is published once each hit has been
 * counted.
 */
package app.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.MutableLiveData as n_2
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.backend.AppUtils
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.Query as p_2
import com.google.firebase.database.ValueEventListener as v_2
import timber.log.Timber

class SearchViewModel : ViewModel() {

    /**
     * Holds the latest user search result; every searchUsers call builds a fresh list and replaces
     * this value instead of appending to the old one.
     */
    private val _users = n_2<ArrayList<User>>()
    val users: n_2<ArrayList<User>> = _users

    /**
     * Holds the latest box search result; searchBoxes assigns it the list it is building once
     * every query hit is accounted for, or earlier when a read is cancelled.
     */
    private val _boxes = n_2<ArrayList<Box>>()
    val boxes: n_2<ArrayList<Box>> = _boxes

    @JvmField val resultCount: n_2<Int> = n_2(0)

    /**
     * Results arrive asynchronously through nested listeners, so callers observe boxes rather than
     * getting a return value. userId is used as a child key in the blocked-list and whitelist
     * lookups and is compared with each box host.
     */
    fun searchBoxes(userId: String?, keyword: String, context: Context) {
        // The nested callbacks of this one search all share this list, so boxes are added in the
        // order their reads complete rather than in query order.
        val boxes = ArrayList<Box>()
        Timber.d("searchBox function called")


        // The server time offset is read first because both the query bound and the expiry checks
        // below depend on the estimated server time.
        AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(object : v_2 {
            override fun onCancelled(databaseError: c_2) {
                Timber.d("Unable to get server time. " + databaseError.message)
            }

            override fun onDataChange(dataSnapshot: b_2) {
                // A missing offset falls back to 0, so the estimate is then just the device clock;
                // for example, a device clock of 1000 with an offset of -200 gives 800.
                val serverTimeOffset = dataSnapshot.getValue(Long::class.java) ?: 0L
                val currentTimeInMillis = System.currentTimeMillis()
                val estimatedServerTimeMs = currentTimeInMillis + serverTimeOffset

                Timber.d("Current time after adding offset: " + estimatedServerTimeMs)

                val query: p_2

                val mod_list = listOf(
                    "OW16uWf41oYHCUyvjtcV5Rj7K9p2",
                    "5o9xPaobKgRHxTzRwq0TQEurjT42",
                    "08PetD6NJ7SzZN2z4eoc5iNKECz1",
                    "F5hhIxRbghRsnWdRLEL0mPKFQ1q1"
                )

                // Only a userId in this list combined with the exact keyword "@all" gets the
                // unlimited listing of every open box whose expiration_time is at or after the
                // estimated server time; any other search is a name prefix search.
                query = if (mod_list.contains(userId) && keyword == "@all") {
                    AppUtils.openBoxesRef.orderByChild("expiration_time").startAt(estimatedServerTimeMs.toDouble())
                } else {
                    // The range from keyword to keyword plus a high private-use code point selects
                    // children whose lc_name starts with keyword; limitToFirst caps the hits at
                    // 30.
                    AppUtils.openBoxesRef.orderByChild("lc_name").startAt(keyword)
                        .endAt(keyword + "\uf8ff").limitToFirst(30)
                }

                query
                    .addListenerForSingleValueEvent(object : v_2 {
                        // A failed query publishes the list, which is still empty at this point.
                        override fun onCancelled(databaseError: c_2) {
                            Timber.d("Unable to search boxes. " + databaseError.message)
                            // Continue with an empty list.
                            _boxes.value = boxes
                        }

                        override fun onDataChange(dataSnapshot: b_2) {
                            // A query with no matches has a null value and goes straight to
                            // publishing the empty list in the else branch.
                            if (dataSnapshot.value != null) {
                                Timber.d("Total boxes found: " + dataSnapshot.children.count())
                                // Counts hits that have reached a final outcome: deleted, skipped,
                                // blocked or added. Every path that finishes a hit increments it
                                // and publishes when it equals boxCount, so the list is published
                                // once, after the last outstanding read.
                                var i = 0
                                // For example, with 3 hits where one is expired, one host has
                                // blocked the searcher and one is added, i reaches 1, 2 and then
                                // 3, and only the third step publishes a list holding one box.
                                val boxCount = dataSnapshot.children.count()
                                for (childSnapshot in dataSnapshot.children) {
                                    val boxId = childSnapshot.key
                                    val boxExpiration =
                                        childSnapshot.value as HashMap<*, *>
                                    Timber.d("boxExpiration " + boxExpiration)
                                    if (boxExpiration.containsKey("expiration_time")) {
                                        val expirationTime =
                                            boxExpiration["expiration_time"] as Long

                                        // An entry that expired before the estimated server time
                                        // is removed from the open-box index, counted and skipped
                                        // without loading the box.
                                        if (expirationTime < estimatedServerTimeMs) {
                                            Timber.d("Delete Box $boxId")
                                            AppUtils.openBoxesRef.child(boxId).removeValue()

                                            i++
                                            if (i == boxCount) {
                                                _boxes.value = boxes
                                            }

                                            continue
                                        }
                                    } else {
                                        // An entry without expiration_time is treated like an
                                        // expired one: removed from the index, counted and
                                        // skipped.
                                        AppUtils.openBoxesRef.child(boxId).removeValue()

                                        i++
                                        if (i == boxCount) {
                                            _boxes.value = boxes
                                        }

                                        continue
                                    }

                                    // Live entries load the full box from boxesRef; the open-box
                                    // index only supplies the ids and expiration times.
                                    AppUtils.boxesRef.child(boxId).addListenerForSingleValueEvent(object : v_2 {
                                        override fun onCancelled(databaseError: c_2) {
                                            Timber.d("Unable to search boxes. " + databaseError.message)
                                            _boxes.value = boxes
                                        }

                                        override fun onDataChange(dataSnapshot: b_2) {
                                            // A null value means the index points to a box record
                                            // that does not exist; the else branch removes that
                                            // stale index entry.
                                            if (dataSnapshot.value != null) {
                                                val box = dataSnapshot.getValue(
                                                    Box::class.java
                                                ) as Box
                                                // The id is taken from the snapshot key because the
                                                // stored box value does not supply it.
                                                box.id = dataSnapshot.key

                                                val host = box.host

                                                // The entry at blockedListRef under host and then
                                                // userId is checked; any value there means the host
                                                // has blocked the searcher.
                                                AppUtils.blockedListRef.child(host).child(userId)
                                                    .addListenerForSingleValueEvent(object : v_2 {
                                                        override fun onCancelled(databaseError: c_2) {
                                                            _boxes.value = boxes
                                                        }

                                                        override fun onDataChange(dataSnapshot: b_2) {
                                                            // A blocked searcher never sees the box, but the hit
                                                            // is still counted so the final publish is not held
                                                            // back.
                                                            if (dataSnapshot.value != null) {
                                                                i++
                                                                if (i == boxCount) {
                                                                    _boxes.value = (
                                                                        boxes
                                                                    )
                                                                }
                                                            } else {
                                                                // The host's username, avatar and theme are copied
                                                                // onto the box. If the host has no user record, the
                                                                // box is left out but still counted.
                                                                AppUtils.usersRef.child(host)
                                                                    .addListenerForSingleValueEvent(object : v_2 {
                                                                        override fun onCancelled(databaseError: c_2) {
                                                                            _boxes.value = boxes
                                                                        }

                                                                        override fun onDataChange(dataSnapshot: b_2) {
                                                                            if (dataSnapshot.value != null
                                                                            ) {
                                                                                val user =
                                                                                    dataSnapshot.getValue(
                                                                                        User::class.java
                                                                                    ) as User
                                                                                box.host_name = (
                                                                                    user.username
                                                                                )
                                                                                box.host_avatar = (
                                                                                    user.avatar
                                                                                )
                                                                                box.host_theme = (
                                                                                    user.theme
                                                                                )

                                                                                // The formatted close time is set only while the box
                                                                                // is still before its close time; a box past its
                                                                                // close time keeps whatever expiration_status it was
                                                                                // loaded with.
                                                                                if (box.close_time != null) {
                                                                                    if (estimatedServerTimeMs < box.closeTimeLong) {
                                                                                        box.expiration_status = (
                                                                                            AppUtils.formatBoxCloseTime(
                                                                                                context,
                                                                                                estimatedServerTimeMs,
                                                                                                box.closeTimeLong
                                                                                            )
                                                                                        )
                                                                                    }
                                                                                }

                                                                                // Only pinned boxes hosted by someone else need the
                                                                                // whitelist lookup; the searcher's own boxes and
                                                                                // boxes without a pin are added directly in the else
                                                                                // branch.
                                                                                if (box.host != userId && box.pin != null) {
                                                                                    AppUtils.boxWhitelistRef.child(
                                                                                        boxId
                                                                                    ).child(userId)
                                                                                        .addListenerForSingleValueEvent(object :
                                                                                            v_2 {
                                                                                            override fun onCancelled(
                                                                                                databaseError: c_2
                                                                                            ) {
                                                                                                Timber.d(
                                                                                                    "Unable to get whitelist of user with id: " + box.host + ". " + databaseError.message
                                                                                                )

                                                                                                // When the whitelist read fails, the box is still
                                                                                                // added, with whitelisted left as loaded from the
                                                                                                // box record.
                                                                                                boxes.add(
                                                                                                    box
                                                                                                )
                                                                                                i++
                                                                                                if (i == boxCount) {
                                                                                                    _boxes.value = (
                                                                                                        boxes
                                                                                                    )
                                                                                                }
                                                                                            }

                                                                                            override fun onDataChange(
                                                                                                dataSnapshot: b_2
                                                                                            ) {
                                                                                                // A stored whitelist flag is copied as is; a missing
                                                                                                // entry means the searcher is not whitelisted, so
                                                                                                // the else branch sets false.
                                                                                                if (dataSnapshot.value != null) {
                                                                                                    val isWhitelisted =
                                                                                                        dataSnapshot.getValue(
                                                                                                            Boolean::class.java
                                                                                                        )
                                                                                                    box.whitelisted = (
                                                                                                        isWhitelisted
                                                                                                    )
                                                                                                } else {
                                                                                                    box.whitelisted = (
                                                                                                        false
                                                                                                    )
                                                                                                }

                                                                                                boxes.add(
                                                                                                    box
                                                                                                )
                                                                                                i++
                                                                                                if (i == boxCount) {
                                                                                                    _boxes.value = (
                                                                                                        boxes
                                                                                                    )
                                                                                                }
                                                                                            }
                                                                                        })
                                                                                } else {
                                                                                    // A box with no pin, or one hosted by the searcher,
                                                                                    // needs no whitelist state and is added immediately.
                                                                                    boxes.add(box)
                                                                                    i++
                                                                                    if (i == boxCount) {
                                                                                        _boxes.value = (
                                                                                            boxes
                                                                                        )
                                                                                    }
                                                                                }
                                                                            } else {
                                                                                i++
                                                                                if (i == boxCount) {
                                                                                    _boxes.value = boxes
                                                                                }
                                                                            }
                                                                        }
                                                                    })
                                                            }
                                                        }
                                                    })
                                            } else {
                                                // Stale index entry: the open-box id is removed so
                                                // later searches no longer find it, and it is
                                                // counted like the other skipped hits.
                                                AppUtils.openBoxesRef.child(boxId).removeValue()

                                                i++
                                                if (i == boxCount) {
                                                    _boxes.value = boxes
                                                }
                                            }
                                        }
                                    })
                                }
                            } else {
                                // Nothing matched, so the still-empty list is published once.
                                Timber.d("No box found")
                                _boxes.value = boxes
                            }
                        }
                    })
            }
        })


    }


    /**
     * Runs a prefix search on lc_username in the same way as the box name search, limited to 30
     * matches, and publishes the result through users.
     */
    fun searchUsers(keyword: String) {
        val users = ArrayList<User>()
        Timber.d("searchUser function called: " + keyword)
        // The keyword is compared as given against the lowercase username field, so a keyword with
        // capitals matches only names stored with the same characters.
        AppUtils.usersRef.orderByChild("lc_username").startAt(keyword)
            .endAt(keyword + "\uf8ff").limitToFirst(30)
            .addListenerForSingleValueEvent(object : v_2 {
                // A failed query publishes an empty list so observers still receive a result.
                override fun onCancelled(databaseError: c_2) {
                    Timber.d("Unable to search users. " + databaseError.message)
                    // Continue with an empty list.
                    _users.value = users
                }

                override fun onDataChange(dataSnapshot: b_2) {
                    if (dataSnapshot.value != null) {
                        Timber.d("Total users found: " + dataSnapshot.children.count())
                        for (childSnapshot in dataSnapshot.children) {
                            // Each child is mapped directly to User; unlike searchBoxes, there is
                            // no expiry, block or whitelist filtering.
                            val user =
                                childSnapshot.getValue(User::class.java) as User
                            // The id comes from the child key because the stored user value does
                            // not supply it.
                            user.id = childSnapshot.key

                            users.add(user)
                        }

                        // All matches are published together once the loop finishes, in the order
                        // the query returns them.
                        _users.value = users

                    } else {
                        // No child starts with the keyword, so the empty list is published.
                        Timber.d("No user found")
                        _users.value = users
                    }
                }
            })
    }

}
