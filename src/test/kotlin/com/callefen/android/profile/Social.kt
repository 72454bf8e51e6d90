package com.callefen.android.profile

import android.content.Context
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.navigation.fragment.NavHostFragment
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.google.firebase.StubData
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog

/** Starts the app over the social seed and moves about it as a user does. */
object Social {
    const val SEED = "stubs/seeds/profile.json"

    /** Seeds, marks the what's-new screen as seen and starts on home, signed in as `uid`. */
    fun start(uid: String = "u1"): MainActivity {
        AppRun.seed(SEED)
        if (uid != "u1") StubData.loadSeed(java.io.File(SEED).readText().replace("\"signedIn\": \"u1\"", "\"signedIn\": \"$uid\""))
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        return AppRun.start().get()
    }

    /** Follows a nav-graph action with a "uid" argument, as the app's own links do. */
    fun open(activity: MainActivity, action: Int, uid: String? = null): Fragment {
        val host = activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment
        host.navController.navigate(action, if (uid == null) Bundle() else Bundle().apply { putString("uid", uid) })
        AppRun.idle()
        return AppRun.screen(activity)!!
    }

    fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppRun.idle()
    }

    /** Takes the device off the network (AppUtils.isNetworkAvailable reads the active network). */
    fun offline(activity: MainActivity) {
        val manager = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
        org.robolectric.Shadows.shadowOf(manager).setActiveNetworkInfo(null)
    }

    /** Taps a toolbar's navigation (up) button. */
    fun up(activity: MainActivity, toolbar: Int) {
        val bar = activity.findViewById<androidx.appcompat.widget.Toolbar>(toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        AppRun.idle()
    }

    fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).isShown

    /** Taps a button of the dialog on top. */
    fun answer(which: Int = AlertDialog.BUTTON_POSITIVE) {
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(which).performClick()
        AppRun.idle()
    }

    fun menu(activity: MainActivity, toolbar: Int, item: Int) {
        activity.findViewById<androidx.appcompat.widget.Toolbar>(toolbar).menu.performIdentifierAction(item, 0)
        AppRun.idle()
    }
}
