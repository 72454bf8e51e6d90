package com.callefen.android.box

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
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
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** The box screen as every visitor uses it (issue 7), opened from home's list as a user taps. */
@RunWith(RobolectricTestRunner::class)
class BoxScreenTest {
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

    /** Seeds the box screen data, signs [uid] in and starts the app on home. */
    private fun startAs(uid: String): MainActivity {
        AppRun.seed(SEED)
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "u1", "email": "a@example.com"}, {"uid": "u2", "email": "r@example.com"},
            {"uid": "host1", "email": "m@example.com"}, {"uid": "gst7f3k2p9q", "anonymous": true}], "signedIn": "$uid"}}""")
        prefs().edit().putString("whats_new_version", "3.2.14").commit()
        return AppRun.start().get()
    }

    private fun openFromHome(activity: MainActivity): BoxFragment {
        var row = find(activity.window.decorView, "Friday mix")
        while (row != null && row.id != R.id.gif_layout) row = row.parent as? View
        row!!.performClick()
        AppRun.idle()
        return AppRun.screen(activity) as BoxFragment
    }

    private fun find(view: View, text: String): View? {
        if (view.isShown && view is TextView && view.text?.toString() == text) return view
        if (view is ViewGroup) for (i in 0 until view.childCount) find(view.getChildAt(i), text)?.let { return it }
        return null
    }

    private fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        AppRun.idle()
    }

    private fun songs(box: BoxFragment) = box.requestList.map { it.song }

    private fun visible(view: View) = view.visibility == View.VISIBLE

    /** Runs the main looper's clock forward, as time passes on a device. */
    private fun pass(millis: Long) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
    }

    /** Waits for a result that comes from another thread (OkHttp, the filter thread). */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            AppRun.idle()
            Thread.sleep(50)
        }
        AppRun.idle()
    }

    private fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    @Test
    fun openingABoxShowsItsHeaderAndMarksTheViewer() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val binding = box.binding!!
        assertEquals("Friday mix", binding.boxToolbarTitle.text.toString())
        assertEquals("djmaria", binding.boxHostName.text.toString())
        assertTrue(binding.boxExpirationTime.text.isNotBlank())
        assertEquals(true, StubData.read("viewers/b1/u1"))
        assertEquals("1", binding.boxUserCountLabel.text.toString())
        assertEquals("2", binding.boxRequestCountLabel.text.toString())
        assertEquals("b1", prefs().getString("open_box_id", null))
        assertTrue(prefs().getString("recent_box_ids", "")!!.contains("\"b1\""))
        assertTrue(visible(binding.guestFabLayout))

        val toolbar = binding.boxToolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun aVisitorOfAPinBoxWithoutWhitelistEntryGetsThePinScreen() {
        AppRun.seed(SEED)
        write("boxes/b1/pin", "1234")
        prefs().edit().putString("whats_new_version", "3.2.14").commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "box_opened").putExtra("boxId", "b1")
        val activity = AppRun.start(intent).get()
        assertTrue(AppRun.screen(activity) is PinFragment)
    }

    @Test
    fun anAnonymousVisitorIsPromptedUntilTheTickIsSet() {
        val activity = startAs("gst7f3k2p9q")
        val box = openFromHome(activity)
        val prompt = latestDialog()
        assertTrue(prompt.isShowing)
        println("PROMPT " + AppRun.texts(prompt.window!!.decorView) + " " + StubData.read("users/gst7f3k2p9q"))
        assertTrue(AppRun.texts(prompt.window!!.decorView).any { it.contains("Otter42 (guest)") })
        prompt.findViewById<android.widget.CheckBox>(R.id.prompt_checkbox)!!.isChecked = true
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(prefs().getBoolean("box_prompt", true))

        box.binding!!.boxToolbar.let { t -> (0 until t.childCount).map { t.getChildAt(it) }.first { it is android.widget.ImageButton } }.performClick()
        AppRun.idle()
        openFromHome(activity)
        assertTrue(ShadowDialog.getLatestDialog() === prompt)
    }

    companion object {
        const val SEED = "stubs/seeds/box_screen.json"
    }
}
