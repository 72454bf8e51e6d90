package com.callefen.android

import android.graphics.Bitmap
import android.graphics.Canvas
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.StubData
import com.google.firebase.messaging.FirebaseMessaging
import com.spotify.sdk.android.auth.AuthorizationClient
import local.spotify.SpotifyWebApiServer
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.io.File
import java.io.FileOutputStream

/** Starts the app as Android does (MyApplication, then MainActivity) on seeded stand-ins. */
object AppRun {
    const val SIGNED_OUT = "stubs/seeds/signed_out.json"
    const val SIGNED_IN = "stubs/seeds/signed_in.json"

    /** The local Spotify Web API; the app's Spotify URLs point at it (set before the app reads them). */
    val spotify = SpotifyWebApiServer().also {
        it.start()
        System.setProperty("spotify.api.url", it.baseUrl())
        System.setProperty("spotify.accounts.url", it.baseUrl())
    }

    /** Empties every stand-in (their state is static and outlives a test), then loads a seed file. */
    fun seed(file: String) {
        StubData.reset()
        FirebaseMessaging.reset()
        ReviewManager.reset()
        AuthorizationClient.setLocalAccountToken(null)
        LoginManager.setLocalAccount(null)
        AccessToken.setCurrentAccessToken(null)
        StubData.loadSeedFile(file)
    }

    /** Writes JSON at a database path through the stand-in's real API, keeping the rest of the tree. */
    fun put(path: String, json: String) {
        fun plain(v: Any?): Any? = when (v) {
            is org.json.JSONObject -> v.keys().asSequence().associateWith { plain(v.get(it)) }
            is org.json.JSONArray -> (0 until v.length()).map { plain(v.get(it)) }
            org.json.JSONObject.NULL -> null
            else -> v
        }
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference(path)
            .setValue(plain(org.json.JSONTokener(json).nextValue()))
        idle()
    }

    /** Lets the Spotify login that the app started for request 1337 answer, and hands its result back. */
    fun answerSpotifyLogin(activity: MainActivity) {
        val started = shadowOf(activity).nextStartedActivityForResult
        check(started.requestCode == 1337 && started.intent.component!!.className == com.spotify.sdk.android.auth.LoginActivity::class.java.name)
        val login = shadowOf(Robolectric.buildActivity(com.spotify.sdk.android.auth.LoginActivity::class.java, started.intent).setup().get())
        shadowOf(activity).receiveResult(started.intent, login.resultCode, login.resultIntent)
        idle()
    }

    /** Marks this version's what's-new screen as seen, as after a first signed-in start. */
    fun whatsNewSeen() {
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", 0)
            .edit().putString("whats_new_version", "3.2.14").commit()
    }

    /** The controller of the activity that [start] started last, to turn or stop it. */
    lateinit var started: ActivityController<MainActivity>

    fun start(intent: android.content.Intent? = null): ActivityController<MainActivity> {
        val controller = if (intent == null) Robolectric.buildActivity(MainActivity::class.java)
        else Robolectric.buildActivity(MainActivity::class.java, intent)
        started = controller
        controller.setup()
        idle()
        return controller
    }

    fun idle() {
        repeat(5) { shadowOf(Looper.getMainLooper()).idle() }
    }

    fun screen(activity: MainActivity): Fragment? {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        return host.childFragmentManager.primaryNavigationFragment
    }

    fun texts(view: View): List<String> {
        if (!view.isShown) return emptyList()
        if (view is TextView) return listOfNotNull(view.text?.toString()?.takeIf { it.isNotBlank() })
        if (view is ViewGroup) return (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        return emptyList()
    }

    fun savePng(view: View, file: File) {
        val bitmap = Bitmap.createBitmap(view.width.coerceAtLeast(1), view.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        file.parentFile?.mkdirs()
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }
}
