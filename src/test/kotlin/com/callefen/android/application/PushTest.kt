/*
 * Checks push handling against three things: the seeded user's users/u1/pushids node in StubData,
 * the push_id preference, and the notifications recorded by the shadow NotificationManager.
 * Messages are built as Bundles with gcm.notification keys, a type and data, then delivered as
 * RemoteMessage through FirebaseMessagingService.deliver, so they reach the app's messaging code
 * without an activity. The tests that tap a notification start MainActivity first and then feed it
 * the notification's saved content intent through newIntent. Every test starts from the push seed
 * with what's new marked seen.
 */
package com.callefen.android.application

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import android.os.Bundle
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.box.BoxFragment
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Push: the token kept in users/<uid>/pushids, messages turned into notifications, a new token. */
@RunWith(RobolectricTestRunner::class)
class PushTest {
    /**
     * These properties are resolved on each access, so every read goes to the application
     * Robolectric set up for the running test.
     */
    private val context: Context get() = RuntimeEnvironment.getApplication()
    private val prefs get() = context.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
    /**
     * The shadow records each posted notification by tag and id, which is what the assertions
     * read.
     */
    private val notifications get() = shadowOf(context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)

    private fun seed() {
        AppRun.seed(SEED)
        // The preference is written after AppRun.seed, and it is the same value
        // AppRun.whatsNewSeen stores.
        prefs.edit().putString("whats_new_version", "3.2.14").commit()
    }

    /**
     * If read returns null, the non-null cast throws instead of giving an empty map.
     */
    private fun pushIds(): Map<*, *> = StubData.read("users/u1/pushids") as Map<*, *>

    /**
     * Reads the token task's result without waiting. The tests compare it with what the app
     * stored.
     */
    private fun token(): String = FirebaseMessaging.getInstance().token.result

    /** A message as the push server sends it: a notification payload and data. */
    private fun deliver(type: String?, title: String? = "Title", vararg data: Pair<String, String>) {
        val bundle = Bundle()
        // Without a title the bundle has no notification payload, which makes a data-only message.
        if (title != null) {
            bundle.putString("gcm.notification.title", title)
            bundle.putString("gcm.notification.body", "Body of $title")
        }
        // A null type leaves the type key out entirely, not set to an empty value.
        if (type != null) bundle.putString("type", type)
        // Each extra pair becomes a string data entry, such as boxId or userId.
        data.forEach { bundle.putString(it.first, it.second) }
        FirebaseMessagingService.deliver(context, RemoteMessage(bundle))
    }

    /**
     * After the start the node must hold exactly 4 entries, must lack the key -Pa, and must
     * contain the current token. So adding this device's token removes the oldest entry, -Pa, to
     * keep the count at four.
     */
    @Test
    fun afterSignInTheTokenIsAddedAndTheOldestOfFourGoes() {
        seed()
        AppRun.start()
        val ids = pushIds()
        assertEquals(4, ids.size)
        assertFalse(ids.containsKey("-Pa"))
        assertTrue(ids.containsValue(token()))
        assertEquals(token(), prefs.getString("push_id", null))
    }

    @Test
    fun afterSignInTheStoredTokenIsReplaced() {
        seed()
        // A stored push_id of token-b is this device's earlier token. The start must remove that
        // entry rather than the oldest one, so token-a stays.
        prefs.edit().putString("push_id", "token-b").commit()
        AppRun.start()
        val ids = pushIds()
        assertFalse(ids.containsValue("token-b"))
        assertTrue(ids.containsValue("token-a"))
        assertTrue(ids.containsValue(token()))
        assertEquals(token(), prefs.getString("push_id", null))
    }

    @Test
    fun messagesPostOnTheChannelOfTheirTypeWithCountedIds() {
        seed()
        // Notification ids come from a counter: the first post is expected at id 1 and the second
        // at id 2.
        deliver(context.getString(R.string.notification_box_opened), "Box open", "boxId" to "b1")
        val box = notifications.getNotification(1)
        assertEquals(context.getString(R.string.notification_channel_id_new_box), box.channelId)
        assertEquals("Box open", box.extras.getString(Notification.EXTRA_TITLE))
        // The shadow of the PendingIntent exposes its saved Intent, so the target class and extras
        // can be checked without firing it.
        val boxIntent = shadowOf(box.contentIntent).savedIntent
        assertEquals(MainActivity::class.java.name, boxIntent.component!!.className)
        assertEquals(context.getString(R.string.notification_box_opened), boxIntent.getStringExtra("type"))
        assertEquals("b1", boxIntent.getStringExtra("boxId"))

        deliver(context.getString(R.string.notification_follow_user), "New follower", "userId" to "host1")
        val follow = notifications.getNotification(2)
        assertEquals(context.getString(R.string.notification_channel_id_new_followers), follow.channelId)
        val followIntent = shadowOf(follow.contentIntent).savedIntent
        assertEquals(context.getString(R.string.notification_follow_user), followIntent.getStringExtra("type"))
        assertEquals("host1", followIntent.getStringExtra("userId"))
        // After the two posts at ids 1 and 2, the counter stored under notification_id_default, in
        // the preferences named by default_notification_channel_id, reads 3.
        assertEquals(3, context.getSharedPreferences(context.getString(R.string.default_notification_channel_id), 0)
            .getInt(context.getString(R.string.notification_id_default), 0))
    }

    @Test
    fun eachTypeHasItsChannel() {
        seed()
        // Maps each type's string resource to the channel id resource it should post to. Every
        // message carries both boxId and userId, so whichever one a type reads is present.
        val channels = mapOf(
            R.string.notification_marked_request to R.string.notification_channel_id_marked_request,
            R.string.notification_follow_accept to R.string.notification_channel_id_accepted_follow_requests,
            R.string.notification_follow_request to R.string.notification_channel_id_new_follow_requests,
            R.string.notification_new_request to R.string.notification_channel_id_new_song_request)
        channels.keys.forEach { deliver(context.getString(it), "Title", "boxId" to "b1", "userId" to "host1") }
        // Every channel posted to is one the application registered.
        val manager = context.getSystemService(NotificationManager::class.java)
        notifications.allNotifications.forEach { assertNotNull(manager.getNotificationChannel(it.channelId)) }
        // A set comparison: it ignores how many posts each channel got, but every expected channel
        // must appear and no other.
        assertEquals(channels.values.map { context.getString(it) }.toSet(), notifications.allNotifications.map { it.channelId }.toSet())
    }

    @Test
    fun dataOnlyMessagesAndUnknownTypesShowNothing() {
        seed()
        // Three messages that must post nothing: a box_opened with no notification payload, a type
        // the app does not handle, and no type at all.
        deliver(context.getString(R.string.notification_box_opened), title = null, "boxId" to "b1")
        deliver("something_else", "Title")
        deliver(null, "Title")
        assertEquals(0, notifications.size())
    }

    @Test
    fun aNewTokenReplacesTheOldEntryOnlyForASignedInUser() {
        seed()
        prefs.edit().putString("push_id", "token-c").commit()
        // rotateToken issues a new token for the app's service. With push_id set to token-c, the
        // token-c entry must be replaced by the fresh token, and push_id must be updated to it.
        val fresh = FirebaseMessaging.getInstance().rotateToken(context)
        AppRun.idle()
        assertFalse(pushIds().containsValue("token-c"))
        assertTrue(pushIds().containsValue(fresh))
        assertEquals(fresh, prefs.getString("push_id", null))

        // After sign-out, and with push_id cleared, a rotated token must not be written to
        // pushids, and push_id must stay unset.
        FirebaseAuth.getInstance().signOut()
        prefs.edit().putString("push_id", null).commit()
        val later = FirebaseMessaging.getInstance().rotateToken(context)
        AppRun.idle()
        assertFalse(pushIds().containsValue(later))
        assertNull(prefs.getString("push_id", null))
    }

    @Test
    fun aTappedBoxNotificationOpensTheBoxWhoseNewRequestsWaitTillItIsLeft() {
        seed()
        val controller = AppRun.start()
        deliver(context.getString(R.string.notification_box_opened), "Box open", "boxId" to "b1")
        // The first post has id 1. Its saved intent goes to the running activity as a new intent,
        // which is what a tap while the app is open does.
        controller.newIntent(shadowOf(notifications.getNotification(1).contentIntent).savedIntent)
        AppRun.idle()
        val screen = AppRun.screen(controller.get()) as BoxFragment
        assertTrue(AppRun.texts(screen.requireView()).contains("Friday mix"))

        val newRequest = context.getString(R.string.notification_new_request)
        val tag = "com.callefen.android.newrequest"
        // While this box is open, a new_request for it must post nothing under the newrequest tag
        // with id 0.
        deliver(newRequest, "First", "boxId" to "b1")
        assertNull(notifications.getNotification(tag, 0))

        // Leaving the box clears open_box_id. The next two requests then post on the same tag and
        // id, so the second replaces the first.
        controller.get().onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        assertNull(prefs.getString("open_box_id", null))
        deliver(newRequest, "Second", "boxId" to "b1")
        deliver(newRequest, "Third", "boxId" to "b1")
        // That leaves two notifications in total: the box_opened one and the latest request,
        // titled Third.
        assertEquals(2, notifications.size())
        assertEquals("Third", notifications.getNotification(tag, 0).extras.getString(Notification.EXTRA_TITLE))
    }

    @Test
    fun tappingAnOlderNotificationOpensItsOwnTargetNotTheNewest() {
        seed()
        val controller = AppRun.start()
        deliver(context.getString(R.string.notification_follow_user), "New follower", "userId" to "host1")
        deliver(context.getString(R.string.notification_box_opened), "Box open", "boxId" to "b1")
        // The follow and box notifications get ids 1 and 2. Tapping id 1 must open host1's profile
        // even though the box notification is newer, so each PendingIntent has to keep its own
        // extras.
        controller.newIntent(shadowOf(notifications.getNotification(1).contentIntent).savedIntent)
        AppRun.idle()
        val screen = AppRun.screen(controller.get())
        assertTrue(screen is com.callefen.android.profile.UserProfileFragment)
        // djmaria is the text this seed is expected to show on host1's profile.
        assertTrue(AppRun.texts(screen!!.requireView()).contains("djmaria"))
    }

    companion object {
        /**
         * The seed file loaded for every test in this class.
         */
        const val SEED = "stubs/seeds/push.json"
    }
}
