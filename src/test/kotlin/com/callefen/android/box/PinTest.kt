package com.callefen.android.box

import android.content.Context
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.google.firebase.StubData
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PinTest {
    private fun settle() = repeat(10) { AppRun.idle(); Thread.sleep(10) }

    @Test
    fun explore() {
        AppRun.seed("stubs/seeds/box_settings.json")
        StubData.loadSeed("""{"auth": {"accounts": [{"uid": "host1", "email": "maria@example.com"}, {"uid": "u1", "email": "alex@example.com"}], "signedIn": "u1"}}""")
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        val activity = AppRun.start().get()
        settle()
        println("SCREEN " + AppRun.screen(activity))
        AppRun.texts(activity.window.decorView).forEach { println("  " + it) }
    }
}
