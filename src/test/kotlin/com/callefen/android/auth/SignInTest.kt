/*
 * Covers sign-in by email link, from sending the link to saving the username. A link is sent
 * either through the email login screen or directly with FirebaseAuth.sendSignInLinkToEmail; in
 * both cases StubData.getLastEmailLink returns it as mailed, and opening it means starting
 * MainActivity with an ACTION_VIEW intent for that URL. The user_email preference ties the two
 * ends together: sending stores it, a link opened without it leads to MissingEmailFragment, and a
 * finished sign-in clears it. Username validation is delayed, so typeUsername advances the looper
 * clock before idling. SEED is also used by LoginTest and OnboardingTest.
 */
package com.callefen.android.auth

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.onboarding.OnBoardingFragment
import com.callefen.android.onboarding.ScreenSlidePageFragment
import com.google.firebase.StubData
import com.google.firebase.auth.ActionCodeSettings
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessaging
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/** Email-link sign-in: sending the link, opening it, a missing address, a used link, the username. */
@RunWith(RobolectricTestRunner::class)
class SignInTest {

    private fun seed(signedIn: String? = null) {
        AppRun.seed(SEED)
        // The same rewrite of the signedIn field as in LoginTest. The preference write comes after
        // both loads.
        if (signedIn != null) StubData.loadSeed(File(SEED).readText().replace("\"signedIn\": null", "\"signedIn\": \"$signedIn\""))
        prefs().edit().putString("whats_new_version", "3.2.14").commit()
    }

    /**
     * The preferences file that holds user_email, email_link, login_time, push_id and
     * whats_new_version in these tests.
     */
    private fun prefs() = RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

    /** Onboarding page 4, "Get started", then "Continue with email". */
    private fun openEmailLogin(activity: MainActivity): EmailLoginFragment {
        (AppRun.screen(activity) as OnBoardingFragment).requireView().findViewById<View>(R.id.intro_btn_skip).performClick()
        // Each step idles so navigation finishes before the next screen is cast. Landing on the
        // wrong screen fails at the cast.
        AppRun.idle()
        ((AppRun.screen(activity) as OnBoardingFragment).childFragmentManager.findFragmentByTag("f3") as ScreenSlidePageFragment).binding!!.getStartedButton.performClick()
        AppRun.idle()
        (AppRun.screen(activity) as LoginFragment).binding.emailButton.performClick()
        AppRun.idle()
        return AppRun.screen(activity) as EmailLoginFragment
    }

    /**
     * Only types and clicks. The caller decides when to idle, which lets a test check the
     * in-progress state first.
     */
    private fun send(login: EmailLoginFragment, address: String) {
        login.binding.emailInput.setText(address)
        login.binding.sendButton.performClick()
    }

    /** A link sent earlier (on this or another device), as the mail holds it. */
    private fun linkSentTo(address: String): String {
        // handleCodeInApp set to true asks for a link the app opens itself, with this URL as the
        // continue target.
        val settings = ActionCodeSettings.newBuilder().setUrl("https://app.example/finish-sign-up").setHandleCodeInApp(true).build()
        FirebaseAuth.getInstance().sendSignInLinkToEmail(address, settings)
        AppRun.idle()
        // Read after idling, so the send has completed and the link is recorded.
        return StubData.getLastEmailLink()
    }

    /** The user taps the link in the mail: it reaches MainActivity. */
    private fun openLink(link: String): MainActivity = AppRun.start(Intent(Intent.ACTION_VIEW, Uri.parse(link))).get()

    private fun typeUsername(screen: CreateUsernameFragment, name: String) {
        screen.binding!!.usernameInput.setText(name)
        // Advancing the clock by 1500 ms runs the delayed username check. The idle that follows
        // runs whatever the check posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500))
        AppRun.idle()
    }

    @Test
    fun sendingTheLinkKeepsTheAddressAndTheConfirmationShowsIt() {
        seed()
        val activity = AppRun.start().get()
        send(openEmailLogin(activity), "new@example.com")
        AppRun.idle()
        val screen = AppRun.screen(activity) as EmailConfirmationFragment
        assertEquals("new@example.com", prefs().getString("user_email", null))
        assertTrue(AppRun.texts(screen.requireView()).contains("new@example.com"))
        // The mailed link carries an oobCode parameter, as Firebase email action links do.
        assertTrue(StubData.getLastEmailLink().contains("oobCode="))
    }

    @Test
    fun aBadAddressNoNetworkOrAFailedSendKeepTheForm() {
        seed()
        val activity = AppRun.start().get()
        val login = openEmailLogin(activity)
        send(login, "not-an-address")
        // An invalid address is rejected on the field itself, before any send.
        assertEquals(activity.getString(R.string.invalid_email), login.binding.emailInput.error.toString())

        val connectivity = activity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val network = connectivity.activeNetworkInfo
        // With no active network, the send is refused with a no_internet toast and the button
        // stays visible.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        send(login, "new@example.com")
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, login.binding.sendButton.visibility)
        shadowOf(connectivity).setActiveNetworkInfo(network)

        // The sign-in service drops the request (its state is reset before it answers).
        send(login, "new@example.com")
        // Checked before idling: during a send the button is INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, login.binding.sendButton.visibility)
        StubData.reset()
        AppRun.idle()
        // This error text is a literal, not a string resource.
        assertEquals("Email not sent", ShadowToast.getTextOfLatestToast())
        assertEquals(View.VISIBLE, login.binding.sendButton.visibility)
        assertEquals(View.VISIBLE, login.binding.cancelButton.visibility)
        assertEquals(View.GONE, login.binding.progressBar.visibility)
        assertTrue(AppRun.screen(activity) is EmailLoginFragment)
    }

    @Test
    fun theOpenedLinkSignsInAndTheNewUsernameLeadsHome() {
        seed()
        send(openEmailLogin(AppRun.start().get()), "new@example.com")
        AppRun.idle()
        // user_email was stored by the send, so opening the link signs in directly. Afterwards
        // user_email and email_link are cleared and login_time is set.
        val activity = openLink(StubData.getLastEmailLink())
        val screen = AppRun.screen(activity) as CreateUsernameFragment
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("new@example.com", user.email)
        assertNull(prefs().getString("user_email", null))
        assertNull(prefs().getString("email_link", null))
        assertNotEquals(0L, prefs().getLong("login_time", 0L))

        // New_Name1 is 9 characters of letters, digits and underscore, so it passes and the tick
        // shows.
        typeUsername(screen, "New_Name1")
        assertEquals(View.VISIBLE, screen.binding!!.tickIcon.visibility)
        screen.binding!!.nextBtn.performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        val record = StubData.read("users/" + user.uid) as Map<*, *>
        assertEquals("New_Name1", record["username"])
        // The record keeps the name as typed and a lower-cased copy in lc_username.
        assertEquals("new_name1", record["lc_username"])
    }

    @Test
    fun aGuestOpeningTheLinkKeepsItsAccount() {
        seed(signedIn = "guest1")
        // Storing this address first means that opening the link adds the email to guest1 rather
        // than creating a new user.
        prefs().edit().putString("user_email", "guest@example.com").commit()
        val activity = openLink(linkSentTo("guest@example.com"))
        assertTrue(AppRun.screen(activity) is CreateUsernameFragment)
        val user = FirebaseAuth.getInstance().currentUser!!
        assertEquals("guest1", user.uid)
        assertFalse(user.isAnonymous)
        assertEquals("guest@example.com", user.email)
        val pushIds = (StubData.read("users/guest1/pushids") as Map<*, *>).values
        // guest-token must no longer be among guest1's pushids after the sign-in.
        assertFalse(pushIds.contains("guest-token"))
    }

    @Test
    fun withoutAStoredAddressTheMissingEmailScreenAsksForIt() {
        seed()
        // This seed stores no user_email, so the app cannot confirm the address and asks for it.
        val activity = openLink(linkSentTo("other@example.com"))
        val screen = AppRun.screen(activity) as MissingEmailFragment
        val binding = screen.binding!!
        binding.missingEmailInput.setText("other")
        binding.missingEmailContinue.performClick()
        // other has no domain and is rejected on the field. The full address then completes the
        // sign-in.
        assertEquals(activity.getString(R.string.invalid_email), binding.missingEmailInput.error.toString())

        binding.missingEmailInput.setText("other@example.com")
        binding.missingEmailContinue.performClick()
        AppRun.idle()
        assertEquals("other@example.com", FirebaseAuth.getInstance().currentUser!!.email)
        assertTrue(AppRun.screen(activity) is CreateUsernameFragment)
    }

    @Test
    fun leavingTheMissingEmailScreenAsksFirst() {
        seed()
        val activity = openLink(linkSentTo("other@example.com"))
        activity.onBackPressedDispatcher.onBackPressed()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is MissingEmailFragment)

        (AppRun.screen(activity) as MissingEmailFragment).binding!!.missingEmailCancel.performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun aUsedLinkShowsTheExpiredScreenWhoseButtonStartsOver() {
        seed()
        val link = linkSentTo("new@example.com")
        // The link is used once directly and the user signed out. Storing user_email then lets the
        // second opening get past the missing-email step to the used-link check.
        FirebaseAuth.getInstance().signInWithEmailLink("new@example.com", link)
        AppRun.idle()
        FirebaseAuth.getInstance().signOut()
        prefs().edit().putString("user_email", "new@example.com").commit()

        val activity = openLink(link)
        val screen = AppRun.screen(activity) as ExpiredLinkFragment
        // Opening the spent link shows ExpiredLinkFragment and leaves no one signed in.
        assertNull(FirebaseAuth.getInstance().currentUser)
        screen.requireView().findViewById<View>(R.id.expired_link_button).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is OnBoardingFragment)
    }

    @Test
    fun usernamesNeedSixToFifteenAllowedCharactersAndAFreeName() {
        seed(signedIn = "sam1")
        val activity = AppRun.start().get()
        // sam1 is seeded signed in and lands on CreateUsernameFragment at start.
        val screen = AppRun.screen(activity) as CreateUsernameFragment
        val input = screen.binding!!.usernameInput

        // Worked cases: sam (3 characters) and sam_is_here_today (17) fall outside 6 to 15, and
        // sam.smith (9) fails on the dot. djmaria (7) is taken, and sam-s_1 (7, with a hyphen and
        // an underscore) passes.
        typeUsername(screen, "sam")
        assertEquals(activity.getString(R.string.create_username_charlimit), input.error.toString())
        typeUsername(screen, "sam_is_here_today")
        assertEquals(activity.getString(R.string.create_username_charlimit), input.error.toString())
        typeUsername(screen, "sam.smith")
        assertEquals(activity.getString(R.string.create_username_invalidchar), input.error.toString())
        typeUsername(screen, "djmaria")
        assertEquals(activity.getString(R.string.create_username_taken_label), input.error.toString())
        // A taken name hides the next button.
        assertEquals(View.GONE, screen.binding!!.nextBtn.visibility)

        typeUsername(screen, "sam-s_1")
        assertNull(input.error)
        assertEquals(View.VISIBLE, screen.binding!!.tickIcon.visibility)
        assertEquals(View.VISIBLE, screen.binding!!.nextBtn.visibility)
    }

    @Test
    fun aTakenNameTypedInAnotherCaseIsTaken() {
        seed(signedIn = "sam1")
        val activity = AppRun.start().get()
        val screen = AppRun.screen(activity) as CreateUsernameFragment
        // DJMaria differs from the taken djmaria only in case, yet must count as taken.
        typeUsername(screen, "DJMaria")
        assertEquals(activity.getString(R.string.create_username_taken_label), screen.binding!!.usernameInput.error?.toString())
        assertEquals(View.GONE, screen.binding!!.nextBtn.visibility)
    }

    @Test
    fun savingTheUsernameKeepsThePushTokenOfTheSignIn() {
        seed(signedIn = "guest1")
        prefs().edit().putString("user_email", "guest@example.com").commit()
        val activity = openLink(linkSentTo("guest@example.com"))
        val screen = AppRun.screen(activity) as CreateUsernameFragment
        typeUsername(screen, "New_Name1")
        screen.binding!!.nextBtn.performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        // The safe call and orEmpty turn a missing node into a failed assertion instead of an
        // exception.
        val pushIds = (StubData.read("users/guest1/pushids") as Map<*, *>?)?.values.orEmpty()
        // Saving the username must leave the current FirebaseMessaging token among guest1's
        // pushids.
        assertTrue(pushIds.contains(FirebaseMessaging.getInstance().token.result))
    }

    companion object {
        /**
         * The seed starts signed out, and its signedIn field is what the seed helpers rewrite for
         * signed-in starts.
         */
        const val SEED = "stubs/seeds/sign_in.json"
    }
}
