/*
 * Walks the signed-out start through the onboarding pager, whose four pages are
 * ScreenSlidePageFragments in the onboarding fragment's child fragment manager. Each test loads
 * SignInTest's seed, marks what's new as seen, and starts MainActivity, optionally with a link
 * intent. The helpers click next or skip on the onboarding view and idle so the pager settles.
 * Guest sign-in is checked through FirebaseAuth and the user record held in StubData.
 */
package com.callefen.android.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.viewpager2.widget.ViewPager2
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.box.BoxFragment
import com.callefen.android.home.HomeFragment
import com.callefen.android.onboarding.OnBoardingFragment
import com.callefen.android.onboarding.ScreenSlidePageFragment
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast

/** The signed-out start: the four onboarding pages and "Continue as guest" on the last one. */
@RunWith(RobolectricTestRunner::class)
class OnboardingTest {

    private fun start(intent: Intent? = null): MainActivity {
        AppRun.seed(SignInTest.SEED)
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        // The optional intent goes straight to the start, so a link given here is present from the
        // first screen on.
        return AppRun.start(intent).get()
    }

    /** The pager's pages live in the onboarding screen's child fragment manager, tagged "f" + position. */
    private fun page(activity: MainActivity, position: Int) =
        (AppRun.screen(activity) as OnBoardingFragment).childFragmentManager.findFragmentByTag("f$position") as ScreenSlidePageFragment

    /**
     * Looks the button up in the current onboarding view each time, and idles so the page change
     * is complete before the caller reads the pager.
     */
    private fun click(activity: MainActivity, id: Int) {
        (AppRun.screen(activity) as OnBoardingFragment).requireView().findViewById<View>(id).performClick()
        AppRun.idle()
    }

    private fun lastPage(activity: MainActivity): ScreenSlidePageFragment {
        // Skip moves to index 3, the last of the four pages.
        click(activity, R.id.intro_btn_skip)
        return page(activity, 3)
    }

    @Test
    fun fourPagesWithNextSkipAndTheSignInChoicesOnTheLast() {
        val activity = start()
        val root = (AppRun.screen(activity) as OnBoardingFragment).requireView()
        val pager = root.findViewById<ViewPager2>(R.id.container)
        assertEquals(activity.getString(R.string.auth_intro_title1), page(activity, 0).binding!!.sectionHeader.text.toString())
        // Page 0 hides lastScreenLayout, which holds the sign-in buttons.
        assertEquals(View.GONE, page(activity, 0).binding!!.lastScreenLayout.visibility)

        click(activity, R.id.intro_btn_next)
        // Next advances exactly one page, from 0 to 1.
        assertEquals(1, pager.currentItem)
        assertEquals(activity.getString(R.string.auth_intro_description2), page(activity, 1).binding!!.sectionDescription.text.toString())

        val last = lastPage(activity).binding!!
        assertEquals(3, pager.currentItem)
        assertEquals(activity.getString(R.string.auth_intro_title4), last.sectionHeader.text.toString())
        assertTrue(last.sectionDescription.text.contains(activity.getString(R.string.settings_tos)))
        assertTrue(last.getStartedButton.isShown)
        assertTrue(last.continueAsGuestButton.isShown)
        // On the last page both next and skip are gone, leaving only the sign-in choices.
        assertEquals(View.GONE, root.findViewById<View>(R.id.intro_btn_next).visibility)
        assertEquals(View.GONE, root.findViewById<View>(R.id.intro_btn_skip).visibility)

        // Back from onboarding finishes the activity instead of paging back.
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun aGuestGetsAGuestRecordAndGoesHome() {
        val activity = start()
        lastPage(activity).binding!!.continueAsGuestButton.performClick()
        AppRun.idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        assertTrue(user.isAnonymous)
        assertTrue(AppRun.screen(activity) is HomeFragment)
        val record = StubData.read("users/" + user.uid) as Map<*, *>
        // guest_name comes from the uid: its last six characters in lower case. For example, a uid
        // ending in AbC123 gives abc123.
        assertEquals(user.uid.takeLast(6).lowercase(), record["guest_name"])
        assertEquals("firebase", record["provider"])
        assertTrue(record["created_at"] is Long)
        // A new guest gets privacy off and both notification kinds on, and has no username until
        // one is picked.
        assertEquals(mapOf("privacy" to false, "follow_notifications" to true, "box_notifications" to true), record["settings"])
        assertNull(record["username"])
    }

    @Test
    fun aGuestWhoCameByABoxLinkGetsThatBox() {
        // The boxid link given at start must survive onboarding and be opened once the guest is
        // signed in.
        val activity = start(Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/?boxid=b1")))
        lastPage(activity).binding!!.continueAsGuestButton.performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun aFailedGuestSignInGivesTheButtonsBack() {
        val activity = start()
        val last = lastPage(activity).binding!!
        last.continueAsGuestButton.performClick()
        // Checked before idling: the click hides the buttons at once.
        assertEquals(View.GONE, last.lastScreenLayout.visibility)
        // The sign-in service drops the request (its state is reset before it answers).
        StubData.reset()
        AppRun.idle()
        // After the failure the page must be usable again: the buttons are back, the progress bar
        // is gone, an unknown_error toast is shown, and the screen is still onboarding.
        assertEquals(View.VISIBLE, last.lastScreenLayout.visibility)
        assertEquals(View.GONE, last.onBoardProgressBar.visibility)
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }
}
