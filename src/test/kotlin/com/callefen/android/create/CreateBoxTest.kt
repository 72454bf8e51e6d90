/*
 * Robolectric tests of creating a box from home's create button. They cover field validation, the
 * PIN digits, the GIF picker, connecting Spotify, the confirmation screen's duration control and
 * the final create tap. openForm seeds a signed-in u1, marks the what's-new screen as seen, starts
 * MainActivity and taps create. Every click or type helper then idles the main looper, so posted
 * listeners and navigation run before the next assertion. Spotify answers arrive off the main
 * thread, so waitFor polls for them. Results are read back from the database paths boxes,
 * boxlists, openboxes and users/u1.
 */
package com.callefen.android.create

import android.app.AlertDialog
import android.content.Context
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.box.BoxFragment
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.Box
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
import com.spotify.sdk.android.auth.AuthorizationClient
import com.spotify.sdk.android.auth.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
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

/** Creating a box from home's create button: the form, the GIF, Spotify, the duration and the create tap. */
@RunWith(RobolectricTestRunner::class)
class CreateBoxTest {
    /**
     * Set only by openForm, which every test calls first.
     */
    private lateinit var activity: MainActivity

    /** Signed in as u1 (alex), taps home's create button. */
    private fun openForm(): CreateBoxFragment {
        AppRun.seed(AppRun.SIGNED_IN)
        // A returning user: the what's-new screen was seen.
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        click(R.id.create_button)
        // The cast throws ClassCastException if the create tap led anywhere but the form.
        return AppRun.screen(activity) as CreateBoxFragment
    }

    private fun click(id: Int) {
        activity.findViewById<View>(id).performClick()
        // Idling after the click lets posted listeners and navigation finish before the caller
        // inspects the screen.
        AppRun.idle()
    }

    private fun type(id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        AppRun.idle()
    }

    /** Taps a toolbar's navigation (back) button. */
    private fun back(toolbarId: Int) {
        val toolbar = activity.findViewById<Toolbar>(toolbarId)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.single { it is ImageButton }.performClick()
        AppRun.idle()
    }

    private fun text(id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Null when the field shows no error, which is what a valid field is checked against.
     */
    private fun error(id: Int) = activity.findViewById<EditText>(id).error?.toString()

    /**
     * Checks only the view's own visibility flag, unlike isShown, so a visible view inside a
     * hidden parent still counts as shown.
     */
    private fun shown(id: Int) = activity.findViewById<View>(id).visibility == View.VISIBLE

    /** Waits (bounded) for the local Spotify server's answer to reach the screen. */
    private fun waitFor(done: () -> Boolean) {
        // Up to 100 rounds with a 50 ms sleep each bound the wait at about 5 s plus idle time. The
        // check runs before the sleep, so a condition that already holds returns at once.
        repeat(100) {
            AppRun.idle()
            if (done()) return
            Thread.sleep(50)
        }
        // Reaching here means the condition stayed false for every round.
        throw AssertionError("Not reached in 5 s")
    }

    /** Turns the Spotify switch on and lets the stand-in login answer as the user's Spotify account would. */
    private fun connectSpotify(token: String?) {
        // The token is set before the switch is toggled, so the login answer carries it. Null
        // gives a login that brings back no token.
        AuthorizationClient.setLocalAccountToken(token)
        click(R.id.create_box_spotify_toggle)
        AppRun.answerSpotifyLogin(activity)
    }

    private fun fillValidForm() {
        type(R.id.create_box_name, "Friday mix")
        type(R.id.create_box_description, "Bring your songs")
    }

    /** Goes on from a valid form to the confirmation screen. */
    private fun confirmation(): BoxConfirmationFragment {
        // With a valid form, the next button moves to the confirmation screen. Otherwise the cast
        // throws.
        click(R.id.create_box_next_button)
        return AppRun.screen(activity) as BoxConfirmationFragment
    }

    /**
     * Null when no boxes node exists. single throws if the node holds more than one key, so the
     * test expects exactly one new box.
     */
    private fun newBoxKey(): String? = (StubData.read("boxes") as Map<*, *>?)?.keys?.single() as String?

    private fun waitForBoxScreen() = waitFor { AppRun.screen(activity) is BoxFragment }

    @Test
    fun theFormChecksItsFieldsAndTheFourPinDigits() {
        openForm()
        // The host field shows the signed-in user's username from the seeded profile.
        assertEquals("alex", text(R.id.create_box_host_username))
        type(R.id.create_box_name, "ab")
        // The preview on the GIF mirrors the name as it is typed.
        assertEquals("ab", text(R.id.gif_preview_box_name))
        // Two characters are below the minimum, so the name field shows the minimum-length hint
        // and next does nothing.
        assertEquals(activity.getString(R.string.create_box_box_name_min_limit_hint), error(R.id.create_box_name))
        click(R.id.create_box_next_button)
        assertTrue(AppRun.screen(activity) is CreateBoxFragment)

        // A 51-character name raises the maximum-length hint instead.
        type(R.id.create_box_name, "x".repeat(51))
        assertEquals(activity.getString(R.string.create_box_box_name_max_limit_hint), error(R.id.create_box_name))
        fillValidForm()
        assertNull(error(R.id.create_box_name))
        type(R.id.create_box_description, "d".repeat(101))
        // A 101-character description shows the create_box_box_desc_min_limit_hint string and
        // blocks next.
        assertEquals(activity.getString(R.string.create_box_box_desc_min_limit_hint), error(R.id.create_box_description))
        click(R.id.create_box_next_button)
        assertTrue(AppRun.screen(activity) is CreateBoxFragment)
        type(R.id.create_box_description, "Bring your songs")

        // The PIN layout stays hidden until the PIN switch is turned on.
        assertFalse(shown(R.id.create_box_pin_layout))
        click(R.id.create_box_pin_toggle)
        assertTrue(shown(R.id.create_box_pin_layout))
        type(R.id.create_box_pin_1, "1")
        // Entering one digit moves focus to the next PIN field.
        assertTrue(activity.findViewById<EditText>(R.id.create_box_pin_2).isFocused)
        type(R.id.create_box_pin_2, "2")
        type(R.id.create_box_pin_3, "3")
        // With three of four digits filled, next shows the PIN error and stays on the form.
        click(R.id.create_box_next_button)
        assertTrue(shown(R.id.pin_error_msg))
        assertTrue(AppRun.screen(activity) is CreateBoxFragment)

        type(R.id.create_box_pin_4, "4")
        // The fourth digit clears the PIN error.
        assertFalse(shown(R.id.pin_error_msg))
        val box = confirmation().box
        // create_time is nulled in the copy because it is a timestamp that cannot be matched
        // exactly. The stored name is lowercased into lc_name.
        assertEquals(Box(name = "Friday mix", lc_name = "friday mix", info = "Bring your songs", host = "u1",
            request_interval = 5, v = 3, pin = "1234"), box.copy(create_time = null))
        // The timestamp still has to be set.
        assertNotNull(box.create_time)
    }

    @Test
    fun thePickedGifBecomesTheBoxGif() {
        openForm()
        click(R.id.pick_gif_layout)
        val picker = ShadowDialog.getLatestDialog() as AlertDialog
        // Taps the item at position 2 (the third) in the picker dialog's list. Choosing it
        // dismisses the dialog.
        picker.listView.performItemClick(null, 2, 2)
        AppRun.idle()
        assertFalse(picker.isShowing)
        fillValidForm()
        // The chosen list item's id is carried into the box built for the confirmation screen.
        assertEquals("KLzdocJ2isAjIhKtJ0", confirmation().box.gif_id)
    }

    @Test
    fun connectingSpotifyStoresTheAccountOnTheUser() {
        openForm()
        // The token is issued for the account id local_dj, which the test then expects to find
        // under users/u1/spotify_id.
        connectSpotify(AppRun.spotify.issueUserToken("local_dj"))
        // The account is written asynchronously after the login answer, so the test polls for it.
        waitFor { StubData.read("users/u1/spotify_id") != null }
        assertEquals("local_dj", StubData.read("users/u1/spotify_id"))
        assertNotNull(StubData.read("users/u1/spotify_token"))
        assertTrue(activity.findViewById<SwitchCompat>(R.id.create_box_spotify_toggle).isChecked)
    }

    @Test
    fun aRefusedSpotifyLoginTurnsTheSwitchOff() {
        openForm()
        // The server does not accept this token. The switch is turned back off, a failure toast
        // shows and no token is stored.
        connectSpotify("not-a-spotify-token")
        waitFor { !activity.findViewById<SwitchCompat>(R.id.create_box_spotify_toggle).isChecked }
        assertEquals(activity.getString(R.string.settings_spotify_login_failed), ShadowToast.getTextOfLatestToast())
        assertNull(StubData.read("users/u1/spotify_token"))

        // With a null token the switch is already off right after the answer, so no wait is
        // needed.
        connectSpotify(null)
        assertFalse(activity.findViewById<SwitchCompat>(R.id.create_box_spotify_toggle).isChecked)
    }

    @Test
    fun theDurationStaysBetweenFourAndFortyEightHours() {
        openForm()
        fillValidForm()
        val screen = confirmation()
        val time = activity.findViewById<TextView>(R.id.box_confirmation_time)
        // The confirmation screen starts at 24 hours in both the time label and the second
        // message.
        assertEquals(activity.getString(R.string.box_confirmation_time, 24), time.text.toString())
        assertEquals(activity.getString(R.string.box_confirmation_msg_2, 24), text(R.id.confirmation_msg_2))
        val normal = time.currentTextColor
        // Thirty one-hour steps up from 24 would give 54, but the value stops at 48 and the label
        // turns red at that limit.
        repeat(30) { click(R.id.box_time_increase) }
        assertEquals(48, screen.selectedTime)
        assertEquals(activity.getString(R.string.box_confirmation_time, 48), time.text.toString())
        assertEquals(activity.getColor(R.color.real_red), time.currentTextColor)
        // One step down from the limit restores the normal text color.
        click(R.id.box_time_decrease)
        assertEquals(normal, time.currentTextColor)
        // Fifty steps down from 47 stop at the lower limit of 4, which is also shown in red.
        repeat(50) { click(R.id.box_time_decrease) }
        assertEquals(4, screen.selectedTime)
        assertEquals(activity.getString(R.string.box_confirmation_msg_2, 4), text(R.id.confirmation_msg_2))
        assertEquals(activity.getColor(R.color.real_red), time.currentTextColor)

        // Each screen's own toolbar back icon pops one step: confirmation to form, then form to
        // home.
        back(R.id.toolbar_box_confirmation)
        assertTrue(AppRun.screen(activity) is CreateBoxFragment)
        back(R.id.toolbar_create_box)
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun createWritesTheBoxAndOpensIt() {
        openForm()
        fillValidForm()
        confirmation()
        // One step down from the default 24 leaves 23 hours, which the close_time bounds below
        // rely on.
        click(R.id.box_time_decrease)
        // Taken before the tap, so the stored close_time must lie between before + 23 h and the
        // current time + 23 h.
        val before = System.currentTimeMillis()
        click(R.id.confirm_create_box)
        waitForBoxScreen()

        val key = newBoxKey()!!
        val box = StubData.read("boxes/$key") as Map<*, *>
        // The box stores its own database key as its id.
        assertEquals(key, box["id"])
        assertEquals("Friday mix", box["name"])
        assertEquals("u1", box["host"])
        val closeTime = box["close_time"] as Long
        assertTrue(closeTime >= before + 23 * 3600_000L && closeTime <= System.currentTimeMillis() + 23 * 3600_000L)
        assertTrue(box["create_time"] is Long)
        // The same close time is listed under the host's boxlists entry. The openboxes entry keeps
        // the lowercased name and the close time as expiration_time.
        assertEquals(closeTime, StubData.read("boxlists/u1/$key"))
        assertEquals(mapOf("lc_name" to "friday mix", "expiration_time" to closeTime), StubData.read("openboxes/$key"))

        val screen = AppRun.screen(activity) as BoxFragment
        // The opened BoxFragment receives the new box as its argument.
        assertEquals(key, (screen.requireArguments().getSerializable("box") as Box).id)
        val prefs = activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        // Creating a box increments a counter in the app's shared preferences from 0 to 1.
        assertEquals(1, prefs.getInt("boxes_created_count", 0))
    }

    @Test
    fun aPinBoxKeepsItsPinAndOpensForTheHost() {
        openForm()
        fillValidForm()
        click(R.id.create_box_pin_toggle)
        listOf(R.id.create_box_pin_1, R.id.create_box_pin_2, R.id.create_box_pin_3, R.id.create_box_pin_4)
            .zip(listOf("4", "3", "2", "1")).forEach { (id, digit) -> type(id, digit) }
        confirmation()
        click(R.id.confirm_create_box)
        waitForBoxScreen()
        assertEquals("4321", StubData.read("boxes/${newBoxKey()}/pin"))
        // The host is not sent to the PIN screen.
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun createWithAPlaylistMakesThePlaylistFirst() {
        openForm()
        fillValidForm()
        connectSpotify(AppRun.spotify.issueUserToken("local_dj"))
        // The Spotify account must be stored before the confirmation screen, for the create tap to
        // make a playlist.
        waitFor { StubData.read("users/u1/spotify_id") != null }
        confirmation()
        click(R.id.confirm_create_box)
        waitForBoxScreen()

        val box = StubData.read("boxes/${newBoxKey()}") as Map<*, *>
        // The box is marked as having a playlist, and its playlist id exists as an empty playlist
        // on the local Spotify server.
        assertEquals(true, box["playlist_enabled"])
        val playlistId = box["playlist_id"] as String
        assertEquals(emptyList<String>(), AppRun.spotify.playlistTracks(playlistId))
    }

    @Test
    fun aRefusedPlaylistShowsTheErrorAndCreatesNothing() {
        openForm()
        fillValidForm()
        connectSpotify(AppRun.spotify.issueUserToken("local_dj"))
        waitFor { StubData.read("users/u1/spotify_id") != null }
        // The stored token has run out since.
        FirebaseDatabase.getInstance().getReference("users/u1/spotify_token").setValue("expired")
        AppRun.idle()
        confirmation()
        click(R.id.confirm_create_box)
        // The failure is reported by a toast, which the test polls for because the server answers
        // off the main thread.
        waitFor { ShadowToast.getTextOfLatestToast() == activity.getString(R.string.no_playlist_found) }
        // The create button is shown again, the progress bar is hidden, and no boxes node was
        // written.
        assertTrue(shown(R.id.confirm_create_box))
        assertFalse(shown(R.id.box_creation_progressbar))
        assertNull(StubData.read("boxes"))
        // The app then starts Spotify's LoginActivity for a result, to sign in again.
        assertEquals(LoginActivity::class.java.name, shadowOf(activity).nextStartedActivityForResult.intent.component!!.className)
    }
}
