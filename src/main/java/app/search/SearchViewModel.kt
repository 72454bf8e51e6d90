package app.search

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.n_2
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.backend.AppUtils
import gd.b_2
import gd.c_2
import gd.p_2
import gd.v_2
import jh.a_2

/**
 * Holds search results for users and boxes. Each search builds a fresh list and hands the whole
 * list over at once rather than item by item.
 */
class SearchViewModel : ViewModel() {

    private val _users = n_2<ArrayList<User>>()
    val users: n_2<ArrayList<User>> = _users

    private val _boxes = n_2<ArrayList<Box>>()
    val boxes: n_2<ArrayList<Box>> = _boxes

    val count: n_2<Int> = n_2(0)

    /**
     * Searches open boxes for keyword and resolves each match through several dependent lookups
     * before handing the list to _boxes. context is only passed on to format the close-time
     * status.
     */
    fun searchBoxes(userId: String?, keyword: String, context: Context?) {
        val boxes = ArrayList<Box>()
        a_2.a.a("searchBox function called")


        AppUtils.serverTimeOffsetRef.b(object : v_2 {
            override fun a(databaseError: c_2) {
                a_2.a.a("Unable to get server time. " + databaseError.b)
            }

            override fun b(dataSnapshot: b_2) {
                // A missing offset counts as 0, so the device clock is then used as it stands.
                val serverTimeOffset = dataSnapshot.g(Long::class.java) ?: 0L
                val currentTimeInMillis = System.currentTimeMillis()
                // Estimated server time is the device clock plus the stored offset. For example, a
                // clock of 1,000,000 ms with an offset of -2,500 gives 997,500 ms. Every expiry
                // and close-time comparison below uses this value, not the raw device clock.
                val estimatedServerTimeMs = currentTimeInMillis + serverTimeOffset

                a_2.a.a("Current time after adding offset: " + estimatedServerTimeMs)

                val query: p_2

                val mod_list = listOf(
                    "OW16uWf41oYHCUyvjtcV5Rj7K9p2",
                    "5o9xPaobKgRHxTzRwq0TQEurjT42",
                    "08PetD6NJ7SzZN2z4eoc5iNKECz1",
                    "F5hhIxRbghRsnWdRLEL0mPKFQ1q1"
                )

                // The "@all" keyword only applies when userId is in mod_list. A null userId is
                // never in the list, so it always falls through to the name search.
                query = if (mod_list.contains(userId) && keyword == "@all") {
                    AppUtils.openBoxesRef.i("expiration_time").n(estimatedServerTimeMs)
                } else {
                    AppUtils.openBoxesRef.i("lc_name").o(keyword)
                        .d(keyword + "\uf8ff").h(30)
                }

                query
                    .b(object : v_2 {
                        override fun a(databaseError: c_2) {
                            a_2.a.a("Unable to search boxes. " + databaseError.b)
                            // Continue with an empty list.
                            _boxes.l(boxes)
                        }

                        override fun b(dataSnapshot: b_2) {
                            if (dataSnapshot.f() != null) {
                                a_2.a.a("Total boxes found: " + dataSnapshot.c().count())
                                // i counts children whose handling has finished, whether the box
                                // was kept or dropped. Each finishing path bumps i and hands boxes
                                // to _boxes only when i equals boxCount. The nested lookups can
                                // return in any order, so the usual hand-over follows the last
                                // child to resolve.
                                var i = 0
                                val boxCount = dataSnapshot.c().count()
                                for (childSnapshot in dataSnapshot.c()) {
                                    val boxId = childSnapshot.e()
                                    val boxExpiration =
                                        childSnapshot.f() as HashMap<*, *>
                                    a_2.a.a("boxExpiration " + boxExpiration)
                                    if (boxExpiration.containsKey("expiration_time")) {
                                        val expirationTime =
                                            boxExpiration["expiration_time"] as Long

                                        // Expired boxes are deleted from openBoxesRef and counted
                                        // as finished, but they are never added to the results.
                                        if (expirationTime < estimatedServerTimeMs) {
                                            a_2.a.a("Delete Box $boxId")
                                            AppUtils.openBoxesRef.u(boxId).x()

                                            i++
                                            if (i == boxCount) {
                                                _boxes.l(boxes)
                                            }

                                            continue
                                        }
                                    } else {
                                        // An open entry with no expiration_time is deleted and
                                        // counted in the same way as an expired one.
                                        AppUtils.openBoxesRef.u(boxId).x()

                                        i++
                                        if (i == boxCount) {
                                            _boxes.l(boxes)
                                        }

                                        continue
                                    }

                                    // The open entry only carries expiry data. Full box details
                                    // are read from boxesRef under the same id.
                                    AppUtils.boxesRef.u(boxId).b(object : v_2 {
                                        override fun a(databaseError: c_2) {
                                            a_2.a.a("Unable to search boxes. " + databaseError.b)
                                            // Error paths hand over what has been collected so far
                                            // without bumping i.
                                            _boxes.l(boxes)
                                        }

                                        override fun b(dataSnapshot: b_2) {
                                            if (dataSnapshot.f() != null) {
                                                val jsonObject = dataSnapshot.a.t.getValue()
                                                val box = pd.a_2.b(
                                                    jsonObject,
                                                    Box::class.java
                                                ) as Box
                                                box.setId(dataSnapshot.e())

                                                val host = box.getHost()

                                                // If any entry exists under blockedListRef for this
                                                // host and userId, the box is counted as finished
                                                // and left out.
                                                AppUtils.blockedListRef.u(host).u(userId)
                                                    .b(object : v_2 {
                                                        override fun a(databaseError: c_2) {
                                                            _boxes.l(boxes)
                                                        }

                                                        override fun b(dataSnapshot: b_2) {
                                                            if (dataSnapshot.f() != null) {
                                                                i++
                                                                if (i == boxCount) {
                                                                    _boxes.l(
                                                                        boxes
                                                                    )
                                                                }
                                                            } else {
                                                                // The host's username, avatar and theme are copied
                                                                // onto the box. If the host has no user record, the
                                                                // box is neither added nor counted.
                                                                AppUtils.usersRef.u(host)
                                                                    .b(object : v_2 {
                                                                        override fun a(databaseError: c_2) {
                                                                            _boxes.l(boxes)
                                                                        }

                                                                        override fun b(dataSnapshot: b_2) {
                                                                            if (dataSnapshot.f() != null
                                                                            ) {
                                                                                val jsonObject =
                                                                                    dataSnapshot.a.t.getValue()
                                                                                val user =
                                                                                    pd.a_2.b(
                                                                                        jsonObject,
                                                                                        User::class.java
                                                                                    ) as User
                                                                                box.setHost_name(
                                                                                    user.getUsername()
                                                                                )
                                                                                box.setHost_avatar(
                                                                                    user.getAvatar()
                                                                                )
                                                                                box.setHost_theme(
                                                                                    user.getTheme()
                                                                                )

                                                                                // expiration_status is set only while the close time
                                                                                // is still ahead of estimated server time. A box
                                                                                // whose close time has passed keeps whatever status
                                                                                // it came with.
                                                                                if (box.getClose_time() != null) {
                                                                                    if (estimatedServerTimeMs < box.getCloseTimeLong()) {
                                                                                        box.setExpiration_status(
                                                                                            AppUtils.formatBoxCloseTime(
                                                                                                context,
                                                                                                estimatedServerTimeMs,
                                                                                                box.getCloseTimeLong()
                                                                                            )
                                                                                        )
                                                                                    }
                                                                                }

                                                                                // The whitelist is only read for boxes that have a
                                                                                // pin and are viewed by someone other than the host.
                                                                                // The host and boxes without a pin skip this lookup
                                                                                // and are added directly.
                                                                                if (box.getHost() != userId && box.getPin() != null) {
                                                                                    AppUtils.boxWhitelistRef.u(
                                                                                        boxId
                                                                                    ).u(userId)
                                                                                        .b(object :
                                                                                            v_2 {
                                                                                            override fun a(
                                                                                                databaseError: c_2
                                                                                            ) {
                                                                                                a_2.a.a(
                                                                                                    "Unable to get whitelist of user with id: " + box.getHost() + ". " + databaseError.b
                                                                                                )

                                                                                                // If the whitelist read fails, the box is still
                                                                                                // added and counted, but setWhitelisted is never
                                                                                                // called for it.
                                                                                                boxes.add(
                                                                                                    box
                                                                                                )
                                                                                                i++
                                                                                                if (i == boxCount) {
                                                                                                    _boxes.l(
                                                                                                        boxes
                                                                                                    )
                                                                                                }
                                                                                            }

                                                                                            override fun b(
                                                                                                dataSnapshot: b_2
                                                                                            ) {
                                                                                                if (dataSnapshot.f() != null) {
                                                                                                    val isWhitelisted =
                                                                                                        dataSnapshot.g(
                                                                                                            Boolean::class.java
                                                                                                        )
                                                                                                    box.setWhitelisted(
                                                                                                        isWhitelisted
                                                                                                    )
                                                                                                } else {
                                                                                                    // No whitelist entry for this user means the box is
                                                                                                    // marked as not whitelisted.
                                                                                                    box.setWhitelisted(
                                                                                                        false
                                                                                                    )
                                                                                                }

                                                                                                boxes.add(
                                                                                                    box
                                                                                                )
                                                                                                i++
                                                                                                if (i == boxCount) {
                                                                                                    _boxes.l(
                                                                                                        boxes
                                                                                                    )
                                                                                                }
                                                                                            }
                                                                                        })
                                                                                } else {
                                                                                    boxes.add(box)
                                                                                    i++
                                                                                    if (i == boxCount) {
                                                                                        _boxes.l(
                                                                                            boxes
                                                                                        )
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    })
                                                            }
                                                        }
                                                    })
                                            } else {
                                                // If boxesRef has no data for this id, the open
                                                // entry is removed and counted but not shown.
                                                AppUtils.openBoxesRef.u(boxId).x()

                                                i++
                                                if (i == boxCount) {
                                                    _boxes.l(boxes)
                                                }
                                            }
                                        }
                                    })
                                }
                            } else {
                                a_2.a.a("No box found")
                                _boxes.l(boxes)
                            }
                        }
                    })
            }
        })


    }


    /**
     * Prefix search on lc_username. Results are handed to _users in one go after every child has
     * been converted. Both a failed search and an empty result hand over an empty list.
     */
    fun searchUsers(keyword: String) {
        val users = ArrayList<User>()
        a_2.a.a("searchUser function called: " + keyword)
        AppUtils.usersRef.i("lc_username").o(keyword)
            .d(keyword + "\uf8ff").h(30)
            .b(object : v_2 {
                override fun a(databaseError: c_2) {
                    a_2.a.a("Unable to search users. " + databaseError.b)
                    // Continue with an empty list.
                    _users.l(users)
                }

                override fun b(dataSnapshot: b_2) {
                    if (dataSnapshot.f() != null) {
                        a_2.a.a("Total users found: " + dataSnapshot.c().count())
                        // Users are converted in result order with no further filtering. Each
                        // user's id is taken from the child key rather than from the stored
                        // fields.
                        for (childSnapshot in dataSnapshot.c()) {
                            val jsonObject = childSnapshot.a.t.getValue()
                            val user =
                                pd.a_2.b(jsonObject, User::class.java) as User
                            user.setId(childSnapshot.e())

                            users.add(user)
                        }

                        _users.l(users)

                    } else {
                        a_2.a.a("No user found")
                        _users.l(users)
                    }
                }
            })
    }

}
