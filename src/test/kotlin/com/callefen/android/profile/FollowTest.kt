/*
 * Exercises the follower, following, notification and follow-request screens by reading the rows
 * they draw and the entries they write. The stored relation is mirrored:
 * followinglists/<follower>/<target> and followerlists/<target>/<follower> always change together.
 * The value is true for an approved follow and false for a pending request. names and row read
 * only the RecyclerView children that are laid out, matching each row by its username text. button
 * reports which of four row buttons is visible. pull fires the screen's refresh listener directly,
 * and tap and pull both idle afterwards so that writes and redraws finish before any assertion.
 */
package com.callefen.android.profile

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast

/** Followers, following, notifications and follow requests. */
@RunWith(RobolectricTestRunner::class)
class FollowTest {

    /**
     * The exact text a guest's row shows where other rows show a username; rows are matched
     * against it character for character.
     */
    private val GUEST = "Guest 9 (guest)"

    private fun list(activity: MainActivity, id: Int) = activity.findViewById<RecyclerView>(id)

    /**
     * Only attached children are read, so this covers the rows laid out on screen, not the
     * adapter's full item count.
     */
    private fun names(activity: MainActivity, id: Int): List<String> {
        val list = list(activity, id)
        return (0 until list.childCount).map { list.getChildAt(it).findViewById<TextView>(R.id.username).text.toString() }
    }

    /**
     * first throws when no attached row carries the name, which fails the calling test.
     */
    private fun row(activity: MainActivity, id: Int, name: String): View {
        val list = list(activity, id)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .first { it.findViewById<TextView>(R.id.username).text.toString() == name }
    }

    /** The one row button shown, by id, or null. */
    private fun button(row: View): Int? =
        listOf(R.id.follow_btn, R.id.following_btn, R.id.pending_btn, R.id.unblock_btn).firstOrNull { row.findViewById<View>(it).visibility == View.VISIBLE }

    /**
     * Idling after the click lets writes and redraws started by the click finish before the caller
     * asserts.
     */
    private fun tap(view: View) {
        view.performClick()
        AppRun.idle()
    }

    /** Pull to refresh: runs the listener the screen gave its SwipeRefreshLayout. */
    private fun pull(activity: MainActivity, id: Int) {
        // SwipeRefreshLayout offers no getter for its listener, so the private mListener field is
        // read by reflection; if the library renames that field, this helper breaks.
        val field = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (field.get(activity.findViewById(id)) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppRun.idle()
    }

    /**
     * Starts from the home avatar, opens the account screen, then taps the given entry.
     */
    private fun account(activity: MainActivity, label: Int) {
        Social.click(activity, R.id.avatar_placeholder)
        Social.click(activity, label)
    }

    @Test
    fun followersListShowsApprovedFollowersWithTheirButtonsAndDropsDanglingEntries() {
        val activity = Social.start()
        account(activity, R.id.followers_label)
        assertTrue(AppRun.screen(activity) is FollowersFragment)
        // Four rows, including the guest row.
        assertEquals(listOf("blockedbob", GUEST, "djmaria", "meanie"), names(activity, R.id.followers_list))
        // Each row shows at most one of the four buttons, chosen from its relation to the current
        // user: unblock for someone blocked, follow for someone not followed back, following for a
        // mutual follow.
        assertEquals(R.id.unblock_btn, button(row(activity, R.id.followers_list, "blockedbob")))
        assertEquals(R.id.follow_btn, button(row(activity, R.id.followers_list, GUEST)))
        assertEquals(R.id.following_btn, button(row(activity, R.id.followers_list, "djmaria")))
        // No button at all for this row; ProfileTest shows the same user's profile as the
        // blocked-by-user layout.
        assertNull(button(row(activity, R.id.followers_list, "meanie")))
        // A follower entry whose user has no record is left out of the list and removed from both
        // mirrored lists.
        assertNull(StubData.read("followerlists/u1/ghost"))
        assertNull(StubData.read("followinglists/ghost/u1"))
        assertFalse(Social.shown(activity, R.id.nofollowers_layout))
        // A follower added after the first load appears only once pull runs, and it is appended at
        // the end.
        FirebaseDatabase.getInstance().getReference("followerlists/u1/sam").setValue(true)
        pull(activity, R.id.followers_swipe_container)
        assertEquals(listOf("blockedbob", GUEST, "djmaria", "meanie", "quietsam"), names(activity, R.id.followers_list))
        Social.open(activity, R.id.action_global_followersFragment, "pat")
        // The followers list of a user who has none shows the empty layout.
        assertTrue(Social.shown(activity, R.id.nofollowers_layout))
    }

    @Test
    fun scrollingNearTheEndAppendsTheNextPage() {
        val activity = Social.start()
        val more = HashMap<String, Any>()
        // Creates 35 public followers of host1, f00 to f34, in a single updateChildren call.
        for (i in 0 until 35) {
            val id = "f%02d".format(i)
            more["users/$id"] = mapOf("username" to id, "lc_username" to id, "theme" to 0, "settings" to mapOf("privacy" to false))
            more["followerlists/host1/$id"] = true
        }
        FirebaseDatabase.getInstance().reference.updateChildren(more)
        Social.open(activity, R.id.action_global_followersFragment, "host1")
        val list = list(activity, R.id.followers_list)
        // The first page holds 30 rows.
        assertEquals(30, list.adapter!!.itemCount)
        list.smoothScrollToPosition(29)
        AppRun.idle()
        // After the scroll the adapter holds 36, six more than the first page; that is above the
        // 35 created here, so host1's fixture followers are counted too.
        assertEquals(36, list.adapter!!.itemCount)
    }

    @Test
    fun followingListShowsPendingFollowsAndPullToRefreshReloads() {
        val activity = Social.start()
        account(activity, R.id.follows_label)
        assertTrue(AppRun.screen(activity) is FollowingFragment)
        // A pending follow is listed with the approved one, and its row shows the pending button.
        assertEquals(listOf("djmaria", "patpending"), names(activity, R.id.following_list))
        assertEquals(R.id.pending_btn, button(row(activity, R.id.following_list, "patpending")))
        // The new entry appears only after pull reloads the list.
        FirebaseDatabase.getInstance().getReference("followinglists/u1/sam").setValue(true)
        pull(activity, R.id.following_swipe_container)
        assertEquals(listOf("djmaria", "patpending", "quietsam"), names(activity, R.id.following_list))
    }

    @Test
    fun followFromARowFollowsPublicAndRequestsPrivate() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_followingFragment, "host1")
        // The current user's own row carries no button.
        assertNull(button(row(activity, R.id.following_list, "alex")))
        // Following a public user writes true on both mirrored entries and switches the row to
        // following.
        tap(row(activity, R.id.following_list, "robin").findViewById(R.id.follow_btn))
        assertEquals(R.id.following_btn, button(row(activity, R.id.following_list, "robin")))
        assertEquals(true, StubData.read("followinglists/u1/req1"))
        assertEquals(true, StubData.read("followerlists/req1/u1"))
        // Following a private user writes false on both entries, a pending request, and the row
        // shows pending.
        tap(row(activity, R.id.following_list, "quietsam").findViewById(R.id.follow_btn))
        assertEquals(R.id.pending_btn, button(row(activity, R.id.following_list, "quietsam")))
        assertEquals(false, StubData.read("followinglists/u1/sam"))
        assertEquals(false, StubData.read("followerlists/sam/u1"))
    }

    @Test
    fun followFromARowWithoutAPrivacySettingOnlyRedraws() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_followersFragment, "u1")
        // This user has no privacy setting stored.
        val follow = row(activity, R.id.followers_list, GUEST).findViewById<View>(R.id.follow_btn)
        tap(follow)
        // Nothing is written and the follow button stays clickable, so the tap only redraws the
        // row.
        assertNull(StubData.read("followinglists/u1/guest9"))
        assertTrue(row(activity, R.id.followers_list, GUEST).findViewById<View>(R.id.follow_btn).isClickable)
    }

    @Test
    fun unfollowFromARowAfterYesAndNothingAfterNo() {
        val activity = Social.start()
        // The topic is subscribed first so the unfollow's removal of it can be checked.
        FirebaseMessaging.getInstance().subscribeToTopic("host1_box_open")
        account(activity, R.id.follows_label)
        tap(row(activity, R.id.following_list, "djmaria").findViewById(R.id.following_btn))
        // Answering no leaves the stored follow in place and the button clickable again.
        Social.answer(AlertDialog.BUTTON_NEGATIVE)
        assertEquals(true, StubData.read("followinglists/u1/host1"))
        val following = row(activity, R.id.following_list, "djmaria").findViewById<View>(R.id.following_btn)
        assertTrue(following.isClickable)
        tap(following)
        Social.answer()
        assertEquals(R.id.follow_btn, button(row(activity, R.id.following_list, "djmaria")))
        // Answering yes removes both follow entries and both opt-in entries.
        listOf("followinglists/u1/host1", "followerlists/host1/u1", "boxoptin/host1/u1", "myboxoptin/u1/host1")
            .forEach { assertNull(it, StubData.read(it)) }
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains("host1_box_open"))
    }

    @Test
    fun unblockFromARowAndOfflineButtonsOnlyToast() {
        val activity = Social.start()
        account(activity, R.id.followers_label)
        tap(row(activity, R.id.followers_list, "blockedbob").findViewById(R.id.unblock_btn))
        Social.answer()
        // Unblocking deletes the blocked-list entry and turns the row's button into follow.
        assertNull(StubData.read("blockedlist/u1/blk"))
        assertEquals(R.id.follow_btn, button(row(activity, R.id.followers_list, "blockedbob")))
        Social.offline(activity)
        // While offline, follow only shows the no-internet toast and writes nothing.
        tap(row(activity, R.id.followers_list, "blockedbob").findViewById(R.id.follow_btn))
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertNull(StubData.read("followinglists/u1/blk"))
    }

    @Test
    fun aRowOpensThatProfileButAGuestRowDoesNothing() {
        val activity = Social.start()
        account(activity, R.id.followers_label)
        // Tapping the guest row keeps the followers screen in front.
        tap(row(activity, R.id.followers_list, GUEST))
        assertTrue(AppRun.screen(activity) is FollowersFragment)
        tap(row(activity, R.id.followers_list, "djmaria"))
        val profile = AppRun.screen(activity) as UserProfileFragment
        // The opened profile carries the uid behind the displayed name, not the name itself.
        assertEquals("host1", profile.uid)
    }

    @Test
    fun notificationsShowThePendingCountOrTheEmptyLayout() {
        val activity = Social.start()
        account(activity, R.id.notifications_label)
        assertTrue(AppRun.screen(activity) is NotificationsFragment)
        // One pending request shows a count of 1 and the requests entry.
        assertEquals("1", activity.findViewById<TextView>(R.id.requestCount).text.toString())
        assertTrue(Social.shown(activity, R.id.follow_requests))
        // A second start as host1, who has no pending requests, shows the empty layout and hides
        // the requests entry.
        val host = Social.start("host1")
        account(host, R.id.notifications_label)
        assertTrue(Social.shown(host, R.id.no_notifications_layout))
        assertFalse(Social.shown(host, R.id.follow_requests))
    }

    @Test
    fun acceptingARequestApprovesBothEntriesAndEmptiesTheList() {
        val activity = Social.start()
        account(activity, R.id.notifications_label)
        Social.click(activity, R.id.follow_requests)
        assertTrue(AppRun.screen(activity) is FollowRequestsFragment)
        assertTrue(AppRun.texts(activity.window.decorView).contains("robin"))
        // Accepting turns both mirrored entries to true and leaves the list empty.
        Social.click(activity, R.id.item_accept)
        assertEquals(true, StubData.read("followerlists/u1/req1"))
        assertEquals(true, StubData.read("followinglists/req1/u1"))
        assertEquals(0, list(activity, R.id.follow_requests_list).adapter!!.itemCount)
        assertTrue(Social.shown(activity, R.id.no_follow_requests_label))
        // Going up level by level, the notifications screen now shows its empty layout, and the
        // account screen's badge is hidden.
        Social.up(activity, R.id.toolbar_follow_requests)
        assertTrue(Social.shown(activity, R.id.no_notifications_layout))
        Social.up(activity, R.id.toolbar_notifications)
        assertFalse(Social.shown(activity, R.id.follow_notifications_badge))
    }

    @Test
    fun requestsArrivingTogetherAreListedOnce() {
        val activity = Social.start()
        account(activity, R.id.notifications_label)
        Social.click(activity, R.id.follow_requests)
        // Two pending entries are written before a single idle.
        FirebaseDatabase.getInstance().getReference("followerlists/u1/sam").setValue(false)
        FirebaseDatabase.getInstance().getReference("followerlists/u1/pat").setValue(false)
        AppRun.idle()
        // Three items: the request already pending plus the two new ones, none listed twice.
        assertEquals(3, list(activity, R.id.follow_requests_list).adapter!!.itemCount)
    }

    @Test
    fun decliningARequestRemovesBothEntriesTheNameOpensTheProfileAndOfflineOnlyToasts() {
        val activity = Social.start()
        account(activity, R.id.notifications_label)
        Social.click(activity, R.id.follow_requests)
        // Rejecting deletes both mirrored entries.
        Social.click(activity, R.id.item_reject)
        assertNull(StubData.read("followerlists/u1/req1"))
        assertNull(StubData.read("followinglists/req1/u1"))
        // A fresh pending entry brings a row back so its name can be tapped.
        FirebaseDatabase.getInstance().getReference("followerlists/u1/req1").setValue(false)
        AppRun.idle()
        Social.click(activity, R.id.item_username)
        assertEquals("req1", (AppRun.screen(activity) as UserProfileFragment).uid)
        // Back returns to the requests screen rather than further up.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is FollowRequestsFragment)
        Social.offline(activity)
        Social.click(activity, R.id.item_reject)
        // While offline, reject only shows the toast and the pending entry stays false.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(false, StubData.read("followerlists/u1/req1"))
    }
}
