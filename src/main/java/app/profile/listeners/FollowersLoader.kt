/*
 * Builds the list of approved followers for the target user and publishes it on the view model's
 * blockedUsers. The outer listener reads the follower map, where each key is a user id and each
 * value is an approval flag. It starts one UserLoadListener for each approved entry. That listener
 * chains single reads of the user record, both block entries and the current user's following
 * entry, then adds the user to the shared list. Every entry ends either added to the list or
 * counted as skipped by the shared counter. Whichever callback makes the added plus skipped total
 * reach the entry count sorts the list, prepares it and publishes it.
 */
package app.profile.listeners

import app.backend.AppUtils
import app.collections.ListUtils
import logging.AppLogger
import app.util.MutableCounter
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import com.callefen.android.models.User
import com.callefen.android.profile.ProfileViewModel
import java.util.Comparator

/**
 * The users list given here is the one that gets filled and published, and every per-follower
 * listener created below shares it.
 */
class FollowersLoader(
    private val users: ArrayList<User>,
    private val profile: ProfileViewModel,
    private val currentUserId: String,
    private val targetUserId: String,
) : ValueEventListener {

    override fun onDataChange(followersListSnapshot: DataSnapshot) {

        // An absent node gives a null value, so the list is published unchanged and observers
        // still get a result.
        if (followersListSnapshot.value != null) {

            // This is the number of entries, approved or not, that must each be added or skipped
            // before the list is published.
            val followersListSize = followersListSnapshot.childrenCount.toInt()

            // Counts entries that will never be added: unapproved followers and followers whose
            // user record is missing or could not be read.
            val counter = MutableCounter()

            AppLogger.v("Total initial followers count: $followersListSize")

            for (approvalSnapshot in followersListSnapshot.children) {

                val followerUserId = approvalSnapshot.key!!
                // The key is the follower id and the value is read as a Boolean approval flag.
                val isApproved = approvalSnapshot.getValue(Boolean::class.java)!!

                // A new local function is made on each pass, but every copy increments the same
                // counter and checks the same list. For example, with 3 entries and 1 unapproved,
                // the counter is 1, and the list is published once 2 users have been added.
                fun submitFollows() {
                    counter.count++

                    // Publish once every follower has been loaded or skipped
                    if (users.size == followersListSize - counter.count) {
                        // After sorting by id, ListUtils.prepare runs on the list, and then its
                        // first element is removed before the list is published.
                        if (users.size > 1) users.sortWith(UserIdComparator())
                        ListUtils.prepare(users)
                        users.removeAt(0)

                        profile.blockedUsers.value = users
                    }
                }

                AppLogger.v("Follower: $followerUserId, Approved: $isApproved")

                // Each lookup is asynchronous, so this loop ends before any user is added, and
                // completion is detected only by the callbacks.
                if (isApproved) {
                    val usersRef = AppUtils.usersRef.child(followerUserId)

                    usersRef.addListenerForSingleValueEvent(
                        UserLoadListener(followerUserId, currentUserId, targetUserId, counter, users, followersListSize, profile)
                    )
                } else submitFollows()
            }

        } else {
            AppLogger.v("No followers found")
            profile.blockedUsers.value = users
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        AppLogger.v("Error loading followers list of user id: %s, %s", targetUserId, databaseError)
        // A failed read of the follower map publishes the list as it stands.
        profile.blockedUsers.value = users
    }

    /**
     * Handles one approved follower through four single reads in a fixed order, each started from
     * the previous read's callback. The order is user record, block by follower, block by current
     * user, then the following entry.
     */
    class UserLoadListener(
        private val userId: String,
        private val currentUserId: String,
        private val targetUserId: String,
        private val counter: MutableCounter,
        private val users: ArrayList<User>,
        private val followersListSize: Int,
        private val profile: ProfileViewModel
    ) : ValueEventListener {

        override fun onDataChange(userSnapShot: DataSnapshot) {
            if (userSnapShot.value != null) {

                // The snapshot key becomes the user's id, and every comparator here sorts by that
                // id.
                val user = userSnapShot.getValue(User::class.java)!!.also {
                    it.id = userId
                }


                // Any value at blocked/<follower>/<current user> marks the follower as blocking
                // the current user.
                val isCurrentUserBlockedByFollowerRef =
                    AppUtils.blockedListRef.child(userId).child(currentUserId)

                // Check if currentUser is blocked by FollowerUser
                isCurrentUserBlockedByFollowerRef.addListenerForSingleValueEvent(object :
                    ValueEventListener {
                    override fun onDataChange(blockForYouSnapshot: DataSnapshot) {
                        if (blockForYouSnapshot.value != null) user.isBlockedForYou = true

                        // The reverse path, blocked/<current user>/<follower>, sets
                        // isBlockedByYou.
                        val isFollowerBlockedByCurrentUserRef =
                            AppUtils.blockedListRef.child(currentUserId).child(userId)

                        // Check if FollowerUser is blocked by currentUser
                        isFollowerBlockedByCurrentUserRef.addListenerForSingleValueEvent(object :
                            ValueEventListener {
                            override fun onDataChange(blockByYouSnapshot: DataSnapshot) {
                                if (blockByYouSnapshot.value != null) user.isBlockedByYou = true

                                // ApprovedUserListener completes the chain and is the only place
                                // where a follower is added to the list.
                                val isCurrentUserFollowingFollowerRef =
                                    AppUtils.followingListsRef.child(currentUserId).child(userId)

                                isCurrentUserFollowingFollowerRef.addListenerForSingleValueEvent(
                                    ApprovedUserListener(user, users, counter, followersListSize, profile)
                                )
                            }

                            // A failed read at any step counts the follower as skipped, so the
                            // added plus skipped total can still reach the entry count.
                            override fun onCancelled(error: DatabaseError) {
                                skip()
                            }
                        })
                    }

                    override fun onCancelled(error: DatabaseError) {
                        skip()
                    }
                })

            } else {
                // User doesn't exist, so ignore it
                // remove it from followerList and followingList
                AppUtils.followerListsRef.child(targetUserId).child(userId).removeValue()
                // A missing user record deletes both sides of the relation. The removals are not
                // awaited before the follower is skipped.
                AppUtils.followingListsRef.child(userId).child(targetUserId).removeValue()

                skip()
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            skip()
        }

        /**
         * This is shared by every failure path of this follower, including
         * ApprovedUserListener.onCancelled, which reaches it through the inner class.
         */
        private fun skip() {
            counter.count++

            if (users.size == followersListSize - counter.count) {
                if (users.size > 1) users.sortWith(FollowersComparator())
                ListUtils.prepare(users)
                // The isNotEmpty check covers the case where every follower was skipped.
                if (users.isNotEmpty()) users.removeAt(0)

                profile.blockedUsers.value = users
            }
        }

        internal inner class ApprovedUserListener(
            private val user: User, private val users: ArrayList<User>,
            private val counter: MutableCounter,
            private val followersListSize: Int,
            private val profile: ProfileViewModel
        ) : ValueEventListener {

            override fun onDataChange(snapshot: DataSnapshot) {

                // The entry's existence sets isFollowing, and only then is its Boolean value read
                // into isApproved.
                user.isFollowing = snapshot.exists()

                if (user.isFollowing == true) user.isApproved =
                    snapshot.getValue(Boolean::class.java)!!

                users.add(user)

                // The check runs after the add. With 4 entries and 1 skipped, the fourth entry's
                // callback sees 3 == 4 - 1 and publishes.
                if (users.size == followersListSize - counter.count) {
                    if (users.size > 1) users.sortWith(ApprovedUsersComparator())
                    ListUtils.prepare(users)
                    users.removeAt(0)

                    profile.blockedUsers.value = users
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                skip()
            }
        }

        /**
         * compareValues places users with a null id before users with a non-null id.
         */
        internal inner class ApprovedUsersComparator : Comparator<User> {
            override fun compare(o1: User, o2: User): Int {
                return compareValues(o1.id, o2.id)
            }
        }

        internal inner class FollowersComparator : Comparator<User> {
            override fun compare(o1: User, o2: User): Int {
                return compareValues(o1.id, o2.id)
            }
        }
    }

    internal inner class UserIdComparator : Comparator<User> {
        override fun compare(o1: User, o2: User): Int {
            return compareValues(o1.id, o2.id)
        }
    }
}
