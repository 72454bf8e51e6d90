/*
 * Exercises the login screen, reached either from onboarding or from a guest's home screen.
 * Facebook sessions are set through LoginManager.setLocalAccount, and each outcome is read from
 * FirebaseAuth's current user and the screen that follows. Seeding reuses SignInTest's seed file;
 * for a signed-in start, the file is loaded again with its signedIn field rewritten, so a test can
 * begin as guest1 or fb1. openLogin picks its route from the screen the start landed on, and each
 * test idles after a click so sign-in finishes before the asserts.
 */
package com.callefen.android.auth

import android.content.Context
import android.view.View
import android.widget.ImageButton
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.onboarding.OnBoardingFragment
import com.callefen.android.onboarding.ScreenSlidePageFragment
import com.facebook.AccessToken
import com.facebook.login.LoginManager
import com.google.firebase.StubData
import com.google.firebase.auth.FirebaseAuth
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The login screen: Facebook (sign-in, guest linking, an account already taken, an error), Apple, guest, back. */
@RunWith(RobolectricTestRunner::class)
class LoginTest {

    private fun seed(signedIn: String? = null) {
        AppRun.seed(SignInTest.SEED)
        // AppRun.seed resets first, then loadSeed applies a copy of the file with the exact text
        // "signedIn": null replaced by the uid. This only works while the file contains that text
        // with that spacing.
        if (signedIn != null) StubData.loadSeed(File(SignInTest.SEED).readText().replace("\"signedIn\": null", "\"signedIn\": \"$signedIn\""))
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
    }

    /** Signed out: onboarding page 4, "Get started". A guest: the home screen's sign-in button. */
    private fun openLogin(activity: MainActivity): LoginFragment {
        // as? yields null for any other screen, so a guest's start, which lands on home, takes the
        // else branch.
        val onboarding = AppRun.screen(activity) as? OnBoardingFragment
        if (onboarding != null) {
            // Skip jumps the pager to its last page. The pages are tagged f plus their position,
            // so f3 is the fourth page.
            onboarding.requireView().findViewById<View>(R.id.intro_btn_skip).performClick()
            AppRun.idle()
            (onboarding.childFragmentManager.findFragmentByTag("f3") as ScreenSlidePageFragment).binding!!.getStartedButton.performClick()
        } else {
            activity.findViewById<View>(R.id.signin_button).performClick()
        }
        AppRun.idle()
        return AppRun.screen(activity) as LoginFragment
    }

    /**
     * Going by these tests, the token picks the account: fb-token-1 leads to the existing fb1, and
     * fb-token-new to a new account.
     */
    private fun facebookAccount(token: String) = LoginManager.setLocalAccount(AccessToken(token, "fb-user", null))

    @Test
    fun facebookSignsInANewAccountThatThenPicksAUsername() {
        seed()
        facebookAccount("fb-token-new")
        val activity = AppRun.start().get()
        openLogin(activity).binding.facebookButton.performClick()
        AppRun.idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        // Exactly one provider, facebook.com, means a new Facebook-only account was created.
        assertEquals(listOf("facebook.com"), user.providerData.map { it.providerId })
        assertTrue(AppRun.screen(activity) is CreateUsernameFragment)
        // The sign-in must have written a nonzero login_time.
        assertNotEquals(0L, activity.getSharedPreferences("rb_shared_preference", 0).getLong("login_time", 0L))
    }

    @Test
    fun aGuestLinksFacebookToItsOwnAccount() {
        seed(signedIn = "guest1")
        facebookAccount("fb-token-new")
        val activity = AppRun.start().get()
        openLogin(activity).binding.facebookButton.performClick()
        AppRun.idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        // Linking keeps the guest's uid, guest1, and drops the anonymous flag instead of creating
        // another user.
        assertEquals("guest1", user.uid)
        assertFalse(user.isAnonymous)
        assertTrue(AppRun.screen(activity) is CreateUsernameFragment)
    }

    @Test
    fun aGuestWhoseFacebookAccountExistsIsSignedIntoThatAccount() {
        seed(signedIn = "guest1")
        facebookAccount("fb-token-1")
        val activity = AppRun.start().get()
        openLogin(activity).binding.facebookButton.performClick()
        AppRun.idle()
        // fb-token-1 already belongs to fb1, so the guest is switched to that account and goes
        // home instead of to the username screen.
        assertEquals("fb1", FirebaseAuth.getInstance().currentUser!!.uid)
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun aFacebookUserWithoutASessionIsSignedOut() {
        seed(signedIn = "fb1")
        val activity = AppRun.start().get()
        // fb1 starts signed in, but no Facebook account was set through LoginManager. The start
        // therefore shows the logout_fb toast, signs out, and returns to onboarding.
        assertEquals(activity.getString(R.string.logout_fb), ShadowToast.getTextOfLatestToast())
        assertNull(FirebaseAuth.getInstance().currentUser)
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun aFacebookErrorGivesTheScreenBack() {
        seed()
        val activity = AppRun.start().get()
        val login = openLogin(activity)
        // No Facebook account was set, so this login attempt fails.
        login.binding.facebookButton.performClick()
        // Checked before idling: the click hides the content right away.
        assertEquals(View.GONE, login.binding.contentLayout.visibility)
        AppRun.idle()
        assertNull(FirebaseAuth.getInstance().currentUser)
        // After the failure the content is back and the progress bar is gone.
        assertEquals(View.VISIBLE, login.binding.contentLayout.visibility)
        assertEquals(View.GONE, login.binding.loginProgressBar.visibility)
    }

    @Test
    fun appleSignsInAndANewAccountPicksAUsername() {
        seed()
        val activity = AppRun.start().get()
        // Apple sign-in needs no setup here, and a new account goes on to CreateUsernameFragment.
        openLogin(activity).binding.appleButton.performClick()
        AppRun.idle()
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals(listOf("apple.com"), user.providerData.map { it.providerId })
        assertTrue(AppRun.screen(activity) is CreateUsernameFragment)
    }

    @Test
    fun guestGoesHomeAndBackReturnsToOnboarding() {
        seed()
        val activity = AppRun.start().get()
        // The button is found by type, as the first ImageButton among the toolbar's children.
        // Clicking it must return to onboarding.
        val toolbar = openLogin(activity).binding.toolbarLogin
        (0 until toolbar.childCount).map { toolbar.getChildAt(it) }.first { it is ImageButton }.performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)

        // Reopening the login from onboarding and choosing guest must sign in anonymously and go
        // home.
        openLogin(activity).binding.guestButton.performClick()
        AppRun.idle()
        assertTrue(FirebaseAuth.getInstance().currentUser!!.isAnonymous)
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }
}
