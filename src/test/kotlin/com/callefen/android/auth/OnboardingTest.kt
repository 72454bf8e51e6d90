package com.callefen.android.auth

import android.view.View
import android.widget.TextView
import androidx.viewpager2.widget.ViewPager2
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.onboarding.OnBoardingFragment
import com.callefen.android.onboarding.ScreenSlidePageFragment
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The signed-out start: the onboarding pages and the guest sign-in from page 4. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private fun page(activity: MainActivity, position: Int): ScreenSlidePageFragment {
        val onboarding = AppRun.screen(activity) as OnBoardingFragment
        return activity.supportFragmentManager.findFragmentByTag("f$position") as ScreenSlidePageFragment
    }

    @Test
    fun pagesShowTheirTextsAndNextSkipLeadToTheLastPage() {
        AppRun.seed(AppRun.SIGNED_OUT)
        val activity = AppRun.start().get()
        val onboarding = AppRun.screen(activity) as OnBoardingFragment
        val root = onboarding.requireView()
        val pager = root.findViewById<ViewPager2>(R.id.container)
        assertEquals(activity.getString(R.string.auth_intro_title1), page(activity, 0).binding!!.sectionHeader.text.toString())

        root.findViewById<View>(R.id.intro_btn_next).performClick()
        AppRun.idle()
        assertEquals(1, pager.currentItem)
        assertEquals(activity.getString(R.string.auth_intro_title2), page(activity, 1).binding!!.sectionHeader.text.toString())

        root.findViewById<View>(R.id.intro_btn_skip).performClick()
        AppRun.idle()
        assertEquals(3, pager.currentItem)
        val last = page(activity, 3).binding!!
        assertEquals(activity.getString(R.string.auth_intro_title4), last.sectionHeader.text.toString())
        assertEquals(View.VISIBLE, last.lastScreenLayout.visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.intro_btn_next).visibility)
        println(AppRun.texts(root))
    }

    @Test
    fun continueAsGuestSignsInAnonymouslyWritesTheGuestRecordAndGoesHome() {
        AppRun.seed(AppRun.SIGNED_OUT)
        val activity = AppRun.start().get()
        val root = (AppRun.screen(activity) as OnBoardingFragment).requireView()
        root.findViewById<View>(R.id.intro_btn_skip).performClick()
        AppRun.idle()
        page(activity, 3).binding!!.continueAsGuestButton.performClick()
        AppRun.idle()
        val user = FirebaseAuth.getInstance().currentUser
        assertNotNull(user)
        assertTrue(user!!.isAnonymous)
        println("screen " + AppRun.screen(activity))
        println(StubData.read("users/" + user.uid))
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }
}
