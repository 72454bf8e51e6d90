package com.callefen.android.box

import android.content.Context
import android.net.Uri
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.callefen.android.box.RequestCreateListener
import com.google.firebase.auth.FirebaseAuth
import com.callefen.android.R
import com.callefen.android.models.Box
import com.callefen.android.models.Request
import com.callefen.android.models.User
import gd.a_2
import gd.b_2
import gd.c_2
import gd.h_2
import gd.k_2
import gd.v_2
import java.util.ArrayList
import java.util.HashMap
import listeners.BoxTaskCompleteListener
import listeners.CallbackCompleteListener
import listeners.LastRequestTimeListener
import listeners.LinkFailureListener
import listeners.RequestDeleteListener
import oa.s2_2
import app.backend.AppUtils
import app.backend.AppUtils.blockedListRef
import app.backend.AppUtils.boxNotificationsRef
import app.backend.AppUtils.boxWhitelistRef
import app.backend.AppUtils.boxesRef
import app.backend.AppUtils.hotRequestsRef
import app.backend.AppUtils.newRequestsRef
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
  val boxId = MutableLiveData<String>()
  val blockedUserIds = arrayListOf<String>()
  val hostUser = MutableLiveData<User>()
  val box = MutableLiveData<Box>()
  val isBoxOpen = MutableLiveData<Boolean>()
  val expirationTime = MutableLiveData<Long>()
  val pin = MutableLiveData<String>()

  val isNotified = MutableLiveData<Boolean>()
  val serverOffset = MutableLiveData(0L)
  val sortType = MutableLiveData(SortType.NEW)

  val hotRequests = MutableLiveData<ArrayList<Request>>()
  val moreRequests = MutableLiveData<ArrayList<Request>>()
  val lastRequestId = MutableLiveData<String>()

  val newRequestId = MutableLiveData<String>()
  var newRequestCount = MutableLiveData(0)
  var initialRequestCount = MutableLiveData<Int>()

  val blockedUsers = MutableLiveData<List<String>>()

  val isLoaded = MutableLiveData(false)


  inner class BoxNotificationsLiveData internal constructor(
      private val hostId: String,
      private val userId: String) : LiveData<Any>() {
    private val listener = BoxNotificationsListener()
    // boxId must hold a value when this is constructed. The path is fixed at that point and does
    // not follow later changes of boxId.
    private var ref: h_2 = boxNotificationsRef.u(boxId.value!!)

    override fun onActive() {
      jh.a_2.a.a("box notifications listener enabled")
      // Registers the child listener on the box notifications of this box
      ref.a(ld.a_2(ref.a, listener, ref.g()))
    }

    override fun onInactive() {
      jh.a_2.a.a("box notifications listener disabled")
      ref.m(ld.a_2(ref.a, listener, ref.g()))
    }

    private inner class BoxNotificationsListener : a_2 {
      override fun e(dataSnapshot: b_2, s: String?) { //onChildAdded
        // Only the host's own view writes to the notification entries. Other viewers receive the
        // events and change nothing.
        if (userId == hostId) {
          val curBoxId = boxId.value!!
          val requestId = dataSnapshot.e()!!
          jh.a_2.a.a("Set request seen called. boxId: $curBoxId, requestId: $requestId")
          boxNotificationsRef.u(curBoxId).u(requestId).y(true)
        }
      }

      override fun a(error: c_2) {
      }

      override fun b(snapshot: b_2, previousChildName: String?) {
      }

      override fun c(dataSnapshot: b_2) {
      }

      override fun d(snapshot: b_2, previousChildName: String?) {
      }
    }
  }

  inner class BoxLiveData internal constructor(private val context: Context, private val userId: String) : LiveData<Box?>() {
    private val listener = BoxListener()
    /**
     * Same rule as above: boxId is read once, at construction.
     */
    private var ref: h_2 = boxesRef.u(boxId.value!!)

    override fun onActive() {
      jh.a_2.a.a("Box listener enabled")
      ref.c(listener)
    }

    override fun onInactive() {
      jh.a_2.a.a("Box listener disabled")
      ref.l(listener)
    }

    private inner class BoxListener : v_2 {
      /**
       * The box is posted only at the end of a chain of reads: box, host profile, server offset
       * and, for pin boxes of other hosts, the user's whitelist entry. A missing box, a missing
       * host profile or a failed host read posts null.
       */
      override fun b(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.f()
        if (data != null) {
          val box = pd.a_2.b(dataSnapshot.a.t.value, Box::class.java)
          box?.id = boxId.value
          usersRef.u(box?.host!!).b(object: v_2 {
            override fun b(dataSnapshot: b_2) { //onDataChange
              if (dataSnapshot.f() != null) {
                val user = pd.a_2.b(dataSnapshot.a.t.value, User::class.java)
                hostUser.value = user
                box?.host_name = user?.username
                box?.host_avatar = user?.avatar
                box?.host_theme = user?.theme

                serverTimeOffsetRef.b(object: v_2 {
                  override fun a(error: c_2) {
                    jh.a_2.a.a("Offset listener was cancelled")
                    value = null
                  }

                  override fun b(snapshot: b_2) {
                    val offset = snapshot.g(Long::class.java) ?: 0L
                    // This is server-adjusted time, and a missing offset counts as 0 ms. With a
                    // close time 60000 ms above currentTime the box stays open and gets an
                    // expiration status. At or past the close time, or with no close time, it is
                    // marked closed.
                    val currentTime = System.currentTimeMillis() + offset
                    if (box?.close_time != null) {
                      jh.a_2.a.a("isboxclosed not null")
                      if (currentTime < box.getCloseTimeLong()) {
                        jh.a_2.a.a("isboxclosed should be false")
                        box.expiration_status = AppUtils.expirationStatus(context, currentTime, box.getCloseTimeLong())
                      } else {
                        box.closed = true
                        jh.a_2.a.a("isboxclosed should be true")
                      }
                    } else {
                      box?.closed = true
                      jh.a_2.a.a("isboxclosed null")
                    }

                    // Pin protected boxes of other hosts need the whitelist state of the user
                    if (box?.host != userId && box?.pin != null) {
                      boxWhitelistRef.u(box.id!!).u(userId).b(object: v_2 {
                        override fun a(error: c_2) {
                          jh.a_2.a.a("Unable to get box-whitelist of user. " + error.b)
                          // A failed whitelist read still posts the box, with whitelisted left as
                          // parsed from the box data.
                          this@BoxViewModel.box.value = box
                          value = box
                        }

                        override fun b(whitelistSnapshot: b_2) {
                          if (whitelistSnapshot.f() != null) {
                            val whitelisted = whitelistSnapshot.g(Boolean::class.java)
                            box?.whitelisted = whitelisted
                          } else {
                            // No whitelist entry means the user is not whitelisted.
                            box?.whitelisted = false
                          }


                          this@BoxViewModel.box.value = box //note: To push data with host name
                          value = box
                        }

                      })
                    } else {
                      this@BoxViewModel.box.value = box
                      value = box
                    }
                  }
                })
              } else {
                value = null
              }
            }

            override fun a(databaseError: c_2) {
              jh.a_2.a.a(databaseError.b, "Error getting host profile")
              value = null
            }
          })
        } else {
          value = null
        }
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.e(databaseError.c(), "Can't listen to query $ref")
        value = null
      }
    }
  }

  inner class ViewerCountLiveData internal constructor() : LiveData<Int?>() {
    private val listener = ViewerCountListener()
    private var ref: h_2 = viewersRef.u(boxId.value!!)

    override fun onActive() {
      jh.a_2.a.a("Viewers listener enabled")
      ref.c(listener)
    }

    override fun onInactive() {
      jh.a_2.a.a("Viewers listener disabled")
      ref.l(listener)
    }

    private inner class ViewerCountListener : v_2 {
      override fun b(dataSnapshot: b_2) { //onDataChange
        value = dataSnapshot.d().toInt()
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.e(databaseError.c(), "Can't listen to query $ref")
      }
    }
  }

  inner class NewRequestsLiveData internal constructor() : LiveData<Any>() {
    private val listener = NewRequestsListener()
    private var ref: h_2 = newRequestsRef.u(boxId.value!!)

    init {
      FirebaseAuth.getInstance()
    }

    override fun onActive() {
      jh.a_2.a.a("New requests listener enabled")
      // The counter restarts on every activation, so entries already present are counted again
      // from 0.
      newRequestCount.value = 0
      // Reads the initial count once before listening to single child changes
      ref.b(object: v_2 {
        override fun a(error: c_2) {
          // After a failed initial read both counters are 0 and the child listener is never
          // attached.
          newRequestCount.value = 0
          initialRequestCount.value = 0
        }

        override fun b(snapshot: b_2) {
          // Set once per view model. A later activation keeps the first count while
          // newRequestCount restarts at 0.
          if (initialRequestCount.value == null) {
            initialRequestCount.value = snapshot.d().toInt()
          }
          jh.a_2.a.a("Initial request count: " + initialRequestCount.value)
          // The child listener is attached only after initialRequestCount has a value, so the
          // non-null assertion on it in the child handler holds.
          ref.a(ld.a_2(ref.a, listener, ref.g()))
        }
      })
    }

    override fun onInactive() {
      newRequestCount.value = 0
      jh.a_2.a.a("New requests listener disabled")
      ref.m(ld.a_2(ref.a, listener, ref.g()))
    }

    private inner class NewRequestsListener : a_2 {
      override fun c(dataSnapshot: b_2) { //onChildRemoved
        val requestId = dataSnapshot.e()!!
        // Removals lower both counters, so the threshold follows them. At 5 of 5, one removal
        // leaves 4 of 4.
        newRequestCount.value = newRequestCount.value?.minus(1)
        lastRequestId.value = requestId
        initialRequestCount.value = initialRequestCount.value?.minus(1)
      }

      override fun e(dataSnapshot: b_2, s: String?) { //onChildAdded
        newRequestCount.value = newRequestCount.value?.plus(1)
        // The counter also rises for entries that existed before listening, so only counts above
        // initialRequestCount mark a new arrival. With an initial count of 4, the first four
        // additions only bring the counter to 4, and the fifth posts its value as newRequestId.
        if (newRequestCount.value!! > initialRequestCount.value!!) {
          val userId = pd.a_2.b(dataSnapshot.a.t.value, String::class.java)!!
          newRequestId.value = userId
        }
      }

      override fun a(error: c_2) {
      }

      override fun b(snapshot: b_2, previousChildName: String?) {
      }

      override fun d(snapshot: b_2, previousChildName: String?) {
      }
    }
  }

  inner class RequestIntervalLiveData internal constructor(private var userId: String) : LiveData<Long?>() {
    private val listener = RequestIntervalListener()
    private var ref: h_2 = serverTimeOffsetRef

    override fun onActive() {
      jh.a_2.a.a("Request interval listener enabled")
      ref.c(listener)
    }

    override fun onInactive() {
      jh.a_2.a.a("Request interval listener disabled")
      ref.l(listener)
    }

    private inner class RequestIntervalListener : v_2 {
      override fun b(dataSnapshot: b_2) { //onDataChange
        // The offset must be present here. Unlike the other offset reads, this one has no fallback
        // to 0.
        val offset = dataSnapshot.g(Long::class.java)!!
        val currentTime = System.currentTimeMillis() + offset
        value = currentTime
        expirationTime.value = currentTime

        // Looks up the latest request of the user in this box
        val query = newRequestsRef.u(boxId.value!!).k()
        query.q()
        query.o(userId).d(userId).h(1).b(LastRequestTimeListener(this@BoxViewModel))
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.e(databaseError.c(), "Can't listen to query $ref")
        value = null
      }
    }
  }

  inner class BlockedUserIdsLiveData internal constructor(userId: String) : LiveData<Any>() {
    private val listener = BlockedUserIdsListener()
    private var ref: h_2 = blockedListRef.u(userId)

    override fun onActive() {
      jh.a_2.a.a("Blocked listener enabled")
      ref.c(listener)
    }

    override fun onInactive() {
      jh.a_2.a.a("Blocked listener disabled")
      ref.l(listener)
    }

    private inner class BlockedUserIdsListener : v_2 {
      override fun b(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.f()
        if (data != null) {
          val userIds = mutableListOf<String>()
          for (snapshot: b_2 in dataSnapshot.c()) {
            val userId = snapshot.e()!!
            userIds.add(userId)

          }
          blockedUsers.value = userIds
        } else {
          // A missing list and a cancelled listener both post an empty list rather than leaving
          // the previous one in place.
          blockedUsers.value = arrayListOf()
        }
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.e(databaseError.c(), "Can't listen to query $ref")
        blockedUsers.value = arrayListOf()
      }
    }
  }

  inner class BlockedUserLiveData internal constructor(userId: String, blockedUserId: String) : LiveData<Boolean>() {
    private val listener = BlockedUserListener()
    private var ref: h_2 = blockedListRef.u(userId).u(blockedUserId)

    override fun onActive() {
      jh.a_2.a.a("Blocked listener enabled")
      ref.c(listener)
    }

    override fun onInactive() {
      jh.a_2.a.a("Blocked listener disabled")
      ref.l(listener)
    }

    private inner class BlockedUserListener : v_2 {
      override fun b(dataSnapshot: b_2) { //onDataChange
        val data = dataSnapshot.f()
        // True whenever the entry exists, whatever value it holds.
        value = data != null
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.e(databaseError.c(), "Can't listen to query $ref")
      }
    }
  }

  fun sortAndPostHot(requests: ArrayList<Request>) {
    jh.a_2.a.a("Populate hot list")
    // Sorting ascending and then reversing gives descending order, applied in place to the
    // caller's list. Hot scores 3, 9, 1 come out as 9, 3, 1. Equal scores end up in the reverse of
    // their input order.
    requests.sortBy { it.hot_score }

    requests.reverse()
    hotRequests.value = requests
  }

  fun sortAndPostRequests(requests: ArrayList<Request>) {
    // Descending by request_id, in place. This posts to hotRequests, the same LiveData that
    // sortAndPostHot uses, so observers see whichever list was posted last.
    requests.sortBy { it.request_id }

    requests.reverse()
    hotRequests.value = requests
  }

  fun appendMoreRequests(requests: ArrayList<Request>) {
    jh.a_2.a.a("Populate more into list")
    requests.sortBy { it.request_id }

    requests.reverse()
    // After the descending sort this drops the entry with the highest request_id. The list must
    // not be empty, or removeAt throws.
    requests.removeAt(0)
    moreRequests.value = requests
  }

  fun setBoxPin(pin: String, toDelete: Boolean) {
    if (toDelete) {
      // The pin and the whitelist removal go in one update map, so a toDelete call writes the
      // given pin and clears every whitelist entry of the box.
      val pathUpdate = HashMap<String, Any?>().apply {
        this["boxes/" + boxId.value + "/pin"] = pin
        this["box-whitelist/" + boxId.value] = null
      }
      // The second argument to BoxTaskCompleteListener tells the two pin cases apart.
      k_2.b().c().z(pathUpdate).c(BoxTaskCompleteListener(this,2)) //onComplete

    } else {
      boxesRef.u(boxId.value!!).u("pin").y(pin).c(BoxTaskCompleteListener(this,3)) //onComplete

    }
  }

  fun updateBoxLink(box: Box, isOpen: Boolean) {
    if (isOpen) {
      createDynamicLink(box)

    } else {
      boxesRef.u(box.id!!).u("url").b(object: v_2 {
        override fun b(snapshot: b_2) { //onDataChange
          if (!snapshot.b()) {
            createDynamicLink(box)
          }
        }

        override fun a(error: c_2) { //onCancelled
          jh.a_2.a.a("Unable to get box url")
        }
      })
    }
  }

  fun createDynamicLink(box: Box) {
    val dynamicLink = wd.e_2.c().run {
      s2_2.h(this) { //dynamicLink
        b(Uri.parse("https://app.example/?boxid=" + box.id))
        a("https://app.example/links")
        s2_2.a(this, "com.callefen.android", AndroidParams.INSTANCE)
        s2_2.l(this, "com.callefen.ios", IosParams.INSTANCE)
        s2_2.r(this, SocialMetaTagParams(box))
      }
    }

    jh.a_2.a.a("Long dynamic link: " + dynamicLink.a())
    val shortLinkTask = wd.e_2.c().run {
      s2_2.q(this) { //shortLink
        c(dynamicLink.a())

      }
    }
    shortLinkTask.h(sa.k_2.a, BoxLinkSuccessListener(this, box))
    shortLinkTask.e(sa.k_2.a, LinkFailureListener.INSTANCE)
  }

  fun createRequest(song: String, trackId: String, anonymous: Boolean,
                    createdUserId: String, callback: (Request?) -> Unit) {
    jh.a_2.a.a("Create request: $trackId, Anonymous: $anonymous, ID: $createdUserId")

    serverTimeOffsetRef.b(object: v_2 {
      override fun b(snapshot: b_2) { //onDataChange
        val offset = snapshot.g(Long::class.java) ?: 0L
        // Same time base as the box expiration check: the device clock plus the server offset, or
        // plus 0 when the offset is missing.
        val currentTime = System.currentTimeMillis() + offset
        jh.a_2.a.a("Current time after adding offset: $currentTime")
        val requestKey = requestsRef.w().v()
        jh.a_2.a.a("Request ID: $requestKey")
        val request = Request()
        request.song = song
        request.spotify_trackid = trackId
        request.anonymous = anonymous
        request.box_id = boxId.value
        request.user_id = createdUserId
        request.create_time = currentTime
        request.score = 0
        // A new request starts with score 0, and its hot score is computed from 0, 0 and the
        // creation time.
        request.hot_score = AppUtils.computeHotScore(0, 0, currentTime)
        val requestValues = request.toMap()

        // All three paths share requestKey. deleteRequest clears the same three plus the
        // notification entry.
        val pathUpdate = HashMap<String, Any?>().apply {
          this["requests/$requestKey"] = requestValues
          this["requestlists/" + boxId.value + "/" + requestKey] = createdUserId
          // The stored text is the hot score followed by the key, so two requests with the same
          // score still get different values.
          this["scorelists/" + boxId.value + "/" + requestKey] = "" + request.hot_score + requestKey
        }

        val createRequestTask = k_2.b().run { c() }.z(pathUpdate)
          createRequestTask.c(RequestCreateListener(request, this@BoxViewModel, requestKey, callback))
      }

      override fun a(error: c_2) {
        jh.a_2.a.a("Offset listener was cancelled")
        // If the offset read is cancelled, the caller gets null and nothing is written.
        callback(null)
      }

    })
  }

  /**
   * Every path is set to null in one update map, so the request disappears from all four locations
   * in a single call.
   */
  fun deleteRequest(requestId: String) {
    val pathUpdate = HashMap<String, Any?>().apply {
      this["requests/$requestId"] = null
      this["requestlists/" + boxId.value + "/" + requestId] = null
      this["scorelists/" + boxId.value + "/" + requestId] = null
      this["boxnotifications/" + boxId.value + "/" + requestId] = null
    }

    val deleteRequestTask = k_2.b().run { c() }.z(pathUpdate)
    deleteRequestTask.c(RequestDeleteListener.INSTANCE)
  }

  fun setPlayedNotification(requestId: String, played: Boolean, callback: (Boolean) -> Unit) {
    boxesRef.u(requestId).u("played_notification").y(played).c(CallbackCompleteListener(callback, 0))
  }

  fun loadHotRequests(context: Context, userId: String) {
    jh.a_2.a.a("Loading hot requests")
    val curBoxId = boxId.value!!
    val requests = arrayListOf<Request>()
    var corruptedCount = 0

    hotRequestsRef.u(curBoxId).k().h(30).b(object: v_2 {

      override fun b(requestListSnapshot: b_2) { //onDataChange
        if (requestListSnapshot.f() != null) {
          // totalCount is fixed before the per-request reads start. Those reads return in any
          // order, so no single callback can be assumed to be the last.
          val totalCount = requestListSnapshot.d().toInt()
          jh.a_2.a.a("Total hot requests loaded: %d", totalCount)

          for (kv in requestListSnapshot.c()) {
            val requestId = kv.e()!!

            requestsRef.u(requestId).b(object: v_2 {
              override fun b(requestSnapshot: b_2) {
                if (requestSnapshot.f() != null) {
                  val request = pd.a_2.b(requestSnapshot.a.t.value, Request::class.java)!!
                  request.request_id = requestId
                  val reqUserId = request.user_id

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
                    usersRef.u(reqUserId).b(object : v_2 {
                      override fun b(dataSnapshot: b_2) { //onDataChange
                        val userData = dataSnapshot.f()
                        when (userData) {
                          // A missing profile keeps the request and shows it under the anonymous
                          // label. A profile with completeness 0 deletes the request instead.
                          null -> {
                            jh.a_2.a.a("No username with id %s", reqUserId)
                            request.username = context.getString(R.string.anonymous_label)
                            request.user_theme = 99
                            requests.add(request)

                            if (requests.size + corruptedCount == totalCount) {
                              sortAndPostHot(requests)
                            }
                          }

                          else -> {
                            val user = pd.a_2.b(dataSnapshot.a.t.value, User::class.java)
                            val completeness = AppUtils.profileCompleteness(user)

                            if (completeness == 0) {
                              jh.a_2.a.a("Found corrupted userID: $reqUserId")
                              deleteRequest(requestId)
                              corruptedCount++

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostRequests(requests)
                              }

                            } else {
                              // Anonymous requests hide the creator even when the profile is
                              // complete. Otherwise a null lc_username falls back to the guest
                              // label built from guest_name.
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

                              // The upvote entry is checked first, so a user listed under both
                              // only gets user_upvoted.
                              if (requestSnapshot.a("upvotes").a(userId).b()) {
                                request.user_upvoted = true

                              } else if (requestSnapshot.a("downvotes").a(userId).b()) {
                                request.user_downvoted = true
                              }

                              requests.add(request)

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostHot(requests)
                              }
                            }
                          }
                        }
                      }

                      override fun a(databaseError: c_2) { //onCancelled
                        jh.a_2.a.a("Error loading username with id: %s, %s", reqUserId, databaseError)
                      }
                    })
                  }

                } else { //If request no longer exists
                  jh.a_2.a.a("No request of with %s found", requestId)
                  deleteRequest(requestId)
                  corruptedCount++

                  if (requests.size + corruptedCount == totalCount) {
                    sortAndPostHot(requests)
                  }
                }
              }

              override fun a(databaseError: c_2) { //onCancelled
                jh.a_2.a.a("Error loading request id: %s, %s", requestId, databaseError)
              }
            })
          }
        } else {
          // An empty list is posted at once, because no per-request callback would ever reach the
          // total.
          jh.a_2.a.a("No requests on initial load")
          hotRequests.value = requests
        }
      }

      override fun a(databaseError: c_2) { //onCancelled
        jh.a_2.a.a("Error loading request list of box id: %s, %s", boxId.value, databaseError)
        // After a cancelled list read the empty list is still posted, so observers get a value.
        hotRequests.value = requests
      }
    })
  }

  fun loadNewRequests(context: Context, userId: String) {
    jh.a_2.a.a("Block: Loading new requests")
    val requests = arrayListOf<Request>()
    val curBoxId = boxId.value!!
    var corruptedCount = 0

    newRequestsRef.u(curBoxId).j().h(20).b(object: v_2 {

      override fun b(requestListSnapshot: b_2) { //onDataChange
        if (requestListSnapshot.f() != null) {
          val totalCount = requestListSnapshot.d().toInt()

          for (kv in requestListSnapshot.c()) {
            val requestId = kv.e()!!

            requestsRef.u(requestId).b(object: v_2 {
              override fun b(requestSnapshot: b_2) {
                if (requestSnapshot.f() != null) {
                  val request = pd.a_2.b(requestSnapshot.a.t.value, Request::class.java)!!
                  request.request_id = requestId

                  val reqUserId = request.user_id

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
                    usersRef.u(reqUserId).b(object : v_2 {
                      override fun b(dataSnapshot: b_2) { //onDataChange
                        val userData = dataSnapshot.f()

                        when (userData) {
                          null -> {
                            jh.a_2.a.a("No username with id %s", reqUserId)
                            request.username = context.getString(R.string.anonymous_label)
                            request.user_theme = 99
                            requests.add(request)

                            if (requests.size + corruptedCount == totalCount) {
                              sortAndPostRequests(requests)
                            }
                          }

                          else -> {
                            val user = pd.a_2.b(dataSnapshot.a.t.value, User::class.java)
                            val completeness = AppUtils.profileCompleteness(user)

                            if (completeness == 0) {
                              jh.a_2.a.a("Found corrupted userID: $reqUserId")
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

                              if (requestSnapshot.a("upvotes").a(userId).b()) {
                                request.user_upvoted = true

                              } else if (requestSnapshot.a("downvotes").a(userId).b()) {
                                request.user_downvoted = true
                              }

                              // Two block lists apply here. Ids in blockedUserIds are deleted
                              // above, while ids in blockedUsers only flag the request and keep it
                              // in the list.
                              if (blockedUsers.value != null) {
                                val blockedList = blockedUsers.value!!
                                if (blockedList.contains(request.user_id)) {
                                  jh.a_2.a.a("Block: Found a request of a blocked user")
                                  request.userBlocked = true
                                }
                              }

                              requests.add(request)

                              if (requests.size + corruptedCount == totalCount) {
                                sortAndPostRequests(requests)
                              }
                            }
                          }
                        }
                      }

                      override fun a(databaseError: c_2) { //onCancelled
                        jh.a_2.a.a("Error loading username with id: %s, %s", reqUserId, databaseError)
                      }
                    })
                  }

                } else { //If request no longer exists
                  jh.a_2.a.a("No request of with %s found", requestId)
                  deleteRequest(requestId)
                  corruptedCount++

                  if (requests.size + corruptedCount == totalCount) {
                    sortAndPostRequests(requests)
                  }
                }
              }

              override fun a(databaseError: c_2) { //onCancelled
                jh.a_2.a.a("Error loading request id: %s, %s", requestId, databaseError)
              }
            })
          }

        } else {
          hotRequests.value = requests
        }
      }

      override fun a(databaseError: c_2) { //onCancelled
        hotRequests.value = requests
        jh.a_2.a.a("Error loading request list of box id: %s, %s", boxId.value, databaseError)
      }
    })
  }

}
