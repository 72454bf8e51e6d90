/*
 * Keeps the state of one box screen in LiveData fields. Inner LiveData classes wrap Firebase
 * Realtime Database listeners: they attach in onActive and detach in onInactive, so a listener
 * runs only while the screen observes it. boxId must be set before any of these classes is built
 * or a loader runs, because they read boxId.value with a non-null assertion. BoxLiveData chains
 * reads of the box, its host, the server time offset and, when needed, the whitelist before it
 * publishes a filled Box. The two loaders read a page of request ids, then each request and its
 * author, and post the list once every id has been added or counted as dropped.
 */
package com.callefen.android.box

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import storage.AuthResultCallback as RequestCreateListener
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.models.Box
import com.callefen.android.models.Request
import com.callefen.android.models.User
import com.google.firebase.database.ChildEventListener as a_2
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.DatabaseReference as h_2
import com.google.firebase.database.FirebaseDatabase as k_2
import com.google.firebase.database.ValueEventListener as v_2
import java.util.ArrayList
import java.util.HashMap
import app.box.listeners.BoxUpdateListener as BoxTaskCompleteListener
import app.box.listeners.SuccessCallback as CallbackCompleteListener
import app.box.listeners.BoxIntervalCheckListener as LastRequestTimeListener
import app.box.listeners.ErrorLogListener as LinkFailureListener
import app.box.listeners.RequestResultCallback
import com.google.android.gms.tasks.TaskExecutors
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.google.firebase.dynamiclinks.ktx.*
import timber.log.Timber
import app.backend.AppUtils
import app.backend.AppUtils.blockedListRef
import app.backend.AppUtils.boxNotificationsRef
import app.backend.AppUtils.boxWhitelistRef
import app.backend.AppUtils.boxesRef
import app.backend.AppUtils.scoreListsRef
import app.backend.AppUtils.requestListsRef
import app.backend.AppUtils.requestsRef
import app.backend.AppUtils.serverTimeOffsetRef
import app.backend.AppUtils.usersRef
import app.backend.AppUtils.viewersRef
import utils.BoxLinkSuccessListener

class BoxViewModel : ViewModel() {

  enum class SortType {
    HOT, NEW
  }

  val currentUser = MutableLiveData<User>()
  @JvmField val boxId = MutableLiveData<String>()
  /**
   * Used by the two loaders, which delete any request made by a user in this list. Nothing in this
   * class fills it.
   */
  val blockedUserIds = arrayListOf<String>()
  @JvmField val hostUser = MutableLiveData<User>()
  @JvmField val box = MutableLiveData<Box>()
  @JvmField val isBoxOpen = MutableLiveData<Boolean>()
  val expirationTime = MutableLiveData<Long>()
  @JvmField val pin = MutableLiveData<String>()

  @JvmField val isNotified = MutableLiveData<Boolean>()
  @JvmField val serverOffset = MutableLiveData(0L)
  @JvmField val sortType = MutableLiveData(SortType.NEW)

  val hotRequests = MutableLiveData<ArrayList<Request>>()
  val moreRequests = MutableLiveData<ArrayList<Request>>()
  @JvmField val lastRequestId = MutableLiveData<String>()

  @JvmField val newRequestId = MutableLiveData<String>()
  @JvmField var newRequestCount = MutableLiveData(0)
  @JvmField var initialRequestCount = MutableLiveData<Int>()

  /**
   * Filled by BlockedUserIdsLiveData. Unlike blockedUserIds, it only marks matching requests
   * through flagIfBlocked and keeps them in the list.
   */
  val blockedUsers = MutableLiveData<List<String>>()

  /** Flags a request whose requester is in blockedUsers; the request stays in the list. */
  fun flagIfBlocked(request: Request) {
    // Before the blocked list has loaded, value is null, so the comparison is not true and nothing
    // is flagged.
    if (blockedUsers.value?.contains(request.user_id) == true) {
      Timber.d("Block: Found a request of a blocked user")
      request.isUserBlocked = true
    }
  }

  @JvmField val isLoaded = MutableLiveData(false)


  /**
   * Never sets a value of its own. It exists for its side effect: while observed, it writes true
   * back onto each notification child that arrives for this box.
   */
  inner class BoxNotificationsLiveData internal constructor(
      private val hostId: String,
      private val userId: String) : LiveData<Any>() {
    private val listener = BoxNotificationsListener()
    // The reference is fixed from boxId when the object is built, so changing boxId later does not
    // move the listener.
    private var ref: h_2 = boxNotificationsRef.child(boxId.value!!)

    override fun onActive() {
      Timber.d("box notifications listener enabled")
      // Registers the child listener on the box notifications of this box
      ref.addChildEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("box notifications listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class BoxNotificationsListener : a_2 {
      /**
       * Firebase calls onChildAdded once for every existing child when the listener attaches, and
       * then for each new child. On attach, every pending notification is therefore marked.
       */
      override fun onChildAdded(dataSnapshot: b_2, s: String?) { //onChildAdded
        // Only the host's own session writes the marks. For other viewers the listener stays
        // attached but does nothing.
        if (userId == hostId) {
          val curBoxId = boxId.value!!
          val requestId = dataSnapshot.key!!
          Timber.d("Set request seen called. boxId: $curBoxId, requestId: $requestId")
          boxNotificationsRef.child(curBoxId).child(requestId).setValue(true)
        }
      }

      override fun onCancelled(error: c_2) {
      }

      override fun onChildChanged(snapshot: b_2, previousChildName: String?) {
      }

      override fun onChildRemoved(dataSnapshot: b_2) {
      }

      override fun onChildMoved(snapshot: b_2, previousChildName: String?) {
      }
    }
  }

  /**
   * Publishes null when the box, its host profile or the offset read is missing or fails.
   * Otherwise it publishes the Box with host fields, close state and whitelist state filled in,
   * and it mirrors the same object into the view model's box field.
   */
  inner class BoxLiveData internal constructor(private val context: Context, private val userId: String) : LiveData<Box?>() {
    private val listener = BoxListener()
    private var ref: h_2 = boxesRef.child(boxId.value!!)

    override fun onActive() {
      Timber.d("Box listener enabled")
      ref.addValueEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("Box listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class BoxListener : v_2 {
      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.value
        // A missing box node publishes null and stops the chain before any host lookup.
        if (data != null) {
          val box = dataSnapshot.getValue(Box::class.java)
          // The snapshot body does not carry its own key, so id is copied from boxId.
          box?.id = boxId.value
          // A box with no host value makes the non-null assertion throw. Every stored box must
          // have a host.
          usersRef.child(box?.host!!).addListenerForSingleValueEvent(object: v_2 {
            override fun onDataChange(dataSnapshot: b_2) { //onDataChange
              if (dataSnapshot.value != null) {
                val user = dataSnapshot.getValue(User::class.java)
                // hostUser is set as soon as the host profile arrives, before the offset read, so
                // it can update before box does.
                hostUser.value = user
                box?.host_name = user?.username
                box?.host_avatar = user?.avatar
                box?.host_theme = user?.theme

                serverTimeOffsetRef.addListenerForSingleValueEvent(object: v_2 {
                  override fun onCancelled(error: c_2) {
                    Timber.d("Offset listener was cancelled")
                    value = null
                  }

                  override fun onDataChange(snapshot: b_2) {
                    // A missing offset counts as 0. For example, a local clock of 1,000,000 ms
                    // with an offset of -2,500 gives a server time of 997,500.
                    val offset = snapshot.getValue(Long::class.java) ?: 0L
                    val currentTime = System.currentTimeMillis() + offset
                    // A box with no close_time is treated as closed. A box with a close time is
                    // open only while the server time is before it. For example, with a close time
                    // of 1,060,000 and a time of 1,000,000 it stays open, and its status is
                    // formatted from those two values.
                    if (box?.close_time != null) {
                      Timber.d("isboxclosed not null")
                      if (currentTime < box.closeTimeLong) {
                        Timber.d("isboxclosed should be false")
                        box.expiration_status = AppUtils.formatBoxCloseTime(context, currentTime, box.closeTimeLong)
                      } else {
                        box.closed = true
                        Timber.d("isboxclosed should be true")
                      }
                    } else {
                      box?.closed = true
                      Timber.d("isboxclosed null")
                    }

                    // Pin protected boxes of other hosts need the whitelist state of the user
                    if (box?.host != userId && box?.pin != null) {
                      // Reads only the current user's entry under this box's whitelist, not the
                      // whole list.
                      boxWhitelistRef.child(box.id!!).child(userId).addListenerForSingleValueEvent(object: v_2 {
                        override fun onCancelled(error: c_2) {
                          Timber.d("Unable to get box-whitelist of user. " + error.message)
                          // If the whitelist read fails, the box is still published, with
                          // whitelisted left as it was.
                          this@BoxViewModel.box.value = box
                          value = box
                        }

                        override fun onDataChange(whitelistSnapshot: b_2) {
                          // A missing whitelist entry counts as false, the same as an explicit
                          // false.
                          if (whitelistSnapshot.value != null) {
                            val whitelisted = whitelistSnapshot.getValue(Boolean::class.java)
                            box?.whitelisted = whitelisted
                          } else {
                            box?.whitelisted = false
                          }


                          this@BoxViewModel.box.value = box //note: To push data with host name
                          value = box
                        }

                      })
                    } else {
                      // The box's own host or boxes without a pin skip the whitelist read and
                      // publish at once.
                      this@BoxViewModel.box.value = box
                      value = box
                    }
                  }
                })
              } else {
                // A host id with no profile publishes null, so observers cannot tell this case
                // apart from a deleted box.
                value = null
              }
            }

            override fun onCancelled(databaseError: c_2) {
              Timber.d(databaseError.message, "Error getting host profile")
              value = null
            }
          })
        } else {
          value = null
        }
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.w(databaseError.toException(), "Can't listen to query $ref")
        value = null
      }
    }
  }

  /**
   * Publishes the number of children under this box's viewers node, which is 0 when the node is
   * empty. A cancelled listener keeps the last count.
   */
  inner class ViewerCountLiveData internal constructor() : LiveData<Int?>() {
    private val listener = ViewerCountListener()
    private var ref: h_2 = viewersRef.child(boxId.value!!)

    override fun onActive() {
      Timber.d("Viewers listener enabled")
      ref.addValueEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("Viewers listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class ViewerCountListener : v_2 {
      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
        value = dataSnapshot.childrenCount.toInt()
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.w(databaseError.toException(), "Can't listen to query $ref")
      }
    }
  }

  /**
   * Never sets a value of its own. It drives newRequestCount, initialRequestCount, newRequestId
   * and lastRequestId so the screen can tell which requests arrived after it opened.
   */
  inner class NewRequestsLiveData internal constructor() : LiveData<Any>() {
    private val listener = NewRequestsListener()
    private var ref: h_2 = requestListsRef.child(boxId.value!!)
    /**
     * Keeps the child listener from being added twice when activations overlap with a slow initial
     * read.
     */
    private var attached = false

    init {
      FirebaseAuth.getInstance()
    }

    override fun onActive() {
      Timber.d("New requests listener enabled")
      // Reset before the count read so that the replayed existing children count up from zero
      // again.
      newRequestCount.value = 0
      // Reads the initial count once before listening to single child changes
      ref.addListenerForSingleValueEvent(object: v_2 {
        override fun onCancelled(error: c_2) {
          // On failure the child listener is never attached, so no new-request updates arrive
          // until the next activation.
          newRequestCount.value = 0
          initialRequestCount.value = 0
        }

        override fun onDataChange(snapshot: b_2) {
          // Each activation takes the current count, as newRequestCount restarts at 0.
          initialRequestCount.value = snapshot.childrenCount.toInt()
          Timber.d("Initial request count: " + initialRequestCount.value)
          // The child listener is attached only after initialRequestCount has a value, so the
          // non-null assertion on it in the child handler holds. A read that returns after the
          // screen went away, or after another activation attached it, attaches nothing.
          if (hasActiveObservers() && !attached) {
            attached = true
            ref.addChildEventListener(listener)
          }
        }
      })
    }

    override fun onInactive() {
      // Reset on deactivation as well, so a stale count is not shown while the listener is
      // detached.
      newRequestCount.value = 0
      Timber.d("New requests listener disabled")
      ref.removeEventListener(listener)
      attached = false
    }

    private inner class NewRequestsListener : a_2 {
      override fun onChildRemoved(dataSnapshot: b_2) { //onChildRemoved
        val requestId = dataSnapshot.key!!
        // A removal lowers both counters together so the threshold stays aligned. For example,
        // with initial 5 and count 5, one removal makes them 4 and 4, and the next added child
        // gives 5 > 4, which is reported as new.
        newRequestCount.value = newRequestCount.value?.minus(1)
        // Holds the key of the removed request, not a user id.
        lastRequestId.value = requestId
        initialRequestCount.value = initialRequestCount.value?.minus(1)
      }

      /**
       * On attach, Firebase replays the existing children first. With an initial count of 5, the
       * replays raise the count to 5, which never exceeds it. A sixth child makes 6 > 5, so only
       * children added after opening are reported.
       */
      override fun onChildAdded(dataSnapshot: b_2, s: String?) { //onChildAdded
        newRequestCount.value = newRequestCount.value?.plus(1)
        if (newRequestCount.value!! > initialRequestCount.value!!) {
          // Entries under requestlists hold the requester's user id (see createRequest), so
          // newRequestId receives that user id, not the request key.
          val userId = dataSnapshot.getValue(String::class.java)!!
          newRequestId.value = userId
        }
      }

      override fun onCancelled(error: c_2) {
      }

      override fun onChildChanged(snapshot: b_2, previousChildName: String?) {
      }

      override fun onChildMoved(snapshot: b_2, previousChildName: String?) {
      }
    }
  }

  /**
   * Each time the server offset changes, it publishes the current server-adjusted time to both its
   * own value and expirationTime. It then looks up this user's latest request in the box.
   */
  inner class RequestIntervalLiveData internal constructor(private var userId: String) : LiveData<Long?>() {
    private val listener = RequestIntervalListener()
    private var ref: h_2 = serverTimeOffsetRef

    override fun onActive() {
      Timber.d("Request interval listener enabled")
      ref.addValueEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("Request interval listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class RequestIntervalListener : v_2 {
      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
        val offset = dataSnapshot.getValue(Long::class.java)!!
        val currentTime = System.currentTimeMillis() + offset
        value = currentTime
        expirationTime.value = currentTime

        // Looks up the latest request of the user in this box
        val query = requestListsRef.child(boxId.value!!).orderByValue()
        // The matching entry, or an empty result, is handed to the interval listener together with
        // this view model.
        query.startAt(userId).endAt(userId).limitToLast(1).addListenerForSingleValueEvent(LastRequestTimeListener(this@BoxViewModel))
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.w(databaseError.toException(), "Can't listen to query $ref")
        value = null
      }
    }
  }

  /**
   * Never sets a value of its own. It keeps blockedUsers in step with the keys stored under the
   * given user's blocked list.
   */
  inner class BlockedUserIdsLiveData internal constructor(userId: String) : LiveData<Any>() {
    private val listener = BlockedUserIdsListener()
    private var ref: h_2 = blockedListRef.child(userId)

    override fun onActive() {
      Timber.d("Blocked listener enabled")
      ref.addValueEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("Blocked listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class BlockedUserIdsListener : v_2 {
      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.value
        if (data != null) {
          val userIds = mutableListOf<String>()
          // Only the child keys are collected; the values stored under them are ignored.
          for (snapshot: b_2 in dataSnapshot.children) {
            val userId = snapshot.key!!
            userIds.add(userId)

          }
          blockedUsers.value = userIds
        } else {
          // An absent node and a cancelled listener both give an empty list, so flagIfBlocked then
          // marks no one.
          blockedUsers.value = arrayListOf()
        }
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.w(databaseError.toException(), "Can't listen to query $ref")
        blockedUsers.value = arrayListOf()
      }
    }
  }

  /**
   * Publishes true whenever the entry exists, whatever value it holds, and false when it is
   * absent. A cancelled listener keeps the last value.
   */
  inner class BlockedUserLiveData internal constructor(userId: String, blockedUserId: String) : LiveData<Boolean>() {
    private val listener = BlockedUserListener()
    private var ref: h_2 = blockedListRef.child(userId).child(blockedUserId)

    override fun onActive() {
      Timber.d("Blocked listener enabled")
      ref.addValueEventListener(listener)
    }

    override fun onInactive() {
      Timber.d("Blocked listener disabled")
      ref.removeEventListener(listener)
    }

    private inner class BlockedUserListener : v_2 {
      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.value
        value = data != null
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.w(databaseError.toException(), "Can't listen to query $ref")
      }
    }
  }

  /**
   * Sorts the caller's list in place, from high to low by ascending sort and then reverse, and
   * posts that same list object. For example, hot scores 2, 9 and 5 end up as 9, 5, 2.
   */
  fun sortAndPostHot(requests: ArrayList<Request>) {
    Timber.d("Populate hot list")
    requests.sortBy { it.hot_score }

    requests.reverse()
    hotRequests.value = requests
  }

  /**
   * Sorts by request_id from high to low. Push keys grow over time, so the newest request comes
   * first. The result goes to hotRequests, the same field the hot loader uses.
   */
  fun sortAndPostRequests(requests: ArrayList<Request>) {
    requests.sortBy { it.request_id }

    requests.reverse()
    hotRequests.value = requests
  }

  /**
   * After the high-to-low sort by request_id, it removes the element with the largest id before
   * posting to moreRequests.
   */
  fun appendMoreRequests(requests: ArrayList<Request>) {
    Timber.d("Populate more into list")
    requests.sortBy { it.request_id }

    requests.reverse()
    requests.removeAt(0)
    moreRequests.value = requests
  }

  /**
   * With toDelete, one root update writes the given pin and removes the box's whole whitelist at
   * the same time. Otherwise only the pin is written and the whitelist is kept. The two paths pass
   * different codes to the completion listener.
   */
  fun setBoxPin(pin: String?, toDelete: Boolean) {
    if (toDelete) {
      // Keys are paths from the database root. In updateChildren, a null value deletes that node.
      val pathUpdate = HashMap<String, Any?>().apply {
        this["boxes/" + boxId.value + "/pin"] = pin
        this["box-whitelist/" + boxId.value] = null
      }
      k_2.getInstance().reference.updateChildren(pathUpdate).addOnCompleteListener(BoxTaskCompleteListener(this,2)) //onComplete

    } else {
      boxesRef.child(boxId.value!!).child("pin").setValue(pin).addOnCompleteListener(BoxTaskCompleteListener(this,3)) //onComplete

    }
  }

  /**
   * An open box always gets a freshly created link. Otherwise a link is created only when the box
   * has no url child yet.
   */
  fun updateBoxLink(box: Box, isOpen: Boolean) {
    if (isOpen) {
      createDynamicLink(box)

    } else {
      boxesRef.child(box.id!!).child("url").addListenerForSingleValueEvent(object: v_2 {
        override fun onDataChange(snapshot: b_2) { //onDataChange
          if (!snapshot.exists()) {
            createDynamicLink(box)
          }
        }

        override fun onCancelled(error: c_2) { //onCancelled
          Timber.d("Unable to get box url")
        }
      })
    }
  }

  /**
   * Builds a long dynamic link that carries the box id, then requests its short form. The success
   * listener receives this view model and the box, and both result listeners run on the main
   * thread.
   */
  fun createDynamicLink(box: Box) {
    val dynamicLink = FirebaseDynamicLinks.getInstance().run {
      dynamicLink { //dynamicLink
        setLink(Uri.parse("https://app.example/?boxid=" + box.id))
        setDomainUriPrefix("https://app.example/links")
        androidParameters("com.callefen.android", AndroidParams)
        iosParameters("com.callefen.ios", IosParams)
        socialMetaTagParameters(SocialMetaTagParams(box))
      }
    }

    Timber.d("Long dynamic link: " + dynamicLink.uri)
    val shortLinkTask = FirebaseDynamicLinks.getInstance().run {
      shortLinkAsync { //shortLink
        setLongLink(dynamicLink.uri)

      }
    }
    shortLinkTask.addOnSuccessListener(TaskExecutors.MAIN_THREAD, BoxLinkSuccessListener(this, box))
    shortLinkTask.addOnFailureListener(TaskExecutors.MAIN_THREAD, LinkFailureListener.INSTANCE)
  }

  /**
   * Reads the server offset, builds the request stamped with server time, and writes it under
   * three paths in one root update. The callback is passed null if the offset read is cancelled;
   * otherwise the completion listener receives it.
   */
  fun createRequest(song: String, trackId: String?, anonymous: Boolean,
                    createdUserId: String, callback: (Request?) -> Unit) {
    Timber.d("Create request: $trackId, Anonymous: $anonymous, ID: $createdUserId")

    serverTimeOffsetRef.addListenerForSingleValueEvent(object: v_2 {
      override fun onDataChange(snapshot: b_2) { //onDataChange
        // As in BoxLiveData, a missing offset counts as 0.
        val offset = snapshot.getValue(Long::class.java) ?: 0L
        val currentTime = System.currentTimeMillis() + offset
        Timber.d("Current time after adding offset: $currentTime")
        // push() only generates a time-ordered key on the client. Nothing is written until
        // updateChildren below.
        val requestKey = requestsRef.push().key
        Timber.d("Request ID: $requestKey")
        val request = Request()
        request.song = song
        request.spotify_trackid = trackId
        request.anonymous = anonymous
        request.box_id = boxId.value
        request.user_id = createdUserId
        request.create_time = currentTime
        request.score = 0
        // A new request starts with no up or down votes, so its hot score depends only on its
        // creation time.
        request.hot_score = AppUtils.computeHotScore(0, 0, currentTime)
        val requestValues = request.toMap()

        // All three entries are written in one update, so a reader does not see a request in one
        // index but not another. The requestlists value is the user id, which the interval query
        // and NewRequestsLiveData rely on.
        val pathUpdate = HashMap<String, Any?>().apply {
          this["requests/$requestKey"] = requestValues
          this["requestlists/" + boxId.value + "/" + requestKey] = createdUserId
          // The score index stores the hot score with the key appended as text, so two requests
          // with the same score still get distinct values.
          this["scorelists/" + boxId.value + "/" + requestKey] = "" + request.hot_score + requestKey
        }

        val createRequestTask = k_2.getInstance().run { reference }.updateChildren(pathUpdate)
          createRequestTask.addOnCompleteListener(RequestCreateListener(request, this@BoxViewModel, requestKey, callback))
      }

      override fun onCancelled(error: c_2) {
        Timber.d("Offset listener was cancelled")
        callback(null)
      }

    })
  }

  /**
   * Clears the request body and its entries under requestlists, scorelists and boxnotifications in
   * one root update. Paths that do not exist are simply left absent.
   */
  fun deleteRequest(requestId: String) {
    val pathUpdate = HashMap<String, Any?>().apply {
      this["requests/$requestId"] = null
      this["requestlists/" + boxId.value + "/" + requestId] = null
      this["scorelists/" + boxId.value + "/" + requestId] = null
      this["boxnotifications/" + boxId.value + "/" + requestId] = null
    }

    val deleteRequestTask = k_2.getInstance().run { reference }.updateChildren(pathUpdate)
    deleteRequestTask.addOnCompleteListener(RequestResultCallback.deleteCallback)
  }

  /**
   * Writes the flag under boxesRef using the given id. The callback is wrapped with code 0 and
   * runs when the write completes.
   */
  fun setPlayedNotification(requestId: String, played: Boolean, callback: (Boolean) -> Unit) {
    boxesRef.child(requestId).child("played_notification").setValue(played).addOnCompleteListener(CallbackCompleteListener(callback, 0))
  }

  /**
   * Loads up to 30 entries from the score index and reads each request and its author in parallel.
   * The callbacks arrive in any order, so the list is sorted only when requests.size +
   * corruptedCount reaches totalCount. For example, with 30 ids, 2 missing requests and 1 blocked
   * author, the list posts when 27 + 3 = 30.
   */
  fun loadHotRequests(context: Context, userId: String) {
    Timber.d("Loading hot requests")
    val curBoxId = boxId.value!!
    val requests = arrayListOf<Request>()
    // Counts every id that will not be added: deleted requests and failed reads, which delete
    // nothing.
    var corruptedCount = 0

    // orderByValue with limitToLast(30) takes the 30 largest score-index values.
    scoreListsRef.child(curBoxId).orderByValue().limitToLast(30).addListenerForSingleValueEvent(object: v_2 {

      override fun onDataChange(requestListSnapshot: b_2) { //onDataChange
        if (requestListSnapshot.value != null) {
          // Fixed before any per-request read starts. Each id must end in exactly one add or one
          // increment, or the list is never posted.
          val totalCount = requestListSnapshot.childrenCount.toInt()
          Timber.d("Total hot requests loaded: %d", totalCount)

          for (kv in requestListSnapshot.children) {
            val requestId = kv.key!!

            requestsRef.child(requestId).addListenerForSingleValueEvent(object: v_2 {
              override fun onDataChange(requestSnapshot: b_2) {
                if (requestSnapshot.value != null) {
                  val request = requestSnapshot.getValue(Request::class.java)!!
                  request.request_id = requestId
                  val reqUserId = request.user_id

                  // contains(null) is false, so a request with no user id falls through to the
                  // next branch.
                  if (blockedUserIds.contains(reqUserId)) {
                    deleteRequest(requestId)
                    corruptedCount++

                    if (requests.size + corruptedCount == totalCount) {
                      sortAndPostHot(requests)
                    }

                  } else if (reqUserId == null) {
                    deleteRequest(requestId)
                    corruptedCount++

                    if (requests.size + corruptedCount == totalCount) {
                      sortAndPostHot(requests)
                    }

                  } else {
                    usersRef.child(reqUserId).addListenerForSingleValueEvent(object : v_2 {
                      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
                        val userData = dataSnapshot.value
                        when (userData) {
                          // A user id with no profile keeps the request but shows it as anonymous,
                          // with theme 99.
                          null -> {
                            Timber.d("No username with id %s", reqUserId)
                            request.username = context.getString(R.string.anonymous_label)
                            request.user_theme = 99
                            requests.add(request)

                            if (requests.size + corruptedCount == totalCount) {
                              sortAndPostHot(requests)
                            }
                          }

                          else -> {
                            val user = dataSnapshot.getValue(User::class.java)
                            val completeness = AppUtils.profileCompleteness(user)

                            // A profile that profileCompleteness rates 0 has its request deleted
                            // rather than shown.
                            if (completeness == 0) {
                              Timber.d("Found corrupted userID: $reqUserId")
                              deleteRequest(requestId)
                              corruptedCount++

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostHot(requests)
                              }

                            } else {
                              if (request.anonymous == true) {
                                request.username = context.getString(R.string.anonymous_label)
                                request.user_theme = 99
                              } else {
                                // A profile with no lc_username is labelled as a guest by its
                                // guest_name and marked madeByGuest.
                                if (user?.lc_username == null) { //Might be Guest
                                  request.username = context.getString(R.string.guest_label, user?.guest_name)
                                  request.madeByGuest = true
                                } else {
                                  request.username = user.lc_username
                                }

                                request.user_theme = user?.theme
                              }

                              // The upvote is checked first, so if both votes exist only
                              // user_upvoted is set.
                              if (requestSnapshot.child("upvotes").child(userId).exists()) {
                                request.user_upvoted = true

                              } else if (requestSnapshot.child("downvotes").child(userId).exists()) {
                                request.user_downvoted = true
                              }

                              flagIfBlocked(request)

                              requests.add(request)

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostHot(requests)
                              }
                            }
                          }
                        }
                      }

                      override fun onCancelled(databaseError: c_2) { //onCancelled
                        Timber.d("Error loading username with id: %s, %s", reqUserId, databaseError)
                        // A failed author read only counts the id as dropped; the request itself
                        // is kept in the database.
                        corruptedCount++
                        if (requests.size + corruptedCount == totalCount) {
                          sortAndPostHot(requests)
                        }
                      }
                    })
                  }

                } else { //If request no longer exists
                  Timber.d("No request of with %s found", requestId)
                  deleteRequest(requestId)
                  corruptedCount++

                  if (requests.size + corruptedCount == totalCount) {
                    sortAndPostHot(requests)
                  }
                }
              }

              override fun onCancelled(databaseError: c_2) { //onCancelled
                Timber.d("Error loading request id: %s, %s", requestId, databaseError)
                corruptedCount++
                if (requests.size + corruptedCount == totalCount) {
                  sortAndPostHot(requests)
                }
              }
            })
          }
        } else {
          // An empty index still posts the empty list, so observers stop waiting for a first
          // result.
          Timber.d("No requests on initial load")
          hotRequests.value = requests
        }
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        Timber.d("Error loading request list of box id: %s, %s", boxId.value, databaseError)
        hotRequests.value = requests
      }
    })
  }

  /**
   * Follows the same pipeline as loadHotRequests, but takes the 20 most recent ids from
   * requestlists and posts through sortAndPostRequests.
   */
  fun loadNewRequests(context: Context, userId: String) {
    Timber.d("Block: Loading new requests")
    val requests = arrayListOf<Request>()
    val curBoxId = boxId.value!!
    var corruptedCount = 0

    // orderByKey with limitToLast(20) selects the 20 largest push keys, which are the newest
    // requests.
    requestListsRef.child(curBoxId).orderByKey().limitToLast(20).addListenerForSingleValueEvent(object: v_2 {

      override fun onDataChange(requestListSnapshot: b_2) { //onDataChange
        if (requestListSnapshot.value != null) {
          val totalCount = requestListSnapshot.childrenCount.toInt()

          for (kv in requestListSnapshot.children) {
            val requestId = kv.key!!

            requestsRef.child(requestId).addListenerForSingleValueEvent(object: v_2 {
              override fun onDataChange(requestSnapshot: b_2) {
                if (requestSnapshot.value != null) {
                  val request = requestSnapshot.getValue(Request::class.java)!!
                  request.request_id = requestId

                  val reqUserId = request.user_id

                  // Authors in blockedUserIds have their requests deleted here as well, and these
                  // count toward the total without being added.
                  if (blockedUserIds.contains(reqUserId)) {
                    deleteRequest(requestId)
                    corruptedCount++

                    if (requests.size + corruptedCount == totalCount) {
                      sortAndPostRequests(requests)
                    }

                  } else if (reqUserId == null) {
                    deleteRequest(requestId)
                    corruptedCount++

                    if (requests.size + corruptedCount == totalCount) {
                      sortAndPostRequests(requests)
                    }

                  } else {
                    usersRef.child(reqUserId).addListenerForSingleValueEvent(object : v_2 {
                      override fun onDataChange(dataSnapshot: b_2) { //onDataChange
                        val userData = dataSnapshot.value

                        when (userData) {
                          // As in the hot loader, a missing profile is shown as anonymous with
                          // theme 99 and the request is kept.
                          null -> {
                            Timber.d("No username with id %s", reqUserId)
                            request.username = context.getString(R.string.anonymous_label)
                            request.user_theme = 99
                            requests.add(request)

                            if (requests.size + corruptedCount == totalCount) {
                              sortAndPostRequests(requests)
                            }
                          }

                          else -> {
                            val user = dataSnapshot.getValue(User::class.java)
                            val completeness = AppUtils.profileCompleteness(user)

                            // A completeness of 0 deletes the request and counts it, the same as
                            // in loadHotRequests.
                            if (completeness == 0) {
                              Timber.d("Found corrupted userID: $reqUserId")
                              deleteRequest(requestId)
                              corruptedCount++
                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostRequests(requests)
                              }

                            } else {
                              if (request.anonymous == true) {
                                request.username = context.getString(R.string.anonymous_label)
                                request.user_theme = 99
                              } else {
                                if (user?.lc_username == null) { //Might be Guest
                                  request.username = context.getString(R.string.guest_label, user?.guest_name)
                                  request.madeByGuest = true
                                } else {
                                  request.username = user.lc_username
                                }

                                request.user_theme = user?.theme
                              }

                              // Marks this viewer's vote on the request; upvotes take precedence
                              // when both entries exist.
                              if (requestSnapshot.child("upvotes").child(userId).exists()) {
                                request.user_upvoted = true

                              } else if (requestSnapshot.child("downvotes").child(userId).exists()) {
                                request.user_downvoted = true
                              }

                              flagIfBlocked(request)

                              requests.add(request)

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostRequests(requests)
                              }
                            }
                          }
                        }
                      }

                      // A cancelled author read counts the id as dropped without deleting the
                      // request.
                      override fun onCancelled(databaseError: c_2) { //onCancelled
                        Timber.d("Error loading username with id: %s, %s", reqUserId, databaseError)
                        corruptedCount++
                        if (requests.size + corruptedCount == totalCount) {
                          sortAndPostRequests(requests)
                        }
                      }
                    })
                  }

                } else { //If request no longer exists
                  // An id listed in requestlists whose request body is gone is cleaned up from all
                  // four paths.
                  Timber.d("No request of with %s found", requestId)
                  deleteRequest(requestId)
                  corruptedCount++

                  if (requests.size + corruptedCount == totalCount) {
                    sortAndPostRequests(requests)
                  }
                }
              }

              override fun onCancelled(databaseError: c_2) { //onCancelled
                Timber.d("Error loading request id: %s, %s", requestId, databaseError)
                corruptedCount++
                if (requests.size + corruptedCount == totalCount) {
                  sortAndPostRequests(requests)
                }
              }
            })
          }

        } else {
          // An empty list posts to hotRequests, the same field that sortAndPostRequests fills.
          hotRequests.value = requests
        }
      }

      override fun onCancelled(databaseError: c_2) { //onCancelled
        // On a cancelled list read, the empty list is posted so the screen does not wait forever.
        hotRequests.value = requests
        Timber.d("Error loading request list of box id: %s, %s", boxId.value, databaseError)
      }
    })
  }

}
