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
    private lateinit var activity: MainActivity

    private fun settle() = repeat(10) { AppRun.idle(); Thread.sleep(10) }

    private fun find(view: View, text: String): View? {
        if (view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    /** Signs in as u1, who follows the host of the PIN box "Sam secret set", and opens it from home. */
    private fun openThePinBoxFromHome() {
        AppRun.seed("stubs/seeds/box_settings.json")
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "host2", "email": "sam@example.com"},
            {"uid": "u1", "email": "alex@example.com"}], "signedIn": "u1"}}""")
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        activity = AppRun.start().get()
        settle()
        openFromHome()
    }

    private fun openFromHome() {
        val end = System.currentTimeMillis() + 5000
        while (find(activity.window.decorView, "Sam secret set") == null && System.currentTimeMillis() < end) settle()
        println("DEBUG " + AppRun.screen(activity) + " " + AppRun.texts(activity.window.decorView))
        var row = find(activity.window.decorView, "Sam secret set")
        while (row != null && row.id != R.id.gif_layout) row = row.parent as? View
        row!!.performClick()
        settle()
    }

    private fun pin(n: Int) = activity.findViewById<EditText>(
        listOf(R.id.pin_1, R.id.pin_2, R.id.pin_3, R.id.pin_4)[n])

    private fun type(digits: String) = digits.forEachIndexed { i, c -> pin(i).setText(c.toString()) }

    private fun submit() { activity.findViewById<View>(R.id.submit_button).performClick(); settle() }

    @Test
    fun aPinBoxAsksForThePin() {
        openThePinBoxFromHome()
        assertTrue(AppRun.screen(activity) is PinFragment)
        assertEquals(activity.getString(R.string.pin_code_desc, "samspins"),
            activity.findViewById<TextView>(R.id.description_label).text.toString())
        pin(0).requestFocus()
        pin(0).setText("2")
        assertTrue(pin(1).hasFocus())
    }

    @Test
    fun aWrongPinIsRefused() {
        openThePinBoxFromHome()
        type("1357")
        submit()
        assertEquals("Wrong pin", ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.screen(activity) is PinFragment)
        assertNull(StubData.read("box-whitelist/b_secret"))
    }

    @Test
    fun theRightPinLetsTheVisitorInAndIsRemembered() {
        openThePinBoxFromHome()
        type("2468")
        submit()
        assertEquals(true, StubData.read("box-whitelist/b_secret/u1"))
        val screen = AppRun.screen(activity)
        assertTrue(screen is BoxFragment)
        assertEquals(true, (screen!!.requireArguments().getSerializable("box") as Box).whitelisted)

        activity.onBackPressedDispatcher.onBackPressed()
        settle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        openFromHome()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun doneOnTheLastDigitSubmits() {
        openThePinBoxFromHome()
        type("2468")
        pin(3).onEditorAction(EditorInfo.IME_ACTION_DONE)
        settle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun cancelAndTheToolbarGoBack() {
        openThePinBoxFromHome()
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
