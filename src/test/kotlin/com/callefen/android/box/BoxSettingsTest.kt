/*
 * Walks the host's box settings screen under Robolectric. start seeds the database from a JSON
 * file, commits a whats_new_version value to shared preferences and starts the main activity.
 * openBox then navigates to a box, and tapHostMenu opens settings and checks that the settings
 * screen is shown. Helpers read views by id, save through the toolbar menu, answer the newest
 * alert dialog and read StubData paths, and every helper that clicks calls settle so posted work
 * runs before asserting. Tests fill the form or press buttons, then compare database values,
 * labels, toasts and the screen shown afterwards.
 */
package com.callefen.android.box

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.navigation.fragment.NavHostFragment
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.Box
import com.google.android.material.slider.Slider
import com.google.android.material.switchmaterial.SwitchMaterial
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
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
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The host's box settings screen, reached from home → own box → host menu. */
@RunWith(RobolectricTestRunner::class)
class BoxSettingsTest {
    /**
     * Set by start. Every helper that reads views uses it, so each test must call start, directly
     * or through openSettings, first.
     */
    private lateinit var activity: MainActivity

    /**
     * Ten idle passes with short sleeps give chained posts and work from other threads the chance
     * to reach the main looper, where a single idle may not.
     */
    private fun settle() = repeat(10) { AppRun.idle(); Thread.sleep(10) }

    private fun waitFor(condition: () -> Boolean) {
        // Polls for up to five seconds, idling every 50 ms. The last assert fails the test if the
        // condition is still false when time runs out.
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) { AppRun.idle(); Thread.sleep(50) }
        assertTrue(condition())
    }

    private fun start() {
        AppRun.seed("stubs/seeds/box_settings.json")
        // commit writes the preference synchronously, so it is stored before the activity starts.
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        settle()
    }

    /** Opens a box of the host's through the nav graph, as home's list does. */
    private fun openBox(boxId: String) {
        // Passes a serializable Box, built with the name read from the database, as home's list
        // does. The host is host1 for every box opened this way.
        NavHostFragment.findNavController(AppRun.screen(activity)!!).navigate(R.id.action_global_boxFragment,
            Bundle().apply { putSerializable("box", Box(id = boxId, host = "host1", name = db("boxes/$boxId/name") as String)) })
        settle()
    }

    private fun openSettings(boxId: String) {
        start()
        openBox(boxId)
        tapHostMenu()
    }

    private fun tapHostMenu() {
        // Performing the menu item directly runs the same handler a tap on the host's settings
        // item would.
        activity.findViewById<Toolbar>(R.id.box_toolbar).menu.performIdentifierAction(R.id.action_box_settings, 0)
        settle()
        assertTrue(AppRun.screen(activity) is BoxSettingsFragment)
    }

    private fun <T : View> view(id: Int): T = activity.findViewById(id)
    private fun text(id: Int) = view<TextView>(id).text.toString()
    private fun string(id: Int, vararg args: Any) = activity.getString(id, *args)
    private fun tap(id: Int) { view<View>(id).performClick(); settle() }
    private fun save() { activity.findViewById<Toolbar>(R.id.toolbar_box_settings).menu.performIdentifierAction(R.id.action_box_save, 0); settle() }
    /**
     * Clicks the given button on the most recent dialog, which must be an AlertDialog or the cast
     * throws.
     */
    private fun answer(which: Int) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick(); settle()
    }
    private fun dialogMessage() = (ShadowDialog.getLatestDialog() as AlertDialog).findViewById<TextView>(android.R.id.message)!!.text.toString()
    private fun toast() = ShadowToast.getTextOfLatestToast()
    private fun pinDigits() = listOf(R.id.box_settings_pin_1, R.id.box_settings_pin_2, R.id.box_settings_pin_3, R.id.box_settings_pin_4)
    /**
     * Joins the four pin fields' texts, so all-empty fields give an empty string.
     */
    private fun shownPin() = pinDigits().joinToString("") { text(it) }
    /**
     * Writes one character into each field, so the pin must have at least four characters or
     * substring throws.
     */
    private fun typePin(pin: String) = pinDigits().forEachIndexed { i, id -> view<EditText>(id).setText(pin.substring(i, i + 1)) }
    private fun db(path: String) = StubData.read(path)

    /** Home's row (gif_layout) of an open box. */
    private fun homeRow(view: View, text: String): View? {
        // Depth-first search that returns the first gif_layout view whose texts include the given
        // text, or null if there is none.
        if (view.id == R.id.gif_layout && AppRun.texts(view).contains(text)) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) homeRow(view.getChildAt(i), text)?.let { return it }
        return null
    }

    @Test
    fun theHostOpensSettingsFromHomeAndSeesTheBox() {
        start()
        // Home's list fills in asynchronously, so the row is waited for before it is tapped.
        waitFor { homeRow(activity.window.decorView, "Friday mix") != null }
        homeRow(activity.window.decorView, "Friday mix")!!.performClick()
        settle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
        tapHostMenu()

        assertEquals("Friday mix", text(R.id.box_settings_name))
        assertEquals("Bring your tunes", text(R.id.box_settings_description))
        assertEquals(string(R.string.box_settings_interval_seconds, 5), text(R.id.box_settings_interval))
        // The slider value is in seconds: 5 matches the 5-second label.
        assertEquals(5f, view<Slider>(R.id.request_interval_picker).value)
        assertEquals(string(R.string.box_settings_pause_btn_label), text(R.id.box_settings_pause_btn))
        assertEquals(string(R.string.box_settings_create_playlist_label), text(R.id.box_settings_playlist_btn))
        assertEquals(View.VISIBLE, view<View>(R.id.open_box_options).visibility)
        // An open box shows its open options and hides delete.
        assertEquals(View.GONE, view<View>(R.id.box_settings_delete_btn).visibility)
        assertFalse(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
    }

    @Test
    fun aBoxWithMinutesShowsThemAndItsReadOnlyPin() {
        openSettings("b_pin")
        // b_pin's interval of 120 seconds shows as 2 minutes on the label and as 120 on the
        // slider.
        assertEquals(string(R.string.box_settings_interval_minutes, 2), text(R.id.box_settings_interval))
        assertEquals(120f, view<Slider>(R.id.request_interval_picker).value)
        assertTrue(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
        assertEquals("1234", shownPin())
        // An existing pin is shown read-only until the host chooses to change it.
        assertFalse(view<EditText>(R.id.box_settings_pin_1).isEnabled)
        assertEquals(View.VISIBLE, view<View>(R.id.change_pin_layout).visibility)
    }

    @Test
    fun saveWritesTheFormAndTellsTheHost() {
        openSettings("b1")
        view<EditText>(R.id.box_settings_name).setText("Saturday Mix")
        view<EditText>(R.id.box_settings_description).setText("New info")
        // Saving with the slider at 90 is expected to store 60 and relabel the interval as 1
        // minute.
        view<Slider>(R.id.request_interval_picker).value = 90f
        save()

        assertEquals("Saturday Mix", db("boxes/b1/name"))
        // The name is also stored lower-cased, both on the box and in its openboxes entry.
        assertEquals("saturday mix", db("boxes/b1/lc_name"))
        assertEquals("saturday mix", db("openboxes/b1/lc_name"))
        assertEquals("New info", db("boxes/b1/info"))
        assertEquals(60L, db("boxes/b1/request_interval"))
        // No gif was picked, so none is stored.
        assertNull(db("boxes/b1/gif_id"))
        assertEquals(string(R.string.box_settings_updated), toast())
        assertNotNull(db("boxes/b1/url"))
        assertEquals(string(R.string.box_settings_interval_minute, 1), text(R.id.box_settings_interval))
    }

    @Test
    fun saveRefusesABadNameAndWorksOnlyOnline() {
        openSettings("b1")
        view<EditText>(R.id.box_settings_name).setText("ab")
        save()
        // "ab" is below the name's minimum length, so the error shows and the database keeps the
        // old name.
        assertEquals(string(R.string.create_box_box_name_min_limit_hint), view<EditText>(R.id.box_settings_name).error)
        assertEquals("Friday mix", db("boxes/b1/name"))

        view<EditText>(R.id.box_settings_name).setText("Long enough")
        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes save refuse with the no-internet toast and write
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        save()
        assertEquals(string(R.string.no_internet), toast())
        assertEquals("Friday mix", db("boxes/b1/name"))
    }

    @Test
    fun theSliderLabelShowsSecondsOrWholeMinutes() {
        openSettings("b1")
        val slider = view<Slider>(R.id.request_interval_picker)
        // Below 60 seconds the label shows seconds, and from 60 up it shows whole minutes, with
        // 115 shown as 2.
        slider.value = 45f
        assertEquals(string(R.string.box_settings_interval_seconds, 45), text(R.id.box_settings_interval))
        slider.value = 60f
        assertEquals(string(R.string.box_settings_interval_minute, 1), text(R.id.box_settings_interval))
        slider.value = 115f
        assertEquals(string(R.string.box_settings_interval_minutes, 2), text(R.id.box_settings_interval))
        slider.value = 300f
        assertEquals(string(R.string.box_settings_interval_minutes, 5), text(R.id.box_settings_interval))
        slider.value = 90f
        // A database write of 90 from outside refreshes the label, which then reads 2 minutes.
        BoxRun.write("boxes/b1/request_interval", 90)
        settle()
        assertEquals(string(R.string.box_settings_interval_minutes, 2), text(R.id.box_settings_interval))
    }

    @Test
    fun aPickedGifIsSavedWithTheBox() {
        openSettings("b1")
        tap(R.id.pick_gif_layout)
        // Item 2 of the gif chooser is picked, and its id is stored on save.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2)
        settle()
        save()
        assertEquals("KLzdocJ2isAjIhKtJ0", db("boxes/b1/gif_id"))
    }

    @Test
    fun pauseAndResume() {
        openSettings("b1")
        tap(R.id.box_settings_pause_btn)
        assertEquals(true, db("boxes/b1/paused"))
        // paused_time is checked only for being a Long.
        assertTrue(db("boxes/b1/paused_time") is Long)
        assertEquals(string(R.string.box_settings_resume_btn_label), text(R.id.box_settings_pause_btn))

        tap(R.id.box_settings_pause_btn)
        assertEquals(false, db("boxes/b1/paused"))
        assertEquals(string(R.string.box_settings_pause_btn_label), text(R.id.box_settings_pause_btn))
    }

    @Test
    fun closingTheBoxReturnsHome() {
        openSettings("b1")
        tap(R.id.box_settings_close_btn)
        answer(DialogInterface.BUTTON_POSITIVE)

        // Confirming the close sets closed and host_away with their times, records the box in the
        // host's box list, removes its openboxes entry and returns home.
        assertEquals(true, db("boxes/b1/closed"))
        assertEquals(true, db("boxes/b1/host_away"))
        assertTrue(db("boxes/b1/close_time") is Long)
        assertTrue(db("boxes/b1/host_away_time") is Long)
        assertTrue(db("boxlists/host1/b1") is Long)
        assertNull(db("openboxes/b1"))
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun aClosedBoxCanBeDeleted() {
        openSettings("b_old")
        // b_old is closed, so delete shows and the open-box options hide.
        assertEquals(View.VISIBLE, view<View>(R.id.box_settings_delete_btn).visibility)
        assertEquals(View.GONE, view<View>(R.id.open_box_options).visibility)

        tap(R.id.box_settings_delete_btn)
        answer(DialogInterface.BUTTON_POSITIVE)
        // Confirming the delete removes the whole box node.
        assertNull(db("boxes/b_old"))
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun thePlayedNotificationSwitchIsStored() {
        openSettings("b1")
        // The switch writes its value straight away, without a save.
        tap(R.id.box_settings_played_notification_toggle)
        assertEquals(true, db("boxes/b1/played_notification"))
    }

    @Test
    fun settingAPinNeedsFourDigits() {
        openSettings("b1")
        // Turning the toggle on unlocks the pin fields and labels the save button for adding a
        // pin.
        tap(R.id.box_settings_pin_toggle)
        assertTrue(view<EditText>(R.id.box_settings_pin_1).isEnabled)
        assertEquals(string(R.string.box_settings_add_pin_label), text(R.id.save_pin_change))

        // A single digit is refused with the pin error message.
        view<EditText>(R.id.box_settings_pin_1).setText("4")
        tap(R.id.save_pin_change)
        assertEquals(View.VISIBLE, view<View>(R.id.box_settings_pin_error_msg).visibility)

        typePin("4821")
        tap(R.id.save_pin_change)
        // Confirming stores the pin, locks the fields and keeps the toggle on.
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("4821", db("boxes/b1/pin"))
        assertEquals("4821", shownPin())
        assertFalse(view<EditText>(R.id.box_settings_pin_1).isEnabled)
        assertTrue(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
    }

    @Test
    fun cancellingANewPinClearsIt() {
        openSettings("b1")
        tap(R.id.box_settings_pin_toggle)
        typePin("4821")
        tap(R.id.save_pin_change)
        // Declining the confirmation stores nothing, clears the fields and turns the toggle off.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertNull(db("boxes/b1/pin"))
        assertEquals("", shownPin())
        assertFalse(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
    }

    @Test
    fun changingThePinKeepsOrClearsTheWhitelist() {
        openSettings("b_pin")
        tap(R.id.change_pin_button)
        assertTrue(view<EditText>(R.id.box_settings_pin_1).isEnabled)
        typePin("5678")
        tap(R.id.save_pin_change)
        // With a pin already set, the confirmation asks about kicking users. Positive keeps the
        // whitelist, and negative clears the box's whole whitelist, while both store the new pin.
        assertEquals(string(R.string.box_settings_kick_users), dialogMessage())
        answer(DialogInterface.BUTTON_POSITIVE)
        assertEquals("5678", db("boxes/b_pin/pin"))
        assertEquals(true, db("box-whitelist/b_pin/u9"))
        assertEquals("5678", shownPin())

        tap(R.id.change_pin_button)
        typePin("9012")
        tap(R.id.save_pin_change)
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertEquals("9012", db("boxes/b_pin/pin"))
        assertNull(db("box-whitelist/b_pin"))

        tap(R.id.change_pin_button)
        typePin("3333")
        // Cancelling a change brings back the stored pin and locks the fields again.
        tap(R.id.cancel_pin_change)
        assertEquals("9012", shownPin())
        assertFalse(view<EditText>(R.id.box_settings_pin_1).isEnabled)
    }

    @Test
    fun removingThePinAsksFirst() {
        openSettings("b_pin")
        tap(R.id.box_settings_pin_toggle)
        // Turning the toggle off asks first, and declining keeps both the switch and the pin.
        answer(DialogInterface.BUTTON_NEGATIVE)
        assertTrue(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
        assertEquals("1234", db("boxes/b_pin/pin"))

        tap(R.id.box_settings_pin_toggle)
        answer(DialogInterface.BUTTON_POSITIVE)
        assertNull(db("boxes/b_pin/pin"))
        assertEquals("", shownPin())
        assertFalse(view<SwitchMaterial>(R.id.box_settings_pin_toggle).isChecked)
    }

    @Test
    fun anEnabledPlaylistOpensInSpotify() {
        start()
        // These values are written after start but before the box opens, so settings already see
        // an enabled playlist.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf<String, Any>(
            "boxes/b1/playlist_enabled" to true, "boxes/b1/playlist_id" to "pl1", "users/host1/spotify_id" to "local_dj"))
        openBox("b1")
        tapHostMenu()
        assertEquals(string(R.string.box_settings_view_playlist_label), text(R.id.box_settings_playlist_btn))
        tap(R.id.box_settings_playlist_btn)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        // The view link is built from the host's Spotify id and the playlist id.
        assertEquals("https://open.spotify.com/user/local_dj/playlist/pl1", intent.dataString)
    }

    @Test
    fun connectingSpotifyCreatesThePlaylist() {
        openSettings("b1")
        // A user token from AppRun.spotify is set as the local account token, so the Spotify login
        // below resolves to that account.
        AuthorizationClient.setLocalAccountToken(AppRun.spotify.issueUserToken("local_dj"))
        tap(R.id.box_settings_playlist_btn)
        // Two confirmations are answered before the login is handled.
        answer(DialogInterface.BUTTON_POSITIVE)
        answer(DialogInterface.BUTTON_POSITIVE)

        AppRun.answerSpotifyLogin(activity)

        // The playlist is created asynchronously, so both the database flag and the button label
        // are waited for.
        waitFor { db("boxes/b1/playlist_enabled") == true }
        val playlistId = db("boxes/b1/playlist_id") as String
        assertNotNull(AppRun.spotify.playlistTracks(playlistId))
        assertEquals("local_dj", db("users/host1/spotify_id"))
        waitFor { text(R.id.box_settings_playlist_btn) == string(R.string.box_settings_view_playlist_label) }
        assertEquals(string(R.string.box_settings_updated), toast())
    }

    @Test
    fun withoutASignedInUserSettingsGoBack() {
        start()
        openBox("b1")
        // Signing out after the box is open makes the host menu stay on the box screen.
        FirebaseAuth.getInstance().signOut()
        activity.findViewById<Toolbar>(R.id.box_toolbar).menu.performIdentifierAction(R.id.action_box_settings, 0)
        settle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun theToolbarGoesBackToTheBox() {
        openSettings("b1")
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_box_settings)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }
}
