/*
 * Loads the users that the current user has blocked and hands them to the profile view model in
 * one step. The outer listener reads the blocked list, then starts one single-value read under
 * AppUtils.usersRef for each child key, each with its own BlockedUserSnapshotListener. All of
 * those listeners share the same blockedUsers list, counter and total. Each read either adds a
 * user or bumps the counter, and whichever callback makes size plus counter equal total sorts,
 * reverses and publishes the list. An empty or failed list read publishes the list exactly as it
 * was passed in.
 */
package app.profile.listeners

import app.backend.AppUtils
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.callefen.android.models.User
import com.callefen.android.profile.ProfileViewModel
import kotlin.jvm.internal.Ref
import timber.log.Timber

class BlockedUsersLoadListener(private val profileFragment: ProfileViewModel, private val blockedUsers: ArrayList<User>, private val userId: String) :
    ValueEventListener {
    override fun onCancelled(databaseError: DatabaseError) {
        Timber.d("Error loading blocked list of user id: %s, %s", userId, databaseError)
        // Publishing the list as it stands still gives observers a value when the list read fails.
        profileFragment.blockedByYouUsers.value = blockedUsers
    }

    override fun onDataChange(blockedListSnapshot: DataSnapshot) {
        if (blockedListSnapshot.value != null) {
            // Each of these keys must later be accounted for, as either a loaded user or a counted
            // miss, before the list is published.
            val total = blockedListSnapshot.childrenCount.toInt()
            // IntRef lets every child listener share one mutable count of missing or unreadable users.
            val counter = Ref.IntRef()
            Timber.d("Total blocked users count: $total")
            blockedListSnapshot.children.forEach {
                // Each child key is treated as a user id and looked up on its own.
                val key = it.key!!
                AppUtils.usersRef.child(key)
                    .addListenerForSingleValueEvent(
                        BlockedUserSnapshotListener(
                            key, blockedUsers, counter,
                            total, profileFragment
                        )
                    )
            }
        } else {
            Timber.d("No blocked users found")
            profileFragment.blockedByYouUsers.value = blockedUsers
        }
    }

    // The list is published once every blocked user has been either loaded or counted as missing.
    class BlockedUserSnapshotListener(
        private val userId: String,
        private val blockedUsers: ArrayList<User>,
        private val counter: Ref.IntRef,
        private val total: Int,
        private val profileViewModel: ProfileViewModel
    ) : ValueEventListener {
        override fun onCancelled(databaseError: DatabaseError) {
            // A cancelled read still counts toward total, so the list can publish.
            counter.element++
            if (blockedUsers.size + counter.element == total) {
                // Sorting by id and then reversing gives descending id order: ids a, c, b become
                // a, b, c and then c, b, a.
                if (blockedUsers.size > 1) blockedUsers.sortWith(UserIdSortComparator())
                blockedUsers.reverse()
                profileViewModel.blockedByYouUsers.value = blockedUsers
            }
        }

        override fun onDataChange(userSnapShot: DataSnapshot) {
            if (userSnapShot.value != null) {
                val user: User = userSnapShot.getValue(User::class.java)!!
                // The id comes from the key rather than from the stored object, and it is what the
                // comparators sort on.
                user.id = userId
                user.isBlockedByYou = true
                blockedUsers.add(user)
                // Example: total 3, with two users loaded and one missing, gives 2 + 1 == 3, so
                // whichever callback arrives last publishes.
                if (blockedUsers.size + counter.element == total) {
                    if (blockedUsers.size > 1) blockedUsers.sortWith(UserIdAscComparator())
                    blockedUsers.reverse()
                    profileViewModel.blockedByYouUsers.value = blockedUsers
                }
            } else {
                // A missing user record counts the same way as a cancelled read.
                counter.element++
                if (blockedUsers.size + counter.element == total) {
                    if (blockedUsers.size > 1) blockedUsers.sortWith(UserIdSortComparator())
                    blockedUsers.reverse()
                    profileViewModel.blockedByYouUsers.value = blockedUsers
                }
            }
        }
        /**
         * Orders users by id through compareValues, so a null id sorts before any non-null id.
         */
        class UserIdAscComparator : Comparator<User> {
            override fun compare(first: User, second: User): Int {
                return compareValues(first.id, second.id)
            }
        }
        /**
         * Gives the same ordering as UserIdAscComparator and is used on the missing-record and
         * cancelled paths.
         */
        class UserIdSortComparator : Comparator<User> {
            override fun compare(first: User, second: User): Int {
                return compareValues(first.id, second.id)
            }
        }
    }
}
