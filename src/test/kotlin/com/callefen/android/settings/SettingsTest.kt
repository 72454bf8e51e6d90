/*
 * Runs the settings screens under Robolectric against the stub database and auth. startOnHome
 * loads the signed-in seed merged with a JSON fragment, sets the what's-new pref and starts on
 * home; openSettings then navigates to the account screen and taps its settings row. The tests
 * share the activity field and the prefs getter. Most steps end in AppRun.idle, so queued
 * navigation and writes land before StubData or the views are read. offline clears the active
 * network and returns a function that restores it, and waitFor polls for results that arrive off
 * the main thread, such as the Spotify login.
 */
package com.callefen.android.settings

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.core.os.bundleOf
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import app.box.listeners.SuccessCallback
import app.box.listeners.TaskCompleteListener
import app.settings.ui.FirstNotificationSwitchSetter
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.User
import com.callefen.android.onboarding.OnBoardingFragment
import com.callefen.android.profile.UserProfileFragment
import com.google.android.gms.tasks.Tasks
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.auth.FirebaseAuthRecentLoginRequiredException
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.LoginActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The settings screens: settings, notifications, blocked users, links, licences, Spotify, log out, deletion, guest. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * Set by startOnHome or by the guest test; every helper reads it, so a test must start the app
     * before calling them.
     */
    private lateinit var activity: MainActivity
    /**
     * A getter, so the preferences are fetched from the current application on each use rather
     * than held.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

    /** The signed-in seed with extra data merged in (objects merged, other values replaced). */
    private fun merge(into: JSONObject, from: JSONObject): JSONObject {
        for (key in from.keys()) {
            val old = into.opt(key)
            val new = from.get(key)
            // Only object pairs are merged recursively; arrays and plain values from from replace
            // what into had.
            if (old is JSONObject && new is JSONObject) merge(old, new) else into.put(key, new)
        }
        return into
    }

    private fun startOnHome(extra: String = "{}") {
        AppRun.seed(AppRun.SIGNED_IN)
        // Always reloads, even with the default "{}", which merges nothing and leaves the seed as
        // it was.
        StubData.loadSeed(merge(JSONObject(File(AppRun.SIGNED_IN).readText()), JSONObject(extra)).toString())
        prefs.edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    /** Signed in as u1: home → account screen → its settings row. */
    private fun openSettings(extra: String = "{}"): SettingsFragment {
        startOnHome(extra)
        // Opens the account screen through the global action, with a User for u1 as the "profile"
        // argument.
        NavHostFragment.findNavController(AppRun.screen(activity)!!)
            .navigate(R.id.action_global_user_navigation, bundleOf("profile" to User(id = "u1", username = "alex", lc_username = "alex", theme = 1)))
        AppRun.idle()
        // The settings row leads to SettingsFragment, which the cast on the next line requires.
        click(R.id.settings_label)
        return AppRun.screen(activity) as SettingsFragment
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        AppRun.idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    private fun up(toolbarId: Int) {
        val bar = activity.findViewById<Toolbar>(toolbarId)
        (0 until bar.childCount).map { bar.getChildAt(it) }.single { it is ImageButton }.performClick()
        AppRun.idle()
    }

    /** Taps a button of the dialog on top. */
    private fun answer(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        AppRun.idle()
    }

    /** Takes the device offline; the returned function brings it back. */
    private fun offline(): () -> Unit {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // The current network info is kept before it is cleared, so the returned function can put
        // the same value back.
        val network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(null)
        return { shadowOf(connectivity).setActiveNetworkInfo(network) }
    }

    private fun waitFor(done: () -> Boolean) {
        // Polls up to 100 times with 50 ms sleeps, about 5 s in all. Each pass runs the main
        // looper so callbacks posted by background work get handled, and the method throws once
        // the tries run out.
        repeat(100) {
            AppRun.idle()
            if (done()) return
            Thread.sleep(50)
        }
        throw AssertionError("Not reached in 5 s")
    }

    @Test
    fun settingsShowTheVersionAndFollowTheLiveUser() {
        // The seed sets privacy true for u1, so the switch starts checked.
        openSettings("""{"database": {"users": {"u1": {"settings": {"privacy": true}}}}}""")
        assertTrue(text(R.id.app_version).contains("3.2.24"))
        assertTrue(activity.findViewById<SwitchMaterial>(R.id.privacy_switch).isChecked)
        assertEquals(activity.getString(R.string.settings_spotify_connect), text(R.id.spotify_label))
        AppRun.idle()
        // Writes straight to the database rather than through the screen. The new spotify fields
        // turn the row into disconnect and privacy false unchecks the switch, showing the screen
        // follows live changes.
        com.google.firebase.database.FirebaseDatabase.getInstance().reference.child("users/u1")
            .updateChildren(mapOf<String, Any>("spotify_id" to "sp1", "spotify_token" to "t1", "settings/privacy" to false))
        AppRun.idle()
        assertEquals(activity.getString(R.string.settings_spotify_disconnect), text(R.id.spotify_label))
        assertFalse(activity.findViewById<SwitchMaterial>(R.id.privacy_switch).isChecked)
    }

    @Test
    fun settingsOpenedWithNoSignedInUserLeadToOnboarding() {
        startOnHome()
        // Signing out after home has loaded and then opening settings sends the user to onboarding
        // instead.
        FirebaseAuth.getInstance().signOut()
        NavHostFragment.findNavController(AppRun.screen(activity)!!).navigate(R.id.action_global_app_settings_navigation)
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun thePrivacySwitchWritesTheSettingAndOfflineSwitchesBack() {
        openSettings()
        val switch = activity.findViewById<SwitchMaterial>(R.id.privacy_switch)
        // The first tap, made while online, writes true.
        switch.performClick()
        AppRun.idle()
        assertEquals(true, StubData.read("users/u1/settings/privacy"))
        // Offline, the second tap is refused: a toast shows, the switch returns to checked and the
        // stored value stays true.
        offline()
        switch.performClick()
        AppRun.idle()
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(switch.isChecked)
        assertEquals(true, StubData.read("users/u1/settings/privacy"))
    }

    @Test
    fun theNotificationRowOpensTheSystemSettingsOfTheApp() {
        openSettings()
        // The row starts the system's per-app notification settings, naming this package in the
        // extra.
        click(R.id.notification_settings_label)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", started.action)
        assertEquals(activity.packageName, started.getStringExtra("android.provider.extra.APP_PACKAGE"))
    }

    @Test
    fun notificationSwitchesLoadWriteRevertAndSurviveReopening() {
        // follow_user and marked_request start false, so their switches start unchecked. The
        // assertions below check which key each switch maps to.
        val settings = openSettings("""{"database": {"users": {"u1": {"notifications":
            {"follow_user": false, "follow_accept": true, "follow_request": true, "marked_request": false, "new_request": true}}}}}""")
        val nav = NavHostFragment.findNavController(settings)
        nav.navigate(R.id.action_settingsFragment_to_notificationSettingsFragment)
        AppRun.idle()
        val switch = { id: Int -> activity.findViewById<SwitchMaterial>(id) }
        assertFalse(switch(R.id.notification_switch_new_followers).isChecked)
        assertTrue(switch(R.id.notification_switch_accepted_follow_requests).isChecked)
        assertFalse(switch(R.id.notification_switch_marked_requests).isChecked)
        // One tap on marked requests writes true under marked_request.
        switch(R.id.notification_switch_marked_requests).performClick()
        AppRun.idle()
        assertEquals(true, StubData.read("users/u1/notifications/marked_request"))

        // A write the server refuses turns its switch back (and that turn is written in its place).
        val screen = AppRun.screen(activity) as NotificationSettingsFragment
        switch(R.id.notification_switch_new_followers).isChecked = true
        AppRun.idle()
        // Calls the write callback directly with a failed task, as if the server had refused
        // turning new followers on. The setter turns the switch back off, and that change is
        // itself written, leaving follow_user false.
        SuccessCallback(FirstNotificationSwitchSetter(screen, true), 6).onComplete(Tasks.forException(Exception("denied")))
        AppRun.idle()
        assertFalse(switch(R.id.notification_switch_new_followers).isChecked)
        assertEquals(false, StubData.read("users/u1/notifications/follow_user"))

        // After going back and reopening, the screen loads again. new_request was true, so one tap
        // writes false.
        up(R.id.toolbar_notification_settings)
        assertTrue(AppRun.screen(activity) is SettingsFragment)
        nav.navigate(R.id.action_settingsFragment_to_notificationSettingsFragment)
        AppRun.idle()
        switch(R.id.notification_switch_new_song_requests).performClick()
        AppRun.idle()
        assertEquals(false, StubData.read("users/u1/notifications/new_request"))
    }

    @Test
    fun blockedUsersAreListedAndUnblockedAndARowOpensTheProfile() {
        // Three blocked entries. carl has a user record and host1 comes from the base seed, while
        // ghost has neither and is expected to be left out.
        openSettings("""{"database": {"users": {"carl": {"username": "carl", "lc_username": "carl", "theme": 1}},
            "blockedlist": {"u1": {"carl": true, "host1": true, "ghost": true}}}}""")
        click(R.id.blocked_users_label)
        assertTrue(AppRun.screen(activity) is BlockedListFragment)
        val list = activity.findViewById<RecyclerView>(R.id.blocked_list)
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        val rows = (0 until list.childCount).map { list.getChildAt(it) }
        // The two users with records are listed in this order, and the entry without a record is
        // dropped.
        assertEquals(listOf("djmaria", "carl"), rows.map { it.findViewById<TextView>(R.id.username).text.toString() })
        assertFalse(activity.findViewById<View>(R.id.empty_layout).isShown)

        // Unblocking asks first. Only after the positive answer is carl's entry removed, and
        // host1's stays.
        rows[1].findViewById<View>(R.id.unblock_btn).performClick()
        AppRun.idle()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertNull(StubData.read("blockedlist/u1/carl"))
        assertEquals(true, StubData.read("blockedlist/u1/host1"))
        // Laid out again after the change: the unblocked row stays listed but loses its unblock
        // button.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertFalse(list.getChildAt(1).findViewById<View>(R.id.unblock_btn).isShown)

        // The first row's profile area opens that user's profile.
        rows[0].findViewById<View>(R.id.profile_layout).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is UserProfileFragment)
    }

    @Test
    fun anEmptyBlockedListShowsTheEmptyLayoutAndBackReturns() {
        openSettings()
        click(R.id.blocked_users_label)
        // With no blocked users the empty layout shows.
        assertTrue(activity.findViewById<View>(R.id.empty_layout).isShown)
        up(R.id.toolbar_blocked_list)
        assertTrue(AppRun.screen(activity) is SettingsFragment)
    }

    @Test
    fun theLinksOpenTheirPagesAndLicencesOpensTheLicencesScreen() {
        openSettings()
        linksAndLicences()
        assertTrue(AppRun.screen(activity) is SettingsFragment)
    }

    /** The four link rows and the licences row (and its back), shared by settings and guest settings. */
    private fun linksAndLicences() {
        // Each row must start an ACTION_VIEW intent for the URL in its string resource.
        // nextStartedActivity takes started intents in order, so each is read right after its own
        // click.
        for ((row, url) in listOf(R.id.twitter_page to R.string.twitter_url, R.id.facebook_page to R.string.facebook_url,
                R.id.privacy_label to R.string.privacy_url, R.id.tos_label to R.string.terms_url)) {
            click(row)
            val started = shadowOf(activity).nextStartedActivity
            assertEquals(Intent.ACTION_VIEW, started.action)
            assertEquals(activity.getString(url), started.dataString)
        }
        click(R.id.licenses_label)
        assertTrue(AppRun.screen(activity) is LicensesFragment)
        up(R.id.toolbar_licenses)
    }

    /** Taps the Spotify row, connects, and lets the stand-in login answer for the 1337 request. */
    private fun connectSpotify(token: String?) {
        // Sets the token the login will return; null makes the login fail.
        AuthorizationClient.setLocalAccountToken(token)
        click(R.id.spotify_label)
        answer(DialogInterface.BUTTON_POSITIVE)
        // The positive answer starts the login, and AppRun then answers it as the login activity
        // would.
        AppRun.answerSpotifyLogin(activity)
    }

    @Test
    fun spotifyConnectsThroughTheLoginAndDisconnects() {
        openSettings()
        // A token issued through AppRun.spotify for "local_dj", so the profile read yields that
        // id.
        connectSpotify(AppRun.spotify.issueUserToken("local_dj"))
        // The id is written only after the profile is read off the main thread, hence the wait.
        waitFor { StubData.read("users/u1/spotify_id") != null }
        assertEquals("local_dj", StubData.read("users/u1/spotify_id"))
        assertEquals(activity.getString(R.string.settings_spotify_disconnect), text(R.id.spotify_label))

        // A second tap on the same row, once confirmed, disconnects and clears both the id and the
        // token.
        click(R.id.spotify_label)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertNull(StubData.read("users/u1/spotify_id"))
        assertNull(StubData.read("users/u1/spotify_token"))
        assertEquals(activity.getString(R.string.settings_spotify_connect), text(R.id.spotify_label))
    }

    @Test
    fun aFailedSpotifyLoginOrProfileReadShowsTheToast() {
        openSettings()
        // A null token fails at the login itself, so the toast shows at once.
        connectSpotify(null)
        assertEquals(activity.getString(R.string.settings_spotify_login_failed), ShadowToast.getTextOfLatestToast())
        // Cleared so that the wait below can only be ended by a new toast.
        ShadowToast.reset()
        // An unknown token passes the login, but the profile read fails later. The toast is
        // therefore awaited, and no id is written.
        connectSpotify("a-token-the-server-never-issued")
        waitFor { ShadowToast.getTextOfLatestToast() != null }
        assertEquals(activity.getString(R.string.settings_spotify_login_failed), ShadowToast.getTextOfLatestToast())
        assertNull(StubData.read("users/u1/spotify_id"))
    }

    @Test
    fun logOutRemovesThisDevicesPushIdAndReturnsToOnboarding() {
        // Another device's push id p2 is seeded; logging out must leave it in place.
        openSettings("""{"database": {"users": {"u1": {"pushids": {"p2": "tokB"}}}}}""")
        // The start registered this device's push id beside the other device's.
        val mine = prefs.getString("push_id", null)
        assertTrue((StubData.read("users/u1/pushids") as Map<*, *>).containsValue(mine))
        // Offline, log out shows the offline toast and does nothing else.
        val online = offline()
        click(R.id.logout_label)
        assertEquals(activity.getString(R.string.user_offline), ShadowToast.getTextOfLatestToast())
        online()
        click(R.id.logout_label)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Only this device's id is removed from pushids. The single push_id field and the local
        // pref are cleared too, auth signs out and onboarding shows.
        assertEquals(mapOf("p2" to "tokB"), StubData.read("users/u1/pushids"))
        assertNull(StubData.read("users/u1/push_id"))
        assertNull(prefs.getString("push_id", null))
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    /** Taps delete account with the login time pref set minutes ago. */
    private fun deleteWithLoginMinutesAgo(minutes: Long) {
        // The login time is set that many minutes back, for example 60 gives an hour ago. The
        // tests below treat 60 as an old login and 10 as a recent one.
        prefs.edit().putLong("login_time", System.currentTimeMillis() - minutes * 60_000).commit()
        click(R.id.delete_account_label)
    }

    @Test
    fun deletionOfflineShowsTheToastAndAnOldLoginOnlyOffersToLogOut() {
        openSettings()
        val online = offline()
        click(R.id.delete_account_label)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        online()
        deleteWithLoginMinutesAgo(60)
        // For an old login the dialog offers only logging out, and its positive answer does that.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun aRecentLoginDeletesTheAccountAfterTwoConfirmations() {
        openSettings()
        deleteWithLoginMinutesAgo(10)
        // A recent login is asked twice before deletion, and then the completion toast shows.
        answer(DialogInterface.BUTTON_POSITIVE)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals(activity.getString(R.string.account_deletion_complete), ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    /** The stand-in deletes at once after a sign-in, so the refusals come in as the deletion's completion. */
    @Test
    fun aDeletionRefusedForAnOldSignInOffersToLogOutAndOtherFailuresShowAnError() {
        val settings = openSettings()
        // A failure of any other kind shows the generic error toast.
        TaskCompleteListener(settings).onComplete(Tasks.forException(Exception("backend down")))
        AppRun.idle()
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        // The recent-login refusal shows a dialog instead, and its positive answer logs out.
        TaskCompleteListener(settings).onComplete(Tasks.forException(
            FirebaseAuthRecentLoginRequiredException("ERROR_REQUIRES_RECENT_LOGIN", "Log in again")))
        AppRun.idle()
        answer(DialogInterface.BUTTON_POSITIVE)
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun guestSettingsShowTheVersionLinksLicencesAndGetStarted() {
        AppRun.seed(AppRun.SIGNED_IN)
        // An anonymous account replaces the seed's auth; its uid is used as given.
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "GuestAbcdefghijklmnopqrstu1", "anonymous": true}], "signedIn": "GuestAbcdefghijklmnopqrstu1"}}""")
        prefs.edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        // Guests reach settings through the home toolbar menu, which leads to
        // GuestSettingsFragment.
        activity.findViewById<Toolbar>(R.id.toolbar_home).menu.performIdentifierAction(R.id.action_settings, 0)
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is GuestSettingsFragment)
        assertTrue(text(R.id.app_version).contains("3.2.14"))
        linksAndLicences()
        assertTrue(AppRun.screen(activity) is GuestSettingsFragment)
        click(R.id.get_started)
        // Get started leads into the login graph. The parent of the current destination is checked
        // rather than one particular screen.
        assertEquals(R.id.login_navigation, NavHostFragment.findNavController(AppRun.screen(activity)!!).currentDestination!!.parent!!.id)
        // Back leaves the login graph for guest settings, and up then returns to home.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        up(R.id.toolbar_guest_settings)
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }
}
