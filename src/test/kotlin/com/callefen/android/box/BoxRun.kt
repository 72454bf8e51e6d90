package com.callefen.android.box

import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.ViewModelProvider
import app.box.listeners.RequestDialogFragment
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.application.AppRepository
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Steps the box screen tests share: a seeded start, opening the box as a user taps, waiting. */
object BoxRun {
    const val SEED = "stubs/seeds/box_screen.json"

    fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

    /** Seeds the box screen data (then [setup]), signs [uid] in and starts the app on home. */
    fun startAs(uid: String, setup: () -> Unit = {}): MainActivity {
        AppRun.seed(SEED)
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "u1", "email": "a@example.com"}, {"uid": "u2", "email": "r@example.com"},
            {"uid": "host1", "email": "m@example.com"}, {"uid": "gst7f3k2p9q", "anonymous": true}], "signedIn": "$uid"}}""")
        setup()
        AppRun.whatsNewSeen()
        return AppRun.start().get()
    }

    /** Starts the app from a tap on a "box opened" notification of box b1. */
    fun startFromNotification(uid: String, setup: () -> Unit = {}): MainActivity {
        val intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
            .putExtra("type", "box_opened").putExtra("boxId", "b1")
        AppRun.seed(SEED)
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "$uid", "email": "x@example.com"}], "signedIn": "$uid"}}""")
        setup()
        AppRun.whatsNewSeen()
        return AppRun.start(intent).get()
    }

    /** Taps the box's row in home's list of open boxes, or in its recent boxes. */
    fun openFromHome(activity: MainActivity, recent: Boolean = false, beforeTap: () -> Unit = {}): BoxFragment {
        val rowId = if (recent) R.id.recent_layout else R.id.gif_layout
        var row: View? = null
        waitFor {
            row = find(activity.window.decorView, "Friday mix").map { rowOf(it, rowId) }.firstOrNull { it != null }
            row != null
        }
        beforeTap()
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

    /** The toolbar's back arrow. */
    fun back(box: BoxFragment) {
        val toolbar = box.binding!!.boxToolbar
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        AppRun.idle()
    }

    fun write(path: String, value: Any?) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value)
        AppRun.idle()
    }

    /** What a visitor's request writes: the request, its list entry and its score entry. */
    fun requestBy(uid: String, key: String, song: String, hot: Double = 1.0, trackId: String? = null) {
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
            "requests/$key" to mapOf("song" to song, "box_id" to "b1", "user_id" to uid, "create_time" to 1700000300000L,
                "score" to 0L, "hot_score" to hot, "spotify_trackid" to trackId),
            "requestlists/b1/$key" to uid,
            "scorelists/b1/$key" to "$hot$key"))
        AppRun.idle()
    }

    fun songs(box: BoxFragment) = box.requestList.map { it.song }

    fun visible(view: View) = view.visibility == View.VISIBLE

    /** Runs the main looper's clock forward in short steps, as time passes on a device. */
    fun pass(millis: Long) {
        for (step in 0 until millis step 100) shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(minOf(100, millis - step)))
    }

    /** Waits for a result that comes from another thread (OkHttp, the filter thread). */
    fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5000
        while (!condition() && System.currentTimeMillis() < end) {
            AppRun.idle()
            Thread.sleep(50)
        }
        AppRun.idle()
    }

    fun latestDialog() = ShadowDialog.getLatestDialog() as AlertDialog

    /** Taps the request button once the app's search token is there, and gives the request dialog. */
    fun requestDialog(activity: MainActivity, box: BoxFragment): RequestDialogFragment {
        val repository = ViewModelProvider(activity)[AppRepository::class.java]
        waitFor { repository.boxIdLive.value != null }
        box.binding!!.guestFabBtn.performClick()
        AppRun.idle()
        return activity.supportFragmentManager.findFragmentByTag("Request song Fragment") as RequestDialogFragment
    }

    /** Requests a song typed in (no Spotify pick) and confirms it as a custom song. */
    fun requestCustomSong(activity: MainActivity, box: BoxFragment, song: String) {
        val dialog = requestDialog(activity, box)
        dialog.binding!!.spotifySearch.setText(song)
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
    }
}
