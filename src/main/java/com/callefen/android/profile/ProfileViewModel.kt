/*
 * Keeps the profile screen's state as LiveData and fills it from Firebase Realtime Database reads
 * of user profiles, follower and following lists, block lists and box opt-ins. The inner LiveData
 * classes keep a listener attached only while they are observed: they attach it in onActive and
 * detach it in onInactive. The load and check methods run chains of one-shot reads, and the last
 * callback of each chain writes a result into one of the ViewModel's MutableLiveData fields. The
 * follower and following loaders start one nested lookup chain per list entry and publish only
 * when the number of finished entries equals the list size. Subscribe and unsubscribe calls for
 * box-open topics go through Firebase Cloud Messaging and report back through callbacks supplied
 * by the caller.
 */
package com.callefen.android.profile

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.Query
import com.google.firebase.database.ValueEventListener
import com.google.firebase.messaging.FirebaseMessaging
import com.callefen.android.models.Box
import com.callefen.android.models.User
import app.backend.AppUtils
import app.profile.listeners.BlockedUsersLoadListener
import app.profile.listeners.BoxOptinCallback
import timber.log.Timber

/**
 * Firebase delivers database and task callbacks on the main thread, so the nested callbacks below
 * can assign LiveData.value directly and update shared counters and lists without locking.
 */
class ProfileViewModel : ViewModel() {
    /**
     * Written by loadFollowers: up to 30 approved followers of the viewed user, sorted by id, each
     * carrying block and follow flags relative to the signed-in user.
     */
    val followers = MutableLiveData<ArrayList<User>>()
    val blockedUsers = MutableLiveData<ArrayList<User>>()
    /**
     * Written by loadFollowing: up to 30 entries of the viewed user's following list, approved or
     * not, sorted by id.
     */
    val following = MutableLiveData<ArrayList<User>>()
    val approvedFollowers = MutableLiveData<ArrayList<User>>()
    /**
     * Written by the FollowRequestsLiveData listener rather than by that LiveData's own value. An
     * empty list means either that no requests are pending or that the query was cancelled.
     */
    val followRequests = MutableLiveData<ArrayList<User>>()
    val blockedByYouUsers = MutableLiveData<ArrayList<User>>()
    val boxes = MutableLiveData<ArrayList<Box>>()
    val followingBoxes = MutableLiveData<ArrayList<Box>>()
    /**
     * Starts as false rather than null, so observers receive a definite value before anything sets
     * it.
     */
    val isLoading = MutableLiveData(false)
    val box = MutableLiveData<Box>()
    @JvmField val blockedForYou = MutableLiveData<Boolean>()
    @JvmField val followStatus = MutableLiveData<FollowStatus>()

    /**
     * Result of checkFollowStatus. UNKNOWN comes only from a cancelled read in that method's
     * chain. PENDING means a following entry exists whose value is not true.
     */
    enum class FollowStatus {
        OWN, FOLLOWING, NOT_FOLLOWING, PENDING, UNKNOWN, BLOCKED_BY_YOU
    }

    /**
     * Streams one user's profile node. It emits the mapped User with its id filled in from userId,
     * or null when the node is absent or the listen is cancelled. userId is a var, but ref is
     * built once at construction, so changing userId later changes only the id stamped on emitted
     * users.
     */
    inner class UserProfileLiveData(var userId: String) : LiveData<User>() {
        val listener = UserProfileListener()
        var ref: DatabaseReference = AppUtils.usersRef.child(userId)

        inner class UserProfileListener : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                Timber.e(databaseError.toException(), "Can't listen to query $ref")
                // A cancelled listen emits the same null as a missing profile, so observers cannot
                // tell an error apart from absence.
                value = null
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                if (dataSnapshot.value != null) {
                    val user = dataSnapshot.getValue(User::class.java)
                    // The stored profile fields do not include the node key, so the id is copied
                    // in from userId. The ?. skips this step when mapping yields null.
                    user?.id = userId
                    value = user
                } else {
                    value = null
                }
            }
        }

        /**
         * LiveData calls this when the first observer becomes active, so the database listener
         * runs only while the screen observes it. onInactive removes the same listener instance,
         * which is why that instance is kept in a field.
         */
        override fun onActive() {
            Timber.d("Profile User Profile listener enabled")
            ref.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Profile User Profile listener disabled")
            ref.removeEventListener(listener)
        }
    }

    /**
     * Counts the entries in the user's follower list whose value is true, which are the approved
     * followers. The equalTo(true) filter leaves out pending requests stored as false. For
     * example, entries a=true, b=false and c=true give 2.
     */
    inner class FollowersCountLiveData(userId: String) : LiveData<Int>() {
        val listener = FollowersCountListener()
        // Only approved followers
        var query: Query = AppUtils.followerListsRef.child(userId).orderByValue().equalTo(true)

        inner class FollowersCountListener : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                // A cancelled listen only logs, so the last emitted count stays in place.
                Timber.e(databaseError.toException(), "Can't listen to query $query")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // The snapshot holds only the children that match the filter, so its child count
                // is the result.
                value = dataSnapshot.childrenCount.toInt()
            }
        }

        override fun onActive() {
            Timber.d("Followers count listener enabled")
            query.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Followers count listener disabled")
            query.removeEventListener(listener)
        }
    }

    /**
     * Same as FollowersCountLiveData but for the user's following list: only follows stored as
     * true are counted.
     */
    inner class FollowingCountLiveData(userId: String) : LiveData<Int>() {
        val listener = FollowingCountListener()
        // Only approved follows
        var query: Query = AppUtils.followingListsRef.child(userId).orderByValue().equalTo(true)

        inner class FollowingCountListener : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                Timber.e(databaseError.toException(), "Can't listen to query $query")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                value = dataSnapshot.childrenCount.toInt()
            }
        }

        override fun onActive() {
            Timber.d("Following count listener enabled")
            query.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Following count listener disabled")
            query.removeEventListener(listener)
        }
    }

    /**
     * Emits the stored opt-in flag found under userId and then boxId in the opt-in node, or null
     * when no entry exists. This lets observers tell an unset choice apart from an explicit false.
     */
    inner class OptInLiveData(userId: String, boxId: String) : LiveData<Boolean>() {
        val listener = OptInListener()
        var ref: DatabaseReference = AppUtils.boxOptInRef.child(userId).child(boxId)

        inner class OptInListener : ValueEventListener{
            override fun onCancelled(databaseError: DatabaseError) {
                Timber.e(databaseError.toException(), "Can't listen to query $ref")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                value = if (dataSnapshot.value != null) dataSnapshot.getValue(Boolean::class.java) else null
            }
        }

        override fun onActive() {
            Timber.d("Opt in listener enabled")
            ref.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Opt in listener disabled")
            ref.removeEventListener(listener)
        }
    }

    /**
     * The listener never sets this LiveData's own value. Instead it publishes the list of pending
     * requesters into the ViewModel's followRequests field. Observing this object is still what
     * keeps the query attached, so followRequests updates only while this object has an active
     * observer.
     */
    inner class FollowRequestsLiveData(val userId: String) : LiveData<Int>() {
        val listener = FollowRequestsListener()
        // Followers that are not approved yet
        var query: Query = AppUtils.followerListsRef.child(userId).orderByValue().equalTo(false)

        inner class FollowRequestsListener : ValueEventListener {
            // Only onCancelled uses this field: it clears it and publishes it, so a failed listen
            // yields an empty list. onDataChange builds its own local list instead.
            val users = ArrayList<User>()
            // Incremented once per snapshot. Each profile lookup captures the value current when
            // it started and drops its result if a newer snapshot has arrived since.
            private var generation = 0
            override fun onCancelled(databaseError: DatabaseError) {
                users.clear()
                Timber.e(databaseError.toException(), "Can't listen to query $query")
                followRequests.value = users

            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                // Each snapshot fills a fresh list, and lookups still pending from an earlier
                // snapshot are ignored.
                val batch = ++generation
                // This local list shadows the field, so a superseded batch can never add users
                // into the list of the current batch.
                val users = ArrayList<User>()
                if (dataSnapshot.value!=null) {
                    // The list is published when counter reaches this total. Each child's lookup
                    // increments counter exactly once, whether it finds a profile, finds none or
                    // is cancelled. For example, 3 requesters with one missing profile publish a
                    // list of 2 after the third lookup returns.
                    val totalUsers = dataSnapshot.getChildrenCount().toInt()
                    var counter = 0
                    val children: Iterable<DataSnapshot> = dataSnapshot.getChildren()
                    for (childSnapshot in children) {
                        // The child key is the requester's user id, and the query filter
                        // guarantees its value is false.
                        val id = childSnapshot.key!!
                        Timber.d("Found user: $id")
                        AppUtils.usersRef.child(id).addListenerForSingleValueEvent(object : ValueEventListener {
                            override fun onCancelled(databaseError: DatabaseError) {
                                Timber.e(databaseError.toException(), "Can't listen to query $query")
                                // A stale batch returns before counting, so its callbacks cannot
                                // complete the current batch's total.
                                if (batch != generation) return
                                counter++
                                if (totalUsers == counter) {
                                    followRequests.value = users
                                }
                            }

                            override fun onDataChange(profileSnapshot: DataSnapshot) {
                                if (batch != generation) return
                                if (profileSnapshot.value != null) {
                                    // The !! relies on a non-null node always mapping to a User.
                                    val profile = profileSnapshot.getValue(User::class.java)!!
                                    Timber.d("User profile: $profile")
                                    profile.id = id
                                    users.add(profile)
                                    counter++
                                    if (totalUsers == counter) {
                                        followRequests.value = users
                                    }
                                } else {
                                    // A requester without a profile has its pending entry removed
                                    // on both sides. Removing it changes this query's result, so a
                                    // new snapshot follows and starts a fresh generation.
                                    AppUtils.followerListsRef.child(userId).child(id).removeValue()
                                    AppUtils.followingListsRef.child(id).child(userId).removeValue()
                                    counter++
                                    if (totalUsers == counter) {
                                        followRequests.value = users
                                    }
                                }
                            }
                        })
                    }
                }
                else {
                    // With no pending entries there are no lookups to complete, so an empty list
                    // is published at once.
                    followRequests.value = users
                }
            }
        }

        override fun onActive() {
            Timber.d("Follow requests count listener enabled")
            query.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Follow requests count listener disabled")
            query.removeEventListener(listener)
        }
    }

    /**
     * Counts pending follow requests, which are the entries stored as false, without loading any
     * profiles. Unlike FollowRequestsLiveData, it sets the count as this LiveData's own value.
     */
    inner class FollowRequestsCountLiveData(userId: String) : LiveData<Int>() {
        val listener = FollowRequestsCountListener()
        var query: Query = AppUtils.followerListsRef.child(userId).orderByValue().equalTo(false)

        inner class FollowRequestsCountListener : ValueEventListener {

            override fun onCancelled(databaseError: DatabaseError) {
                Timber.e(databaseError.toException(), "Can't listen to query $query")
            }

            override fun onDataChange(dataSnapshot: DataSnapshot) {
                value = dataSnapshot.childrenCount.toInt()
            }
        }

        override fun onActive() {
            Timber.d("Follow requests count listener enabled")
            query.addValueEventListener(listener)
        }

        override fun onInactive() {
            Timber.d("Follow requests count listener disabled")
            query.removeEventListener(listener)
        }
    }

    /**
     * Resolution order: own profile first, then the two block-list reads, then the following-list
     * read. Each is a one-shot read, so the result is not updated if the data changes later.
     * currentUserId is the signed-in user and userId the profile being viewed.
     */
    fun checkFollowStatus(currentUserId: String, userId: String){
        Timber.d("check status called")
        // Equal ids return before any read, so blockedForYou is left untouched when viewing one's
        // own profile.
        if (userId==currentUserId){
            followStatus.value = FollowStatus.OWN
            return
        }
         // blockedForYou reflects whether the signed-in user appears in the block list of
         // userId.
         AppUtils.blockedListRef.child(userId).child(currentUserId).addListenerForSingleValueEvent(object : ValueEventListener{
             // A cancelled read anywhere in the chain ends with UNKNOWN, and nothing later in that
             // chain runs.
             override fun onCancelled(databaseError: DatabaseError) {
                 followStatus.value = FollowStatus.UNKNOWN
             }

             override fun onDataChange(blockedForYouSnapshot: DataSnapshot) {
                 // Only the presence of a node is tested, so any stored value counts as a block,
                 // not just true.
                 if (blockedForYouSnapshot.value!=null){
                     blockedForYou.value = true
                     // On this branch only BLOCKED_BY_YOU is ever set. If the signed-in user has
                     // not blocked userId in turn, followStatus keeps whatever value it already
                     // had, and the following list is not read.
                     AppUtils.blockedListRef.child(currentUserId).child(userId).addListenerForSingleValueEvent(object : ValueEventListener{
                         override fun onCancelled(databaseError: DatabaseError) {
                             followStatus.value = FollowStatus.UNKNOWN
                         }
                         override fun onDataChange(blockedByYouSnapshot: DataSnapshot) {
                             if (blockedByYouSnapshot.value != null) {
                                 followStatus.value = FollowStatus.BLOCKED_BY_YOU
                             }
                         }
                     })
                 }
                 else{
                     blockedForYou.value = false
                     AppUtils.blockedListRef.child(currentUserId).child(userId).addListenerForSingleValueEvent(object : ValueEventListener{
                         override fun onCancelled(databaseError: DatabaseError) {
                             followStatus.value = FollowStatus.UNKNOWN
                         }

                         override fun onDataChange(blockedByYouSnapshot: DataSnapshot) {
                             if (blockedByYouSnapshot.value!=null){
                                 followStatus.value = FollowStatus.BLOCKED_BY_YOU
                             }
                             else {
                                 // The entry is followinglists/<signed-in user>/<profile>, that is
                                 // userId's item in the following list of
                                 // currentUserId. True gives FOLLOWING, any other stored value
                                 // gives PENDING, and no entry gives NOT_FOLLOWING.
                                 AppUtils.followingListsRef.child(currentUserId).child(userId)
                                     .addListenerForSingleValueEvent(object : ValueEventListener{

                                         override fun onCancelled(databaseError: DatabaseError) {
                                             followStatus.value = FollowStatus.UNKNOWN
                                         }

                                         override fun onDataChange(followingSnapshot: DataSnapshot) {

                                             if (followingSnapshot.value!=null){
                                                 val isApproved = followingSnapshot.getValue(Boolean::class.java)
                                                 // isApproved is a nullable Boolean, which is why it
                                                 // is compared with == true rather than tested
                                                 // directly.
                                                 followStatus.value = if (isApproved==true) FollowStatus.FOLLOWING else {
                                                     FollowStatus.PENDING
                                                 }
                                             }
                                             else{
                                                 followStatus.value = FollowStatus.NOT_FOLLOWING
                                             }
                                         }
                                     })
                             }
                         }
                     })
                 }
             }
         })
    }

    /**
     * One-shot load of the viewed user's follower list into followers. Each approved entry starts
     * a chain of four reads: the follower's profile, whether the follower blocked the signed-in
     * user, whether the signed-in user blocked the follower, and whether the signed-in user
     * follows the follower. Unapproved entries, and entries whose chain is cancelled or finds no
     * profile, are counted as skipped instead of being added.
     */
    fun loadFollowers(userId: String, currentUserId: String){
        // Shared by every callback of this call. A second call builds its own list, and whichever
        // call finishes later overwrites followers.
        val list = ArrayList<User>()
            Timber.d("Loading initial followers")
            // only the first 30 followers
            AppUtils.followerListsRef.child(userId)
                .orderByKey()
                .limitToFirst(30)
                .addListenerForSingleValueEvent(object : ValueEventListener {
                    override fun onCancelled(databaseError: DatabaseError) {
                        Timber.d(
                            "Error loading followers list of user id: %s, %s",
                            userId, databaseError
                        )
                        // A failed list read publishes the still-empty list, so observers get an
                        // empty result rather than no update at all.
                        followers.value = list
                    }

                    override fun onDataChange(followersListSnapshot: DataSnapshot) {
                        if (followersListSnapshot.value != null) {
                            // Have followers
                            val total = followersListSnapshot.childrenCount.toInt()
                            // zombies counts the entries that will never be added. The condition
                            // list.size == total - zombies is checked after every add and every
                            // skip, so whichever finishing event comes last publishes. For
                            // example, 5 entries with 2 unapproved and 1 missing profile give
                            // zombies 3, and the list is published once 2 profiles have been
                            // added.
                            var zombies = 0
                            Timber.d("Total initial followers count: $total")
                            // Captures list, total and zombies. Each skipped or failed entry must
                            // call it exactly once for the count to close. If every entry is
                            // skipped, the list stays empty and matches total - zombies = 0, so an
                            // empty list is published.
                            fun skipFollower() {
                                zombies++
                                if (list.size == total - zombies) {
                                    // Lookups complete in any order, so sorting by id gives
                                    // observers a stable order.
                                    list.sortBy { it.id }
                                    list.distinct()
                                    followers.value = list
                                }
                            }
                            // At most 30 children arrive, because limitToFirst(30) with key
                            // ordering keeps the first 30 ids in key order.
                            for (child in followersListSnapshot.children) {
                                val follower = child.key!!
                                // Each entry must store a Boolean. The !! throws if conversion
                                // yields null.
                                val approved = child.getValue(Boolean::class.java)!!
                                Timber.d("Follower: $follower, Approved: $approved")
                                if (approved) {
                                    // Load the follower profile
                                    AppUtils.usersRef.child(follower)
                                        .addListenerForSingleValueEvent(object : ValueEventListener {
                                            override fun onCancelled(databaseError: DatabaseError) {
                                                skipFollower()
                                            }

                                            override fun onDataChange(userSnapShot: DataSnapshot) {
                                                if (userSnapShot.value != null) {
                                                    val followerProfile = userSnapShot.getValue(User::class.java)!!
                                                    // The profile node does not contain its own key, so
                                                    // the id is set from the list entry.
                                                    followerProfile.id = follower
                                                    AppUtils.blockedListRef.child(follower)
                                                        .child(currentUserId)
                                                        .addListenerForSingleValueEvent(object :
                                                            ValueEventListener {
                                                            override fun onCancelled(error: DatabaseError) { skipFollower() }

                                                            override fun onDataChange(blockForYouSnapshot: DataSnapshot) {
                                                                if (blockForYouSnapshot.value != null) {
                                                                    // Only presence is tested, so any stored value marks
                                                                    // the follower as having blocked the signed-in user.
                                                                    followerProfile.isBlockedForYou = true
                                                                }
                                                                AppUtils.blockedListRef.child(currentUserId)
                                                                    .child(follower)
                                                                    .addListenerForSingleValueEvent(object :
                                                                        ValueEventListener {
                                                                        override fun onCancelled(error: DatabaseError) { skipFollower() }

                                                                        override fun onDataChange(blockByYouSnapshot: DataSnapshot) {
                                                                            if (blockByYouSnapshot.value != null) {
                                                                                followerProfile.isBlockedByYou = true
                                                                            }
                                                                            AppUtils.followingListsRef.child(currentUserId)
                                                                                .child(follower)
                                                                                .addListenerForSingleValueEvent(object : ValueEventListener{
                                                                                    override fun onCancelled(databaseError: DatabaseError) { skipFollower() }
                                                                                    override fun onDataChange(snapshot: DataSnapshot) {
                                                                                        // isFollowing is true whenever the entry exists,
                                                                                        // even when it holds a pending false. isApproved
                                                                                        // then carries the stored Boolean, so true with true
                                                                                        // means an approved follow and true with false a
                                                                                        // pending one.
                                                                                        followerProfile.isFollowing =
                                                                                            snapshot.exists()
                                                                                        if (followerProfile.isFollowing == true) {
                                                                                            val isApproved =
                                                                                                snapshot.getValue(
                                                                                                    Boolean::class.java
                                                                                                )!!
                                                                                            followerProfile.isApproved =
                                                                                                isApproved
                                                                                        }
                                                                                        // A profile is added only after all four reads have
                                                                                        // finished, so it enters the list with every flag
                                                                                        // already set.
                                                                                        list.add(followerProfile)
                                                                                        if (list.size == (total - zombies)) {
                                                                                            // We have followers, let's sort this.
                                                                                            list.sortBy { it.id }
                                                                                            list.distinct()
                                                                                            followers.value = list
                                                                                        }
                                                                                    }
                                                                                })
                                                                        }
                                                                    })

                                                            }
                                                        })
                                                } else {
                                                    // Follower profile does not exist, remove the stale entries
                                                    AppUtils.followerListsRef.child(userId).child(follower)
                                                        .removeValue()
                                                    // The reverse entry is removed too, so neither side
                                                    // of the follow link keeps pointing at the missing
                                                    // profile. These deletes are not awaited, and
                                                    // skipFollower counts the entry right away.
                                                    AppUtils.followingListsRef.child(follower)
                                                        .child(userId).removeValue()
                                                    skipFollower()
                                                }
                                            }
                                        })
                                } else {
                                    // Not approved yet, skip it
                                    skipFollower()
                                }
                            }
                        } else {
                            // Don't have any followers
                            Timber.d("No followers found")
                            followers.value = list
                        }
                    }
                })
    }


    /**
     * Runs the same four-read chain as loadFollowers, but over the viewed user's following list
     * and into following. Every entry is loaded whatever its stored approval value, so pending
     * follows appear as well. The check list.size + zombies == total is the same condition as in
     * loadFollowers, written the other way round.
     */
    fun loadFollowing(userId: String, currentUserId: String){
        val list = ArrayList<User>()
        Timber.d("Loading initial follows")
        // only the first 30 follows
        AppUtils.followingListsRef.child(userId)
            .orderByKey()
            .limitToFirst(30)
            .addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onCancelled(databaseError: DatabaseError) {
                    Timber.d(
                        "Error loading followers list of user id: %s, %s",
                        userId, databaseError
                    )
                    following.value = list
                }

                override fun onDataChange(followingListSnapshot: DataSnapshot) {
                    if (followingListSnapshot.value != null) {
                        // Have follows
                        val total = followingListSnapshot.childrenCount.toInt()
                        var zombies = 0
                        Timber.d("Total initial follows count: $total")
                        // Called only from cancelled reads. The missing-profile branch below
                        // increments zombies and checks the total inline instead.
                        fun skipFollowed() {
                            zombies++
                            if (list.size + zombies == total) {
                                list.sortBy { it.id }
                                list.distinct()
                                following.value = list
                            }
                        }
                        for (child in followingListSnapshot.children) {
                            // Holds the followed user's id, which is the key of the following-list
                            // entry.
                            val follower = child.key!!
                            // Used only for logging in this method, though its !! still throws if
                            // the entry is not a Boolean.
                            val approved = child.getValue(Boolean::class.java)!!
                            Timber.d("Follower: $follower, Approved: $approved")
                            // Load the followed user profile
                            AppUtils.usersRef.child(follower)
                                .addListenerForSingleValueEvent(object : ValueEventListener {
                                    override fun onCancelled(databaseError: DatabaseError) { skipFollowed() }
                                    override fun onDataChange(userSnapShot: DataSnapshot) {
                                        if (userSnapShot.value != null) {
                                            // Map the profile
                                            val followerProfile = userSnapShot.getValue(
                                                User::class.java
                                            )!!
                                            followerProfile.id = follower
                                            AppUtils.blockedListRef.child(follower).child(currentUserId)
                                                .addListenerForSingleValueEvent(object :
                                                    ValueEventListener {
                                                    override fun onCancelled(error: DatabaseError) { skipFollowed() }

                                                    override fun onDataChange(blockForYouSnapshot: DataSnapshot) {
                                                        if (blockForYouSnapshot.value != null) {
                                                            followerProfile.isBlockedForYou = true
                                                        }
                                                        AppUtils.blockedListRef.child(currentUserId).child(follower)
                                                            .addListenerForSingleValueEvent(object :
                                                                ValueEventListener {
                                                                override fun onCancelled(error: DatabaseError) { skipFollowed() }

                                                                override fun onDataChange(blockByYouSnapshot: DataSnapshot) {
                                                                    if (blockByYouSnapshot.value != null) {
                                                                        followerProfile.isBlockedByYou = true
                                                                    }
                                                                    AppUtils.followingListsRef.child(currentUserId).child(follower)
                                                                        .addListenerForSingleValueEvent(object :
                                                                            ValueEventListener {
                                                                            override fun onCancelled(databaseError: DatabaseError) { skipFollowed() }

                                                                            override fun onDataChange(followerFollowingSnapshot: DataSnapshot) {
                                                                                // As in loadFollowers, existence alone sets
                                                                                // isFollowing. isApproved takes the stored value,
                                                                                // which here has no !! and may therefore be null.
                                                                                followerProfile.isFollowing = followerFollowingSnapshot.exists()
                                                                                if (followerProfile.isFollowing == true) {
                                                                                    val isApproved = followerFollowingSnapshot.getValue(Boolean::class.java)
                                                                                    followerProfile.isApproved = isApproved
                                                                                    Timber.d("isApproved: ${followerProfile.isApproved}")
                                                                                }
                                                                                list.add(followerProfile)
                                                                                if (list.size + zombies == total) {
                                                                                    // We have follows, let's sort this.
                                                                                    list.sortBy { it.id }
                                                                                    list.distinct()
                                                                                    following.value = list
                                                                                }
                                                                            }
                                                                        })
                                                                }
                                                            })
                                                    }
                                                })
                                        } else {
                                            // Followed user profile does not exist, remove the stale entries
                                            zombies++
                                            AppUtils.followingListsRef.child(userId).child(follower).removeValue()
                                            // Also removes the viewed user from the followed
                                            // user's follower list. The count check that follows
                                            // is needed because this branch does not call
                                            // skipFollowed.
                                            AppUtils.followerListsRef.child(follower).child(userId).removeValue()
                                            if (list.size + zombies == total) {
                                                // We have follows, let's sort this.
                                                list.sortBy { it.id }
                                                list.distinct()
                                                following.value = list
                                            }
                                        }
                                    }
                                })
                        }
                    } else {
                        // Don't have any follows
                        Timber.d("No followers found")
                        // An empty following list is published immediately, since no lookups will
                        // follow.
                        following.value = list
                    }
                }
            })
    }

    /**
     * Subscribes to or unsubscribes from the box-open messaging topic for boxId. Only true
     * subscribes; false and null both unsubscribe. The topic name is the box id followed by
     * _box_open, so box 42 gives 42_box_open.
     */
    fun isBoxOpenSubscribed(
        boxId: String,
        token: String,
        isCurrentlySubscribed: Boolean?,
        callback: (Boolean) -> Unit
    ) {
        if (isCurrentlySubscribed == true) {
            // Subscribe to the box open topic
            val messaging = FirebaseMessaging.getInstance()
            val topic = "${boxId}_box_open"
            messaging.subscribeToTopic(topic)
                .addOnCompleteListener { task ->
                    Timber.d(
                        "Opt-in subscription for topic %s success: %b",
                        topic, task.isSuccessful
                    )
                    // The callback receives whether the subscription task succeeded, so false
                    // means the device did not end up subscribed.
                    callback(task.isSuccessful)
                }
        } else {
            // Unsubscribe from the box open topic
            FirebaseMessaging.getInstance().unsubscribeFromTopic(
                "${boxId}_box_open"
            ).addOnCompleteListener { task ->
                Timber.d(
                    "Opt-in unsubscribe for %s success: %b",
                    token, task.isSuccessful
                )
                // The unsubscribe path always reports false, meaning not subscribed, whether or
                // not the task succeeded. Success appears only in the log line, which prints token
                // rather than the topic.
                callback(false)
            }
        }
    }

    /**
     * userId and boxId are used only as the two path keys under the blocked-list node, in that
     * order.
     */
    fun unblockUser(
        userId: String,
        boxId: String,
        callback: (Boolean) -> Unit
    ) {
        // Writing null deletes the node at this path. The callback receives whether the write
        // succeeded; on success the pair's follow status is read again.
        val ref = AppUtils.blockedListRef.child(userId).child(boxId)
        // The completion listener is given the caller's callback, this ViewModel and both keys.
        ref.setValue(null)
            .addOnCompleteListener(storage.AuthResultCallback(callback, this, userId, boxId))
    }

    /**
     * Box-open notifications of a followed host: TRUE subscribes to the host's topic, anything
     * else unsubscribes; once the topic call completes, BoxOptinCallback writes the opt-in pair.
     */
    fun approvedFollowers(host: String, currentUserId: String, value: Boolean?, callback: (Boolean) -> Unit) {
        // Uses the same topic naming as isBoxOpenSubscribed, built from the host id.
        val topic = "${host}_box_open"
        if (value == true) {
            // The last BoxOptinCallback argument is 0 on this path and 1 on the unsubscribe path,
            // which is what tells the two completions apart. The cast to OnCompleteListener<Void>
            // matches the Task<Void> that the topic calls return, and it throws ClassCastException
            // at run time if the object does not implement that interface.
            FirebaseMessaging.getInstance().subscribeToTopic(topic)
                .addOnCompleteListener(BoxOptinCallback(host, currentUserId, value, callback, 0) as OnCompleteListener<Void>)
        } else {
            FirebaseMessaging.getInstance().unsubscribeFromTopic(topic)
                .addOnCompleteListener(BoxOptinCallback(host, currentUserId, value, callback, 1) as OnCompleteListener<Void>)
        }
    }

    /**
     * One-shot read of the entire block list of userId. The snapshot is handed to
     * BlockedUsersLoadListener together with this ViewModel, a new empty list and the user id.
     */
    fun loadBlockedUsers(userId: String) {
        AppUtils.blockedListRef.child(userId)
            .addListenerForSingleValueEvent(BlockedUsersLoadListener(this, ArrayList(), userId))
    }
}
