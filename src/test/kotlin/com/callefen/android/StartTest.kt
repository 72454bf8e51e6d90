package com.callefen.android

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The start. Also the README's start command: `-Dseed=<seed file>` picks the stand-ins' data; the
 * texts on the screen are printed and the screen is saved to target/screen.png. The user is a
 * returning one (what's new already seen).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class StartTest {
    @Test
    fun startShowsTheStartScreenOfTheSeed() {
        val seed = System.getProperty("seed") ?: AppRun.SIGNED_OUT
        AppRun.seed(seed)
        AppRun.whatsNewSeen() // a returning user: this version's what's-new screen was seen
        val activity = AppRun.start().get()
        val root = activity.window.decorView
        val texts = AppRun.texts(root)
        println("Screen: " + AppRun.screen(activity)?.javaClass?.simpleName)
        texts.forEach { println("  " + it) }
        AppRun.savePng(root, File("target/screen.png"))
        if (seed == AppRun.SIGNED_OUT) {
            assertTrue(AppRun.screen(activity) is com.callefen.android.onboarding.OnBoardingFragment)
        }
    }
}
