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
import app.box.listeners.RequestDialogFragment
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

    /** Taps the box's row in home's list of open boxes, or in its recent boxes. */
    private fun openFromHome(activity: MainActivity, recent: Boolean = false): BoxFragment {
        val rowId = if (recent) R.id.recent_layout else R.id.gif_layout
        var row: View? = null
        waitFor {
            row = find(activity.window.decorView, "Friday mix").map { rowOf(it, rowId) }.firstOrNull { it != null }
            row != null
        }
        row!!.performClick()
        AppRun.idle()
        return AppRun.screen(activity) as BoxFragment
    }

    private fun rowOf(view: View, id: Int): View? = if (view.id == id) view else (view.parent as? View)?.let { rowOf(it, id) }

    private fun find(view: View, text: String): List<View> {
        if (view.isShown && view is TextView && view.text?.toString() == text) return listOf(view)
        if (view is ViewGroup) return (0 until view.childCount).flatMap { find(view.getChildAt(it), text) }
        return emptyList()
    }

    private fun back(box: BoxFragment) {
        val toolbar = box.binding!!.boxToolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        AppRun.idle()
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

        back(box)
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
        val name = StubData.read("users/gst7f3k2p9q/guest_name")
        assertTrue(AppRun.texts(prompt.window!!.decorView).any { it.endsWith(" $name (guest)") })
        prompt.findViewById<android.widget.CheckBox>(R.id.prompt_checkbox)!!.isChecked = true
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(prefs().getBoolean("box_prompt", true))

        back(box)
        openFromHome(activity, recent = true)
        assertTrue(ShadowDialog.getLatestDialog() === prompt)
    }

    /** What another visitor's request writes: the request, its list entry and its score entry. */
    private fun requestBy(uid: String, key: String, song: String, hot: Double = 1.0) {
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
            "requests/$key" to mapOf("song" to song, "box_id" to "b1", "user_id" to uid, "create_time" to 1700000300000L,
                "score" to 0L, "hot_score" to hot),
            "requestlists/b1/$key" to uid,
            "scorelists/b1/$key" to "$hot$key"))
        AppRun.idle()
    }

    @Test
    fun theScreenFollowsNewAndRemovedRequests() {
        val box = openFromHome(startAs("u1"))
        val binding = box.binding!!
        requestBy("u2", "-NaR3", "Third Song")
        assertTrue(visible(binding.boxNewRequestsBtn))
        assertEquals("3", binding.boxRequestCountLabel.text.toString())
        assertEquals(listOf("Newer Song", "Old Song"), songs(box))

        binding.boxNewRequestsBtn.performClick()
        AppRun.idle()
        assertFalse(visible(binding.boxNewRequestsBtn))
        assertEquals(listOf("Third Song", "Newer Song", "Old Song"), songs(box))

        write("requestlists/b1/-NaR2", null)
        assertEquals(listOf("Third Song", "Old Song"), songs(box))
        write("requestlists/b1", null)
        assertEquals(emptyList<String>(), songs(box))
        assertTrue(visible(binding.boxNoRequestsLayout))
    }

    @Test
    fun theHostsScreenMarksNewBoxNotificationsSeen() {
        openFromHome(startAs("host1"))
        write("boxnotifications/b1/-NaR9", false)
        assertEquals(true, StubData.read("boxnotifications/b1/-NaR9"))
    }

    @Test
    fun hotOrdersByHotScoreAndNewByAge() {
        val box = openFromHome(startAs("u1"))
        requestBy("u2", "-NaR3", "Third Song", hot = 3.0)
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        assertEquals(listOf("Old Song", "Third Song", "Newer Song"), songs(box))
        box.binding!!.newButton.performClick()
        AppRun.idle()
        assertEquals(listOf("Third Song", "Newer Song", "Old Song"), songs(box))
    }

    @Test
    fun scrollingNearTheEndAppendsTheNextOlderPage() {
        AppRun.seed(SEED)
        write("requestlists/b1", null)
        for (i in 1..25) requestBy("u2", "-NaP%02d".format(i), "Song %02d".format(i))
        prefs().edit().putString("whats_new_version", "3.2.14").commit()
        val box = openFromHome(AppRun.start().get())
        assertEquals((25 downTo 6).map { "Song %02d".format(it) }, songs(box))

        val list = box.binding!!.boxRequestList
        list.smoothScrollToPosition(19)
        pass(3000)
        AppRun.idle()
        assertEquals((25 downTo 1).map { "Song %02d".format(it) }, songs(box))
    }

    /** Taps the request button once the app's search token is there, and gives the request dialog. */
    private fun requestDialog(activity: MainActivity, box: BoxFragment): RequestDialogFragment {
        val repository = androidx.lifecycle.ViewModelProvider(activity)[com.callefen.android.application.AppRepository::class.java]
        waitFor { repository.boxIdLive.value != null }
        box.binding!!.guestFabBtn.performClick()
        AppRun.idle()
        return activity.supportFragmentManager.findFragmentByTag("Request song Fragment") as RequestDialogFragment
    }

    /** The keys the signed-in visitor has in the box's request list, other than the seeded ones. */
    private fun ownRequests(uid: String) =
        (StubData.read("requestlists/b1") as Map<*, *>).filter { it.value == uid }.keys.map { it as String }

    @Test
    fun aSpotifySongIsFoundPickedAndRequested() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val dialog = requestDialog(activity, box)
        val search = dialog.binding!!.spotifySearch
        search.requestFocus()
        search.setText("midnight")
        pass(800)
        waitFor { search.adapter.count > 0 }
        assertEquals("Neon Avenue - Midnight Drive", (search.adapter.getItem(0) as com.callefen.android.models.SpotifySong).title)
        search.showDropDown() // shown by the filter's end on a device, where the dialog window has focus
        val dropDown = android.widget.AutoCompleteTextView::class.java.getDeclaredField("mPopup")
        val popup = dropDown.apply { isAccessible = true }.get(search) as android.widget.ListPopupWindow
        val exactly = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        popup.listView!!.measure(exactly, exactly) // the popup window is not laid out here
        popup.listView!!.layout(0, 0, 600, 600)
        popup.performItemClick(0)
        assertEquals("Neon Avenue - Midnight Drive", search.text.toString())
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()

        val key = ownRequests("u1").single()
        val request = StubData.read("requests/$key") as Map<*, *>
        assertEquals("Neon Avenue - Midnight Drive", request["song"])
        assertEquals("tjfIZ4SOcMz9CPVNPkNa1H", request["spotify_trackid"])
        assertEquals(false, request["anonymous"])
        assertEquals("${request["hot_score"]}$key", StubData.read("scorelists/b1/$key"))
        assertEquals(1, prefs().getInt("songs_requested_count", 0))
        assertEquals("Neon Avenue - Midnight Drive", songs(box).first())
    }

    @Test
    fun aCustomSongNeedsSixToEightyCharactersAndAConfirmation() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val dialog = requestDialog(activity, box)
        val search = dialog.binding!!.spotifySearch
        search.setText("short")
        dialog.binding!!.requestButton.performClick()
        assertEquals(activity.getString(R.string.requestsong_tooshort), search.error)
        search.setText("x".repeat(81))
        dialog.binding!!.requestButton.performClick()
        assertEquals(activity.getString(R.string.requestsong_toolong), search.error)
        assertTrue(dialog.isAdded)

        search.setText("Our wedding song")
        dialog.binding!!.anonymousSwitch.isChecked = true
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()
        val confirm = latestDialog()
        assertTrue(AppRun.texts(confirm.window!!.decorView).contains(activity.getString(R.string.box_custom_song_dialog_title)))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        val request = StubData.read("requests/${ownRequests("u1").single()}") as Map<*, *>
        assertEquals("Our wedding song", request["song"])
        assertNull(request["spotify_trackid"])
        assertEquals(true, request["anonymous"])
    }

    @Test
    fun aVisitorWaitsTheBoxIntervalBetweenRequestsAlsoAfterReopening() {
        val activity = startAs("u1")
        write("boxes/b1/request_interval", 30)
        var box = openFromHome(activity)
        val dialog = requestDialog(activity, box)
        dialog.binding!!.spotifySearch.setText("Our wedding song")
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(box.binding!!.guestFabBtn.isClickable)
        assertTrue(visible(box.binding!!.boxIntervalLabel))

        back(box)
        box = openFromHome(activity)
        assertFalse(box.binding!!.guestFabBtn.isClickable)
        assertTrue(visible(box.binding!!.boxIntervalLabel))
        pass(30000)
        assertTrue(box.binding!!.guestFabBtn.isClickable)
        assertFalse(visible(box.binding!!.boxIntervalLabel))
    }

    @Test
    fun votesAddTakeBackAndSwap() {
        val box = openFromHome(startAs("u1"))
        val list = box.binding!!.boxRequestList
        fun vote(button: Int) {
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(button).performClick()
            AppRun.idle()
        }
        fun score() = StubData.read("requests/-NaR1/score")
        vote(R.id.up_button)
        assertEquals(4L, score())
        assertEquals(true, StubData.read("requests/-NaR1/upvotes/u1"))
        assertTrue((StubData.read("scorelists/b1/-NaR1") as String).endsWith("-NaR1"))
        vote(R.id.up_button)
        assertEquals(3L, score())
        assertNull(StubData.read("requests/-NaR1/upvotes/u1"))
        vote(R.id.up_button)
        vote(R.id.down_button)
        assertEquals(2L, score())
        assertNull(StubData.read("requests/-NaR1/upvotes/u1"))
        assertEquals(true, StubData.read("requests/-NaR1/downvotes/u1"))
    }

    @Test
    fun aClosedBoxShowsTheClosedLabelAndTakesNoVotesOrRequests() {
        AppRun.seed(SEED)
        write("boxes/b1/close_time", 1700000900000L)
        prefs().edit().putString("whats_new_version", "3.2.14").commit()
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "box_opened").putExtra("boxId", "b1")
        val box = AppRun.screen(AppRun.start(intent).get()) as BoxFragment
        val binding = box.binding!!
        assertEquals(box.getString(R.string.box_closed_label), binding.boxExpirationTime.text.toString())
        assertFalse(visible(binding.guestFabLayout))
        val row = binding.boxRequestList.findViewHolderForAdapterPosition(0)!!.itemView
        assertFalse(row.findViewById<View>(R.id.up_button).isEnabled)
        assertFalse(row.findViewById<View>(R.id.down_button).isEnabled)
    }

    companion object {
        const val SEED = "stubs/seeds/box_screen.json"
    }
}
