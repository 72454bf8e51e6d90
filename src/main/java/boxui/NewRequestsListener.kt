/*
 * Each request key starts two nested single reads, first the request and then its author. Every
 * path ends in one call to postWhenDone: the request is added, skipped or counted as failed. The
 * requests list and the skipped counter come from the caller and are shared with it, so they must
 * be empty and zero when the read starts. Otherwise the sum checked in postWhenDone reaches total
 * too early or never.
 */
package boxui

import android.content.Context
import app.backend.AppUtils
import com.callefen.android.R
import com.callefen.android.box.BoxViewModel
import com.callefen.android.models.Request
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import kotlin.jvm.internal.Ref
import timber.log.Timber

/**
 * Reads one older page of a box's request list (keys of requestlists/<boxId>) the way
 * BoxViewModel.loadNewRequests reads the first page: labels, theme, vote and blocked flags.
 * Requests that are gone, have an empty profile, or come from a user in blockedUserIds are
 * deleted and counted in [skipped]; one whose author has no profile shows as anonymous. When
 * every entry is read or its read has failed, the page goes to appendMoreRequests.
 */
class NewRequestsListener(
    private val viewModel: BoxViewModel,
    private val requests: ArrayList<Request>,
    private val skipped: Ref.IntRef,
    private val context: Context,
    private val userId: String
) : ValueEventListener {
    /**
     * total is the number of keys in this page. failed counts cancelled reads, whose requests are
     * neither added nor deleted.
     */
    private var total = 0
    private var failed = 0

    override fun onDataChange(snapshot: DataSnapshot) {
        // If the page has no children, no inner read starts and postWhenDone is never called, so
        // appendMoreRequests is not called for an empty page.
        total = snapshot.childrenCount.toInt()
        for (entry in snapshot.children) {
            val requestId = entry.key!!
            AppUtils.requestsRef.child(requestId).addListenerForSingleValueEvent(object : ValueEventListener {
                override fun onDataChange(requestSnapshot: DataSnapshot) {
                    val request = requestSnapshot.getValue(Request::class.java)
                    val requestUserId = request?.user_id
                    // A missing request, one with no user_id, or one from a blocked user is
                    // deleted from the database as well as left out of the page.
                    if (request == null || requestUserId == null || viewModel.blockedUserIds.contains(requestUserId)) {
                        skip(requestId)
                        return
                    }
                    request.request_id = requestId
                    AppUtils.usersRef.child(requestUserId).addListenerForSingleValueEvent(object : ValueEventListener {
                        override fun onDataChange(userSnapshot: DataSnapshot) {
                            val user = userSnapshot.getValue(User::class.java)
                            // A record with completeness 0 is deleted like a missing request. A
                            // user record that does not exist at all is not skipped; it falls
                            // through and is shown as anonymous.
                            if (user != null && AppUtils.profileCompleteness(user) == 0) {
                                skip(requestId)
                                return
                            }
                            // An anonymous request hides its author even when the record exists,
                            // and theme 99 goes with the anonymous label.
                            if (user == null || request.anonymous == true) {
                                request.username = context.getString(R.string.anonymous_label)
                                request.user_theme = 99
                            } else {
                                if (user.lc_username == null) {
                                    request.username = context.getString(R.string.guest_label, user.guest_name)
                                    request.madeByGuest = true
                                } else {
                                    request.username = user.lc_username
                                }
                                request.user_theme = user.theme
                            }
                            // Votes and the blocked flag are set only when the author record
                            // exists. They are read under upvotes/<userId> and downvotes/<userId>
                            // for the viewing user, and an upvote wins if both exist.
                            if (user != null) {
                                if (requestSnapshot.child("upvotes").child(userId).exists()) {
                                    request.user_upvoted = true
                                } else if (requestSnapshot.child("downvotes").child(userId).exists()) {
                                    request.user_downvoted = true
                                }
                                viewModel.flagIfBlocked(request)
                            }
                            requests.add(request)
                            postWhenDone()
                        }

                        override fun onCancelled(error: DatabaseError) {
                            Timber.d("Error loading username with id: %s, %s", requestUserId, error)
                            countFailed()
                        }
                    })
                }

                override fun onCancelled(error: DatabaseError) {
                    Timber.d("Error loading request id: %s, %s", requestId, error)
                    countFailed()
                }
            })
        }
    }

    override fun onCancelled(error: DatabaseError) {
        Timber.d("Error loading more requests: %s", error)
    }

    private fun skip(requestId: String) {
        viewModel.deleteRequest(requestId)
        // skipped is shared with the caller, so the number of requests deleted from this page can
        // still be read after the page is posted.
        skipped.element++
        postWhenDone()
    }

    private fun countFailed() {
        failed++
        postWhenDone()
    }

    private fun postWhenDone() {
        // Example: total 5 with 3 added, 1 skipped and 1 failed sums to 5 and posts the 3
        // requests. If all 5 were skipped, the sum matches but the list is empty, so nothing is
        // posted.
        if (requests.size + skipped.element + failed == total && requests.isNotEmpty()) {
            viewModel.appendMoreRequests(requests)
        }
    }
}
