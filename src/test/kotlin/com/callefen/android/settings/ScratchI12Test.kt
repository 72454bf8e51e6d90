package com.callefen.android.settings

import com.callefen.android.AppRun
import com.google.firebase.auth.FirebaseAuth
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ScratchI12Test {
    @Test
    fun clock() {
        AppRun.seed(AppRun.SIGNED_IN)
        val a = System.currentTimeMillis()
        ShadowSystemClock.advanceBy(Duration.ofMinutes(10))
        val b = System.currentTimeMillis()
        val t = FirebaseAuth.getInstance().currentUser!!.delete()
        AppRun.idle()
        println("SCRATCH a=$a b=$b diff=${b - a} ok=${t.isComplete && t.isSuccessful} ex=${if (t.isComplete) t.exception else null}")
    }
}
