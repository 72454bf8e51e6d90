/*
 * Robolectric tests that drive MainActivity through the PIN screen of a box the signed-in user u1
 * does not host. Each test calls openThePinBoxFromHome first. That seeds the box settings and an
 * auth state with u1 signed in, marks the what's-new screen as seen, starts the activity and taps
 * the box row on home. The helpers then type digits into the four PIN fields and submit. Outcomes
 * are read from the visible fragment, the latest toast and the database paths under box-whitelist.
 */
package com.callefen.android.box

import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.Box
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** A visitor opening a PIN-protected box of a followed host. */
@RunWith(RobolectricTestRunner::class)
class PinTest {
    /**
     * Assigned only in openThePinBoxFromHome, so every helper that reads it needs that call to
     * have run first, or Kotlin throws UninitializedPropertyAccessException.
     */
    private lateinit var activity: MainActivity

    /**
     * Ten rounds of idling the main looper, each followed by a 10 ms sleep, give asynchronous
     * database callbacks about 100 ms to post their results. A single idle could run before a
     * callback has arrived.
     */
    private fun settle() = repeat(10) { AppRun.idle(); Thread.sleep(10) }

    /** The row (of the given layout id) that shows a text. */
    private fun row(view: View, text: String, rowId: Int): View? {
        // Depth-first search: a view with the wanted layout id whose collected texts include the
        // text matches before any of its children are searched.
        if (view.id == rowId && AppRun.texts(view).contains(text)) return view
        // Returns the first match found in child order, so nested matches deeper in a later
        // sibling are never reached.
        if (view is ViewGroup) for (i in 0 until view.childCount) row(view.getChildAt(i), text, rowId)?.let { return it }
        return null
    }

    /** Signs in as u1, who follows the host of the PIN box "Sam secret set", and opens it from home. */
    private fun openThePinBoxFromHome() {
        // The settings seed comes first and the auth seed after it, so the auth seed's signedIn
        // value decides the user.
        AppRun.seed("stubs/seeds/box_settings.json")
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "host2", "email": "sam@example.com"},
            {"uid": "u1", "email": "alex@example.com"}], "signedIn": "u1"}}""")
        // Storing the current what's-new version lets the app open home directly instead of the
        // what's-new screen.
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        settle()
        openFromHome()
    }

    /** Taps the box in home's list of open boxes, or with recent = true in the recent boxes. */
    private fun openFromHome(recent: Boolean = false) {
        // The open-boxes list and the recent list use different row layouts, so the search must
        // use the id of the list being tapped.
        val rowId = if (recent) R.id.recent_layout else R.id.gif_layout
        // Polls for up to 5 s because the home lists fill asynchronously.
        val end = System.currentTimeMillis() + 5000
        while (row(activity.window.decorView, "Sam secret set", rowId) == null && System.currentTimeMillis() < end) settle()
        // If the row never appeared within the deadline, the !! throws a NullPointerException and
        // fails the test here.
        row(activity.window.decorView, "Sam secret set", rowId)!!.performClick()
        settle()
    }

    /**
     * n indexes the four fields from 0 to 3. Any other n throws IndexOutOfBoundsException.
     */
    private fun pin(n: Int) = activity.findViewById<EditText>(
        listOf(R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4)[n])

    /**
     * Puts character i into field i. For "2468", pin_1 gets "2", pin_2 "4", pin_3 "6" and pin_4
     * "8". More than four digits would throw.
     */
    private fun type(digits: String) = digits.forEachIndexed { i, c -> pin(i).setText(c.toString()) }

    private fun submit() { activity.findViewById<View>(R.id.submit_button).performClick(); settle() }

    @Test
    fun aPinBoxAsksForThePin() {
        openThePinBoxFromHome()
        assertTrue(AppRun.screen(activity) is PinFragment)
        // The description is the pin_code_desc string formatted with the host's username.
        assertEquals(activity.getString(R.string.pin_code_desc, "samspins"),
            activity.findViewById<TextView>(R.id.description_label).text.toString())
        // Focus has to be on the first field before typing, for the change to move it on to the
        // second field.
        pin(0).requestFocus()
        pin(0).setText("2")
        assertTrue(pin(1).hasFocus())
    }

    @Test
    fun aWrongPinIsRefused() {
        openThePinBoxFromHome()
        type("1357")
        submit()
        // A wrong PIN leaves the screen in place and writes no whitelist node for the box.
        assertEquals("Wrong pin", ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.screen(activity) is PinFragment)
        assertNull(StubData.read("box-whitelist/b_secret"))
    }

    @Test
    fun theRightPinLetsTheVisitorInAndIsRemembered() {
        openThePinBoxFromHome()
        type("2468")
        submit()
        // The right PIN records u1 as true under the box's whitelist.
        assertEquals(true, StubData.read("box-whitelist/b_secret/u1"))
        val screen = AppRun.screen(activity)
        assertTrue(screen is BoxFragment)
        // The box passed to BoxFragment as its argument is already marked whitelisted.
        assertEquals(true, (screen!!.requireArguments().getSerializable("box") as Box).whitelisted)

        // Going back and reopening the box from the open list, and then from the recent list,
        // checks that the remembered whitelist skips the PIN both ways.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        openFromHome()
        assertTrue(AppRun.screen(activity) is BoxFragment)
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        openFromHome(recent = true)
        assertTrue(AppRun.screen(activity) is BoxFragment)

        // A PIN change that lets nobody stay clears the whitelist: the PIN is asked again.
        FirebaseDatabase.getInstance().getReference("box-whitelist/b_secret").removeValue()
        // The whitelist node is gone by now, so the next open has to read the removal rather than
        // a cached state.
        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        openFromHome()
        assertTrue(AppRun.screen(activity) is PinFragment)
    }

    @Test
    fun doneOnTheLastDigitSubmits() {
        openThePinBoxFromHome()
        type("2468")
        // The IME done action on the last field submits the PIN, with no tap on the submit button.
        pin(3).onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun cancelAndTheToolbarGoBack() {
        openThePinBoxFromHome()
        // The cancel button returns to home.
        activity.findViewById<View>(R.id.cancel_button).performClick()
        settle()
        assertTrue(AppRun.screen(activity) is HomeFragment)

        openFromHome()
        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_pin)
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        settle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }
}
