/*
 * Exercises the user profile screen and the account screen that leads to it. Each test starts with
 * Social.start, sometimes as another user, and opens a profile by uid through Social.open. It then
 * checks which buttons and layouts show, what is written under followinglists, followerlists,
 * boxoptin, myboxoptin and blockedlist, and any intents the screen starts. Box lists page in as
 * the nested scroll view reaches its bottom. Follow, unfollow, bell and block confirmations go
 * through a dialog that Social.answer closes, and the tests read the stored state afterwards.
 */
package com.callefen.android.profile

import android.content.Intent
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.callefen.android.AppRun
import com.callefen.android.R
import com.callefen.android.box.BoxFragment
import com.callefen.android.box.PinFragment
import com.google.firebase.StubData
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The profile screen: states, boxes, follow, unfollow, bell, block, share. */
@RunWith(RobolectricTestRunner::class)
class ProfileTest {

    @Test
    fun homeAvatarAccountThenOwnProfileWithBioWebsiteAndCounts() {
        val activity = Social.start()
        Social.click(activity, R.id.avatar_placeholder)
        // The account screen shows the username and, with a request pending, the notifications
        // badge.
        assertTrue(AppRun.screen(activity) is UserSettingsFragment)
        assertTrue(AppRun.texts(activity.window.decorView).contains("alex"))
        assertTrue(Social.shown(activity, R.id.follow_notifications_badge))
        Social.click(activity, R.id.view_profile_layout)
        assertTrue(AppRun.screen(activity) is UserProfileFragment)
        val texts = AppRun.texts(activity.window.decorView)
        // The profile shows username, bio, website and the counts 5 and 1.
        assertTrue(texts.containsAll(listOf("alex", "Here for the music", "example.org", "5", "1")))
        // On the current user's own profile the edit button shows, and with no boxes the
        // empty-boxes layout shows.
        assertTrue(Social.shown(activity, R.id.edit_btn) && Social.shown(activity, R.id.no_boxes_layout))
        val menu = activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_user_profile).menu
        // The own-profile menu offers share but no block item.
        assertTrue(menu.findItem(R.id.action_share_profile) != null && menu.findItem(R.id.action_block_user) == null)
        Social.click(activity, R.id.user_profile_website)
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("http://example.org", view.dataString)
    }

    @Test
    fun accountScreenOpensSettingsGoesBackAndOfflineRefusesEdit() {
        val activity = Social.start()
        Social.click(activity, R.id.avatar_placeholder)
        // A username change written while the account screen is open shows up after idle, without
        // reopening it.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users/u1/username").setValue("alexr")
        AppRun.idle()
        assertTrue(AppRun.texts(activity.window.decorView).contains("alexr"))
        Social.click(activity, R.id.settings_label)
        assertTrue(AppRun.screen(activity) is com.callefen.android.settings.SettingsFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        Social.offline(activity)
        Social.menu(activity, R.id.toolbar_account, R.id.action_profile_edit)
        // While offline, the edit menu item only shows the toast and the screen stays on the
        // account page.
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.screen(activity) is UserSettingsFragment)
        // Up from the account screen leads back to home.
        Social.up(activity, R.id.toolbar_account)
        assertTrue(AppRun.screen(activity) is com.callefen.android.home.HomeFragment)
    }

    @Test
    fun followStatusPicksTheButtons() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        // Following host1 shows the following button plus the notification bell.
        assertTrue(Social.shown(activity, R.id.following_btn) && Social.shown(activity, R.id.opt_in_notifications))
        Social.open(activity, R.id.action_global_userProfileFragment, "sam")
        // Not following a private profile shows follow together with the private-profile layout.
        assertTrue(Social.shown(activity, R.id.follow_btn) && Social.shown(activity, R.id.private_profile_layout))
        Social.open(activity, R.id.action_global_userProfileFragment, "pat")
        assertTrue(Social.shown(activity, R.id.pending_btn))
        Social.open(activity, R.id.action_global_userProfileFragment, "blk")
        assertTrue(Social.shown(activity, R.id.unblock_btn))
        Social.open(activity, R.id.action_global_userProfileFragment, "meanie")
        // A user who has blocked the current user shows the blocked-by-user layout and no follow
        // button.
        assertTrue(Social.shown(activity, R.id.blocked_by_user_layout))
        assertFalse(Social.shown(activity, R.id.follow_btn))
    }

    @Test
    fun boxesShowTheOpenCardAndLoadTheNextPageAtTheBottom() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        // The open box's card text appears above the list.
        assertTrue(AppRun.texts(activity.window.decorView).contains("Friday night"))
        val list = activity.findViewById<RecyclerView>(R.id.user_profile_boxes_list)
        // The first load fills the adapter with 9 items.
        assertEquals(9, list.adapter!!.itemCount)
        val scroll = activity.findViewById<NestedScrollView>(R.id.user_profile_scrollview)
        // Two trips from top to bottom and back bring the adapter from 9 to 13 items.
        repeat(2) {
            scroll.scrollTo(0, scroll.getChildAt(0).height)
            AppRun.idle()
            scroll.scrollTo(0, 0)
            AppRun.idle()
        }
        assertEquals(13, list.adapter!!.itemCount)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        val names = rows.map { it.findViewById<TextView>(R.id.item_box_name).text.toString() }
        // Attached rows read in order run from Closed box 13 down to Closed box 5.
        assertEquals((13 downTo 5).map { "Closed box $it" }, names)
        // The gif area of a row opens the pin screen, while the box card below opens the box
        // screen.
        rows[names.indexOf("Closed box 5")].findViewById<android.view.View>(R.id.gif_layout).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is PinFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        Social.click(activity, R.id.profile_box_item)
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun boxesWhoseRecordsAreGoneAreLeftOutAndTheRestStillLoad() {
        val activity = Social.start()
        // Records b13 and b02 are removed before the profile opens.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("boxes").updateChildren(mapOf("b13" to null, "b02" to null))
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        val list = activity.findViewById<RecyclerView>(R.id.user_profile_boxes_list)
        // The first load shows 8 rather than 9, and one further load reaches 11 rather than 13, so
        // missing records are skipped and paging goes on.
        assertEquals(8, list.adapter!!.itemCount)
        val scroll = activity.findViewById<NestedScrollView>(R.id.user_profile_scrollview)
        scroll.scrollTo(0, scroll.getChildAt(0).height)
        AppRun.idle()
        assertEquals(11, list.adapter!!.itemCount)
    }

    @Test
    fun followWritesBothEntriesPendingForAPrivateProfile() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "req1")
        // Following a public profile writes true on both entries and shows following.
        Social.click(activity, R.id.follow_btn)
        assertTrue(Social.shown(activity, R.id.following_btn))
        assertEquals(true, StubData.read("followinglists/u1/req1"))
        assertEquals(true, StubData.read("followerlists/req1/u1"))
        Social.open(activity, R.id.action_global_userProfileFragment, "sam")
        // A private profile gets false on both entries, a pending request, and shows pending.
        Social.click(activity, R.id.follow_btn)
        assertTrue(Social.shown(activity, R.id.pending_btn))
        assertEquals(false, StubData.read("followinglists/u1/sam"))
        assertEquals(false, StubData.read("followerlists/sam/u1"))
    }

    @Test
    fun unfollowDropsTheFollowTheOptInAndTheTopic() {
        val activity = Social.start()
        FirebaseMessaging.getInstance().subscribeToTopic("host1_box_open")
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        Social.click(activity, R.id.following_btn)
        Social.answer()
        assertTrue(Social.shown(activity, R.id.follow_btn))
        // Unfollowing clears both follow entries and both opt-in entries, then unsubscribes the
        // topic.
        listOf("followinglists/u1/host1", "followerlists/host1/u1", "boxoptin/host1/u1", "myboxoptin/u1/host1")
            .forEach { assertNull(it, StubData.read(it)) }
        assertFalse(FirebaseMessaging.getInstance().subscribedTopics.contains("host1_box_open"))
    }

    @Test
    fun bellOptsOutAndBackIn() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        val bell = activity.findViewById<android.view.View>(R.id.opt_in_notifications)
        // The solid bell marks an opt-in, and the outline bell marks an opt-out.
        assertEquals(R.drawable.bell_solid_black_32dp, shadowOf(bell.background).createdFromResId)
        Social.click(activity, R.id.opt_in_notifications)
        Social.answer()
        // Opting out deletes both opt-in entries, switches to the outline bell and re-enables the
        // button.
        assertNull(StubData.read("boxoptin/host1/u1"))
        assertNull(StubData.read("myboxoptin/u1/host1"))
        assertEquals(R.drawable.bell_outline_black_32dp, shadowOf(bell.background).createdFromResId)
        assertTrue(bell.isClickable)
        Social.click(activity, R.id.opt_in_notifications)
        Social.answer()
        // Opting back in writes true on both entries, subscribes the host's topic and restores the
        // solid bell.
        assertEquals(true, StubData.read("boxoptin/host1/u1"))
        assertEquals(true, StubData.read("myboxoptin/u1/host1"))
        assertTrue(FirebaseMessaging.getInstance().subscribedTopics.contains("host1_box_open"))
        assertEquals(R.drawable.bell_solid_black_32dp, shadowOf(bell.background).createdFromResId)
    }

    @Test
    fun blockFromTheMenuThenUnblockByButtonOrMenu() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        Social.menu(activity, R.id.toolbar_user_profile, R.id.action_block_user)
        Social.answer()
        // The block entry holds a Long, not true.
        assertTrue(StubData.read("blockedlist/u1/host1") is Long)
        // Blocking removes follows in both directions plus both opt-in entries.
        listOf("followinglists/u1/host1", "followerlists/host1/u1", "followinglists/host1/u1", "followerlists/u1/host1",
            "boxoptin/host1/u1", "myboxoptin/u1/host1").forEach { assertNull(it, StubData.read(it)) }
        assertTrue(Social.shown(activity, R.id.unblock_btn))
        // Unblocking by button deletes the entry and brings back follow in place of unblock.
        Social.click(activity, R.id.unblock_btn)
        Social.answer()
        assertNull(StubData.read("blockedlist/u1/host1"))
        assertTrue(Social.shown(activity, R.id.follow_btn))
        assertFalse(Social.shown(activity, R.id.unblock_btn))
        Social.open(activity, R.id.action_global_userProfileFragment, "blk")
        // For a user already blocked, the menu offers unblock instead of block.
        Social.menu(activity, R.id.toolbar_user_profile, R.id.action_unblock_user)
        Social.answer()
        assertNull(StubData.read("blockedlist/u1/blk"))
        assertTrue(Social.shown(activity, R.id.follow_btn))
    }

    @Test
    fun shareSendsTheShortProfileLink() {
        val activity = Social.start()
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        Social.menu(activity, R.id.toolbar_user_profile, R.id.action_share_profile)
        // Share starts a chooser wrapping a SEND intent whose text is the link.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        val shared = android.net.Uri.parse(send.getStringExtra(Intent.EXTRA_TEXT))
        // The shared text, resolved through FirebaseDynamicLinks, leads to a link whose userid
        // parameter is the profile's uid.
        val link = com.google.firebase.dynamiclinks.FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, shared))
        assertEquals("host1", link.result.link!!.getQueryParameter("userid"))
    }

    @Test
    fun aGuestGetsTheGuestMessageOnFollow() {
        // Started as a guest, follow opens the guest message dialog instead of writing a follow.
        val activity = Social.start("guest9")
        Social.open(activity, R.id.action_global_userProfileFragment, "host1")
        Social.click(activity, R.id.follow_btn)
        val dialog = ShadowDialog.getLatestDialog() as AlertDialog
        assertEquals(activity.getString(R.string.profile_guest_msg),
            dialog.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        assertNull(StubData.read("followinglists/guest9/host1"))
    }
}
