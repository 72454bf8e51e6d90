/*
 * Builds the list of users that the target user follows and publishes it on the view model's
 * approvedFollowers. Unlike the follower path, every entry is looked up whatever its approval
 * flag. FollowingUserListener reads the user record. FollowingBlockForYouListener and
 * FollowingBlockByYouListener each read one block entry. FollowingApprovalListener reads the
 * current user's following entry and adds the user. These are chained one per callback and share a
 * single list and counter. Skips come from missing records or failed reads, and the callback that
 * makes the added plus skipped total equal the entry count publishes.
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

class FollowingLoader(
    private val profile: ProfileViewModel,
    private val users: ArrayList<User>,
    private val currentUserId: String,
    private val targetUserId: String,
) : ValueEventListener {

    override fun onDataChange(followingListSnapshot: DataSnapshot) {

        if (followingListSnapshot.value != null) {

            // Each child is one followed user, and the loaded plus skipped total is compared
            // against this count.
            val followingListSize = followingListSnapshot.childrenCount.toInt()

            val counter = MutableCounter()

            AppLogger.v("Total initial follows count: $followingListSize")

            // Every entry is looked up whatever its approval value. Only missing user records
            // and reads that could not be done count as skipped.
            for (approvalSnapshot in followingListSnapshot.children) {

                val followingUserId = approvalSnapshot.key!!
                // The flag is only logged here, and it does not decide whether the user is looked
                // up.
                val isApproved = approvalSnapshot.getValue(Boolean::class.java)!!

                AppLogger.v("Follower: $followingUserId, Approved: $isApproved")

                val usersRef = AppUtils.usersRef.child(followingUserId)

                // Each lookup is asynchronous, so completion is detected only inside the listener
                // chain and never in this loop.
                usersRef.addListenerForSingleValueEvent(
                    FollowingUserListener(followingUserId, currentUserId, targetUserId, counter, users, followingListSize, profile)
                )
            }

        } else {
            AppLogger.v("No followers found")
            // An absent following node publishes the list unchanged.
            profile.approvedFollowers.value = users
        }
    }

    override fun onCancelled(databaseError: DatabaseError) {
        AppLogger.v("Error loading followers list of user id: %s, %s", targetUserId, databaseError)
        // A failed read of the following map publishes the list as it stands.
        profile.approvedFollowers.value = users
    }

    /**
     * The start of each followed user's chain. Its skipAndPublishIfDone is reached by the inner
     * listeners through their inner-class link.
     */
    internal class FollowingUserListener(
        private val userId: String,
        private val currentUserId: String,
        private val targetUserId: String,
        private val counter: MutableCounter,
        private val users: ArrayList<User>,
        private val followingListSize: Int,
        private val profile: ProfileViewModel
    ) : ValueEventListener {
        override fun onDataChange(userSnapShot: DataSnapshot) {
            if (userSnapShot.value != null) {
                // The snapshot key is stored as the id, and all the comparators here order by that
                // id.
                val user = userSnapShot.getValue(User::class.java)!!.also { it.id = userId }
                // FollowingBlockForYouListener receives the result of blocked/<followed
                // user>/<current user>.
                val isCurrentUserBlockedByFollowerRef =
                    AppUtils.blockedListRef.child(userId).child(currentUserId)

                // Check if currentUser is blocked by FollowerUser
                isCurrentUserBlockedByFollowerRef.addListenerForSingleValueEvent(
                    FollowingBlockForYouListener(user, currentUserId, userId, users, counter, followingListSize, profile)
                )

            } else {
                // User doesn't exist, so ignore it
                // remove it from followerList and followingList
                AppUtils.followingListsRef.child(targetUserId).child(userId).removeValue()
                // A missing user record removes the relation from both the target's following list
                // and the followed user's follower list. The deletes are not awaited.
                AppUtils.followerListsRef.child(userId).child(targetUserId).removeValue()

                skipAndPublishIfDone()
            }
        }

        override fun onCancelled(databaseError: DatabaseError) {
            skipAndPublishIfDone()
        }

        /**
         * Each failure path adds one to the shared counter, so the entry count can still be
         * reached when a read fails.
         */
        private fun skipAndPublishIfDone() {
            counter.count++
            // Publish once every followed user has been loaded or skipped. The steps run in this
            // order: sort by id, then ListUtils.prepare, then drop the first entry of the result.
            if (users.size + counter.count == followingListSize) {
                // Sorting is skipped for zero or one element, since the order cannot change.
                if (users.size > 1) users.sortWith(FollowingComparator())
                ListUtils.prepare(users)
                if (users.isNotEmpty()) users.removeAt(0)

                profile.approvedFollowers.value = users
            }
        }
        /**
         * The last step of the chain and the only place where a followed user is added to the
         * list.
         */
        internal inner class FollowingApprovalListener(
            private val user: User,
            private val users: ArrayList<User>,
            private val counter: MutableCounter,
            private val followingListSize: Int,
            private val profile: ProfileViewModel
        ) : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                // The existence of following/<current user>/<followed user> sets isFollowing, and
                // its Boolean value becomes isApproved only when it exists.
                user.isFollowing = snapshot.exists()
                if (user.isFollowing == true) user.isApproved =
                    snapshot.getValue(Boolean::class.java)!!
                users.add(user)

                // This is the same test as in skipAndPublishIfDone. With 5 entries and 2 skipped,
                // the third add gives 3 + 2 == 5 and publishes.
                if (users.size + counter.count == followingListSize) {
                    if (users.size > 1) users.sortWith(FollowingUsersComparator())
                    ListUtils.prepare(users)
                    users.removeAt(0)

                    profile.approvedFollowers.value = users
                }
            }

            override fun onCancelled(databaseError: DatabaseError) {
                skipAndPublishIfDone()
            }
        }

        internal inner class FollowingUsersComparator : Comparator<User> {
            override fun compare(o1: User, o2: User): Int {
                return compareValues(o1.id, o2.id)
            }
        }

        /**
         * The third step. It records whether the current user blocked the followed user, then
         * starts FollowingApprovalListener.
         */
        internal inner class FollowingBlockByYouListener(
            private val user: User,
            private val currentUserId: String,
            private val userId: String,
            private val users: ArrayList<User>,
            private val counter: MutableCounter,
            private val followingListSize: Int,
            private val profile: ProfileViewModel
        ) : ValueEventListener {

            override fun onDataChange(blockByYouSnapshot: DataSnapshot) {

                if (blockByYouSnapshot.value != null) user.isBlockedByYou = true

                // This is the current user's own following entry for this user, not the target's.
                val isCurrentUserFollowingFollower =
                    AppUtils.followingListsRef.child(currentUserId).child(userId)

                isCurrentUserFollowingFollower.addListenerForSingleValueEvent(
                    FollowingApprovalListener(user, users, counter, followingListSize, profile)
                )
            }

            override fun onCancelled(error: DatabaseError) {
                skipAndPublishIfDone()
            }
        }

        /**
         * The second step. It receives the blocked/<followed user>/<current user> read, then
         * queries the reverse path for FollowingBlockByYouListener.
         */
        internal inner class FollowingBlockForYouListener(
            private val user: User,
            private val currentUserId: String,
            private val userId: String,
            private val users: ArrayList<User>,
            private val counter: MutableCounter,
            private val followingListSize: Int,
            private val profile: ProfileViewModel
        ) : ValueEventListener {

            override fun onDataChange(blockForYouSnapshot: DataSnapshot) {

                if (blockForYouSnapshot.value != null) user.isBlockedForYou = true

                // The path is blocked/<current user>/<followed user>, and it sets isBlockedByYou
                // in the next listener.
                val isCurrentUserBlockedByFollower =
                    AppUtils.blockedListRef.child(currentUserId).child(userId)

                isCurrentUserBlockedByFollower.addListenerForSingleValueEvent(
                    FollowingBlockByYouListener(user, currentUserId, userId, users, counter, followingListSize, profile)
                )
            }

            /**
             * A failed block read skips this user instead of adding it without block flags.
             */
            override fun onCancelled(error: DatabaseError) {
                skipAndPublishIfDone()
            }

        }

        /**
         * compareValues orders a null id before any non-null id, and equal ids compare as 0.
         */
        internal inner class FollowingComparator : Comparator<User> {
            override fun compare(o1: User, o2: User): Int {
                return compareValues(o1.id, o2.id)
            }
        }
    }
}
