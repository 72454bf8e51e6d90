/*
 * Drives MainActivity under Robolectric from seeded data and checks which navigation screen it
 * lands on for each way in: a plain start, a locked user, no network, notification extras, a
 * recreated activity, and ACTION_VIEW links with boxid or userid query parameters. Each test seeds
 * through AppRun.seed, optionally writes records with AppRun.put, marks what's new as seen, and
 * only then starts the activity, because the activity reads that state while it starts.
 * AppRun.idle runs the queued main-looper work after each start or input, so the asserted screen
 * reflects finished navigation.
 */
package com.callefen.android

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.widget.TextView
import com.callefen.android.application.UnknownFragment
import com.callefen.android.box.BoxFragment
import com.callefen.android.home.HomeFragment
import com.callefen.android.locked.LockedFragment
import com.google.firebase.StubData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** MainActivity's own jobs: the start, the lock and offline screens, notification taps and box links. */
@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
    /**
     * A box record that the box tests write under boxes/b1. The notification and link tests then
     * expect BoxFragment to receive it as a Box whose id is b1.
     */
    private val box = """{"name": "Friday mix", "lc_name": "friday mix", "host": "host1",
        "create_time": 1700000000000, "close_time": 4100000000000, "request_interval": 5, "v": 3}"""

    /**
     * The put must follow seed, because seed clears all StubData state and would erase the box.
     */
    private fun signedInWithBox() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.put("boxes/b1", box)
        AppRun.whatsNewSeen()
    }

    @Test
    fun signedInWithACompleteRecordShowsHome() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.whatsNewSeen()
        // No intent is given, so MainActivity starts as it would from the launcher.
        val activity = AppRun.start().get()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        // Connected, so the Spotify client-credentials token is fetched and kept.
        repeat(100) { if (activity.appViewModel.boxIdLive.value == null) { Thread.sleep(50); AppRun.idle() } }
        // The loop polls up to 100 times with a 50 ms sleep each time, so it gives up after about
        // five seconds. The !! then fails the test if boxIdLive is still null.
        assertTrue(activity.appViewModel.boxIdLive.value!!.isNotEmpty())
    }

    @Test
    fun aLockedUserSeesTheLockedScreen() {
        AppRun.seed(AppRun.SIGNED_IN)
        // put parses the text true with JSONTokener, so the database holds a Boolean and not a
        // string. It runs after seed so that the reset does not clear it.
        AppRun.put("lockedlist/u1", "true")
        val activity = AppRun.start().get()
        assertTrue(AppRun.screen(activity) is LockedFragment)
        // Only checks that some message is shown, not its wording.
        val message = activity.findViewById<TextView>(R.id.locked_message_label).text.toString()
        assertTrue(message.isNotBlank())
        // nextStartedActivity consumes a recorded intent, so each check has to read right after
        // its own click.
        activity.findViewById<android.view.View>(R.id.play_button).performClick()
        assertEquals("market://details?id=com.callefen.android", shadowOf(activity).nextStartedActivity.data.toString())
        activity.findViewById<android.view.View>(R.id.email_button).performClick()
        assertEquals(Intent.ACTION_SENDTO, shadowOf(activity).nextStartedActivity.action)
    }

    @Test
    fun followNotificationTapsOpenTheUser() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.whatsNewSeen()
        val app = RuntimeEnvironment.getApplication()
        // The extras match those a tapped notification carries: type selects the target and userId
        // names the profile.
        val follow = Intent(app, MainActivity::class.java).putExtra("type", "follow_user").putExtra("userId", "host1")
        val controller = AppRun.start(follow)
        val activity = controller.get()
        assertTrue(AppRun.screen(activity) is com.callefen.android.profile.UserProfileFragment)

        // newIntent hands a second notification to the running activity. For follow_request the
        // test only requires that the current destination sits inside the user_navigation graph,
        // which it finds through the destination's parent.
        controller.newIntent(Intent(app, MainActivity::class.java).putExtra("type", "follow_request").putExtra("userId", "host1"))
        AppRun.idle()
        assertEquals(R.id.user_navigation, activity.navController.currentDestination!!.parent!!.id)
    }

    @Test
    fun offlineShowsTheUnknownScreenAndComingOnlineReturnsHome() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.whatsNewSeen()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // Both the platform connectivity and StubData's connection flag are turned off, so the
        // activity's network check and the database both report offline. The original NetworkInfo
        // is kept so it can be put back.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        StubData.setConnected(false)
        val activity = AppRun.start().get()
        // The screen's toString is the failure message, so a failed assertion names the fragment
        // that is actually shown.
        assertTrue(AppRun.screen(activity).toString(), AppRun.screen(activity) is UnknownFragment)

        // Restoring both and idling must move the running activity from UnknownFragment to
        // HomeFragment without a restart.
        shadowOf(connectivity).setActiveNetworkInfo(network)
        StubData.setConnected(true)
        AppRun.idle()
        assertTrue(AppRun.screen(activity).toString(), AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun aBoxNotificationTapOpensThatBox() {
        signedInWithBox()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "box_opened").putExtra("boxId", "b1")
        val activity = AppRun.start(intent).get()
        val screen = AppRun.screen(activity)
        assertTrue(screen.toString(), screen is BoxFragment)
        // BoxFragment's arguments carry the Box as a Serializable under the key box. Its id must
        // match the boxId extra.
        assertEquals("b1", (screen!!.requireArguments().getSerializable("box") as com.callefen.android.models.Box).id)
    }

    @Test
    fun aTurnedScreenDoesNotOpenTheTappedProfileAgain() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.whatsNewSeen()
        val controller = AppRun.start(Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "follow_user").putExtra("userId", "host1"))
        // recreate() rebuilds the activity from saved state, as on rotation, and the follow_user
        // intent is still attached. A single back press must then reach home, which fails if the
        // profile was pushed a second time.
        controller.recreate()
        AppRun.idle()
        controller.get().onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        assertTrue(AppRun.screen(controller.get()).toString(), AppRun.screen(controller.get()) is HomeFragment)
    }

    @Test
    fun aSharedBoxLinkOpensThatBox() {
        signedInWithBox()
        // The boxid query parameter names the box written by signedInWithBox.
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?boxid=b1"))
        val activity = AppRun.start(intent).get()
        assertTrue(AppRun.screen(activity).toString(), AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun aSharedProfileLinkOpensThatProfile() {
        AppRun.seed(AppRun.SIGNED_IN)
        AppRun.whatsNewSeen()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?userid=host1"))
        val screen = AppRun.screen(AppRun.start(intent).get())
        assertTrue(screen.toString(), screen is com.callefen.android.profile.UserProfileFragment)
        // The userid parameter must arrive as the uid argument of UserProfileFragment.
        assertEquals("host1", screen!!.requireArguments().getString("uid"))
    }
}
