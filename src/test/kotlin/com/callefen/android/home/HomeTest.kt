/*
 * Robolectric tests of the home screen over the home.json seed. start applies all setup before
 * MainActivity is created, so the first load already sees it: the seed, an optional anonymous
 * guest, database writes and the preference values for what's-new and recent boxes. Helpers read
 * the NavController's current destination and lay out the box list so its rows are created. They
 * also read Glide's request tag on GIF views to check what was loaded. Database writes,
 * connectivity changes and refresh calls made while the screen is open are followed by
 * AppRun.idle, so their callbacks run before the assertions.
 */
package com.callefen.android.home

import android.content.Context
import android.graphics.Bitmap
import android.net.ConnectivityManager
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.navigation.NavController
import androidx.navigation.fragment.NavHostFragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.application.WhatsNewFragment
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.google.firebase.StubData
import com.google.firebase.database.FirebaseDatabase
import com.google.gson.Gson
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/**
 * The home screen over stubs/seeds/home.json: u1 (alex) has an open box and follows host1 (an open
 * box with a catalogued GIF and an expired one), host2 (an open PIN box) and host3 (a box closed
 * early; host3 blocks u1).
 */
@RunWith(RobolectricTestRunner::class)
class HomeTest {
    /**
     * A getter, so each use fetches the preferences file again. The file name matches the one the
     * app uses.
     */
    private val prefs get() = RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)

    /** Seeds home.json, optionally as a guest and with database writes; starts MainActivity. */
    private fun start(guest: Boolean = false, whatsNewSeen: Boolean = true, recent: List<Box>? = null,
                      writes: Map<String, Any?> = emptyMap()): MainActivity {
        AppRun.seed("stubs/seeds/home.json")
        // Loaded after the seed, this replaces u1's sign-in with an anonymous account.
        if (guest) StubData.loadSeed("""{"auth": {"accounts": [{"uid": "gQ7pX2mLk9Vw", "anonymous": true}], "signedIn": "gQ7pX2mLk9Vw"}}""")
        // One multi-path update. A null value deletes that path, so a test can remove seeded nodes
        // as well as add new ones.
        if (writes.isNotEmpty()) FirebaseDatabase.getInstance().reference.updateChildren(writes)
        if (whatsNewSeen) prefs.edit().putString("whats_new_version", "3.2.14").commit()
        // Recent boxes are stored as a Gson JSON array of Box, the same shape storedRecentIds
        // reads back.
        if (recent != null) prefs.edit().putString("recent_box_ids", Gson().toJson(recent)).commit()
        return AppRun.start().get()
    }

    private fun nav(activity: MainActivity): NavController =
        (activity.supportFragmentManager.findFragmentById(R.id.nav_host_fragment) as NavHostFragment).navController

    private fun back(activity: MainActivity) {
        // Pops the NavController directly to return to the previous destination, without
        // dispatching a back press.
        nav(activity).popBackStack()
        AppRun.idle()
    }

    private fun click(activity: MainActivity, id: Int) {
        activity.findViewById<View>(id).performClick()
        AppRun.idle()
    }

    /**
     * isShown is true only when the view and every ancestor are visible, so a view inside a hidden
     * panel counts as not shown.
     */
    private fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).isShown

    private fun rows(activity: MainActivity): List<View> {
        val list = activity.findViewById<RecyclerView>(R.id.live_boxes_list)
        // The list is never laid out on its own here. Measuring and laying it out 100000 px tall
        // makes the RecyclerView bind every row, not only those that fit a screen.
        list.measure(0, 0); list.layout(0, 0, 1080, 100000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun row(activity: MainActivity, name: String) =
        rows(activity).first { it.findViewById<TextView>(R.id.item_box_name).text == name }

    private fun recentRows(activity: MainActivity): List<View> {
        // The recent list's children are read without a layout pass, because they are already
        // present as plain children of the ViewGroup.
        val list = activity.findViewById<android.view.ViewGroup>(R.id.recent_boxes_list)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun storedRecentIds(): List<String?> =
        Gson().fromJson(prefs.getString("recent_box_ids", null), Array<Box>::class.java).map { it.id }

    /** The model and target class of the image load Glide was given for a row's GIF view. */
    private fun gifLoad(row: View) =
        row.findViewById<ImageView>(R.id.item_gif).getTag(com.bumptech.glide.R.id.glide_custom_view_target_tag).toString()

    private fun goOffline() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // A null active network makes the app's network check fail, so taps that need the network
        // show the no-internet toast.
        shadowOf(connectivity).setActiveNetworkInfo(null)
    }

    @Test
    fun listShowsOwnBoxOnTopThenFollowedOpenBoxesNewestFirst() {
        val activity = start()
        assertTrue(shown(activity, R.id.open_boxes_label))
        val names = rows(activity).map { it.findViewById<TextView>(R.id.item_box_name).text.toString() }
        // u1's own box comes first, then the followed hosts' boxes newest first. The seeded
        // expired box is not listed.
        assertEquals(listOf("Alex warm-up", "Sam secret set", "Kai closed early", "Maria Friday"), names)
        // The own box has the profile row (no host shown); the others show their host.
        assertNull(rows(activity)[0].findViewById<View>(R.id.item_box_host_username))
        assertEquals("samspins", row(activity, "Sam secret set").findViewById<TextView>(R.id.item_box_host_username).text)
        assertEquals(activity.getString(R.string.box_closed_label),
            row(activity, "Kai closed early").findViewById<TextView>(R.id.item_box_expiration_time).text)
        assertFalse(shown(activity, R.id.create_button))
        assertFalse(shown(activity, R.id.no_boxes_cat_layout))
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing)
    }

    @Test
    fun withoutBoxesTheEmptyPanelsAndTheCreateButtonShow() {
        // Deleting every boxlists node leaves the list empty and brings up the help panel and the
        // create button.
        val activity = start(writes = mapOf("boxlists" to null))
        assertTrue(rows(activity).isEmpty())
        assertFalse(shown(activity, R.id.open_boxes_label))
        assertTrue(shown(activity, R.id.users_help_layout))
        assertTrue(shown(activity, R.id.create_button))
    }

    @Test
    fun listedBoxesThatAreGoneStillLetTheListCome() {
        // Boxlists entries that point at boxes absent from boxes, including one of a newly
        // followed host, must not stop the list from loading.
        val activity = start(writes = mapOf("boxlists/u1/box_lost" to 4000000000000L,
            "followinglists/u1/host4" to true, "boxlists/host4/box_lost_too" to 4000000000000L))
        val names = rows(activity).map { it.findViewById<TextView>(R.id.item_box_name).text.toString() }
        assertEquals(listOf("Sam secret set", "Kai closed early", "Maria Friday"), names)
        // In the expected result the own box is missing from the list, and the create button
        // shows.
        assertTrue(shown(activity, R.id.create_button))
    }

    @Test
    fun gifsLoadByIdOrFallBackToThePlaceholder() {
        // The PIN box is given a gif id that the catalogue does not contain.
        val activity = start(writes = mapOf("boxes/box_pin/gif_id" to "notInTheCatalogue"))
        val maria = row(activity, "Maria Friday")
        assertTrue(gifLoad(maria).contains("model=https://media.giphy.com/media/u8jzPde0IgxLd6Gncf/giphy.gif"))
        // An open box has no color filter on its GIF.
        assertNull(maria.findViewById<ImageView>(R.id.item_gif).colorFilter)
        // A closed box: its GIF as a still bitmap under a grey filter.
        val closed = row(activity, "Kai closed early")
        assertTrue(gifLoad(closed).contains("model=https://media.giphy.com/media/BAepfJBd0Kh8oOOL8d/giphy.gif"))
        // The bitmap class name in the tag shows that the closed box's GIF was loaded as a still
        // image.
        assertTrue(gifLoad(closed).contains(Bitmap::class.java.name))
        assertNotNull(closed.findViewById<ImageView>(R.id.item_gif).colorFilter)
        // An id the catalogue lacks and a box without one get the placeholder.
        assertTrue(gifLoad(row(activity, "Sam secret set")).contains("model=https://media-host.example/white_noise.gif"))
        assertTrue(gifLoad(row(activity, "Alex warm-up")).contains("model=https://media-host.example/white_noise.gif"))
    }

    @Test
    fun rowTapsOpenTheBoxThePinScreenOrTheHostProfile() {
        val activity = start()
        // Tapping an open, unprotected box opens BoxFragment with that box as its argument.
        row(activity, "Maria Friday").findViewById<View>(R.id.gif_layout).performClick()
        AppRun.idle()
        assertEquals(R.id.boxFragment, nav(activity).currentDestination?.id)
        assertEquals("box_maria", (AppRun.screen(activity)!!.requireArguments().getSerializable("box") as Box).id)
        back(activity)

        // Tapping the PIN box, whose whitelist lacks u1, opens the PIN screen.
        row(activity, "Sam secret set").findViewById<View>(R.id.gif_layout).performClick()
        AppRun.idle()
        assertEquals(R.id.pinFragment, nav(activity).currentDestination?.id)
        back(activity)

        // Tapping a host username opens that host's profile, passing the host uid.
        row(activity, "Maria Friday").findViewById<View>(R.id.item_box_host_username).performClick()
        AppRun.idle()
        assertEquals(R.id.userProfileFragment, nav(activity).currentDestination?.id)
        assertEquals("host1", AppRun.screen(activity)!!.requireArguments().getString("uid"))
        back(activity)

        goOffline()
        // Offline, the avatar tap stays on home and shows the no-internet toast.
        row(activity, "Sam secret set").findViewById<View>(R.id.item_host_avatar_placeholder).performClick()
        AppRun.idle()
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun recentBoxesAreRefreshedDroppedRemovedAndOpened() {
        // Stale copies: the ids point at database entries, but one name is outdated and the other
        // fields are left at their defaults.
        val stale = listOf(
            Box(id = "box_pin", name = "Sam (old name)", host = "host2"),
            Box(id = "box_gone", name = "Deleted box", host = "host1"),
            Box(id = "box_blocked", name = "Kai private", host = "host3"),
            Box(id = "box_maria", name = "Maria Friday", host = "host1"))
        val activity = start(recent = stale)
        // The deleted box and the one of a host who blocks u1 are dropped from screen and prefs.
        assertEquals(listOf("Sam secret set", "Maria Friday"),
            recentRows(activity).map { it.findViewById<TextView>(R.id.box_name).text.toString() })
        assertEquals(listOf("box_pin", "box_maria"), storedRecentIds())

        // The refreshed box knows it has a PIN u1 is not on the whitelist of.
        recentRows(activity)[0].findViewById<View>(R.id.recent_layout).performClick()
        AppRun.idle()
        assertEquals(R.id.pinFragment, nav(activity).currentDestination?.id)
        back(activity)

        // Each cancel icon removes that row and rewrites the stored ids.
        recentRows(activity)[1].findViewById<View>(R.id.cancel_icon).performClick()
        AppRun.idle()
        assertEquals(listOf("box_pin"), storedRecentIds())
        recentRows(activity)[0].findViewById<View>(R.id.cancel_icon).performClick()
        AppRun.idle()
        assertTrue(recentRows(activity).isEmpty())
        assertEquals(emptyList<String>(), storedRecentIds())
        // With no recent boxes left, the help button hides and the user help panel shows.
        assertFalse(shown(activity, R.id.help_button))
        assertTrue(shown(activity, R.id.users_help_layout))
    }

    @Test
    fun signedInUserSeesTheProfileAndTheAvatarWhenItComes() {
        val activity = start()
        assertFalse(shown(activity, R.id.signin_button))
        assertFalse(shown(activity, R.id.guests_help_layout))
        assertFalse(shown(activity, R.id.guest_register_cat_layout))
        assertFalse(shown(activity, R.id.loading_progressbar))
        // A signed-in user gets no toolbar menu items.
        assertEquals(0, activity.findViewById<Toolbar>(R.id.toolbar_home).menu.size())
        // Without an avatar, the placeholder shows the uppercase first letter of the username.
        assertEquals("A", activity.findViewById<TextView>(R.id.avatar_placeholder).text)
        assertTrue(shown(activity, R.id.avatar_placeholder))
        assertEquals(activity.getString(R.string.welcome_user_label, "alex"),
            activity.findViewById<View>(R.id.user_help).findViewById<TextView>(R.id.user_label_1).text)

        // Setting an avatar URL while home is open swaps the placeholder for the picture, so the
        // screen reacts to live database changes.
        FirebaseDatabase.getInstance().getReference("users/u1/avatar").setValue("https://media-host.example/alex.png")
        AppRun.idle()
        assertTrue(shown(activity, R.id.avatar_picture))
        assertFalse(shown(activity, R.id.avatar_placeholder))
        click(activity, R.id.avatar_picture)
        // The profile sits in a nested graph, so the test checks the parent graph's id.
        assertEquals(R.id.user_navigation, nav(activity).currentDestination?.parent?.id)
    }

    @Test
    fun aSignedInUserWithoutUsernameIsSentToCreateOne() {
        // A signed-in user with no username is sent straight to the create-username screen.
        val activity = start(writes = mapOf("users/u1/username" to null))
        assertEquals(R.id.createUsernameFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun userButtonsOpenHelpCreateAndProfileAndNeedTheNetwork() {
        // With no own boxes, the create button is shown.
        val activity = start(writes = mapOf("boxlists/u1" to null))
        click(activity, R.id.help_button)
        // The help dialog greets the signed-in user by username.
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(activity.getString(R.string.welcome_user_label, "alex"),
            dialog.findViewById<TextView>(R.id.user_label_1).text)
        dialog.dismiss()

        assertTrue(shown(activity, R.id.create_button))
        click(activity, R.id.create_button)
        assertEquals(R.id.createBoxFragment, nav(activity).currentDestination?.id)
        back(activity)

        click(activity, R.id.avatar_placeholder)
        assertEquals(R.id.user_navigation, nav(activity).currentDestination?.parent?.id)
        // The profile screen receives the user's User object as its profile argument.
        assertEquals("alex", (AppRun.screen(activity)!!.requireArguments().getSerializable("profile") as User).username)
        back(activity)

        goOffline()
        // Offline, create stays on home and shows the no-internet toast.
        click(activity, R.id.create_button)
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun aSignedInUserOpensSearchFromTheSearchBar() {
        val activity = start()
        assertTrue(shown(activity, R.id.search_layout))
        click(activity, R.id.search_layout)
        assertEquals(R.id.searchFragment, nav(activity).currentDestination?.id)
    }

    @Test
    fun guestSeesGuestPanelsHelpSearchSignInAndSettings() {
        // A guest who has one box in the recent list.
        val activity = start(guest = true, recent = listOf(Box(id = "box_maria", name = "Maria Friday", host = "host1")))
        assertTrue(shown(activity, R.id.signin_button))
        assertTrue(shown(activity, R.id.guest_register_cat_layout))
        assertFalse(shown(activity, R.id.create_button))
        assertFalse(shown(activity, R.id.loading_progressbar))

        assertTrue(shown(activity, R.id.help_button))
        click(activity, R.id.help_button)
        assertNotNull(ShadowDialog.getLatestDialog().findViewById<View>(R.id.guest_label_1))
        ShadowDialog.getLatestDialog().dismiss()

        // For a guest the avatar opens search rather than a profile.
        click(activity, R.id.avatar_picture)
        assertEquals(R.id.searchFragment, nav(activity).currentDestination?.id)
        back(activity)

        click(activity, R.id.signin_button)
        // Sign-in leads into the nested login graph.
        assertEquals(R.id.login_navigation, nav(activity).currentDestination?.parent?.id)
        back(activity)

        // With the last recent box removed, the guest help panel takes the place of the others.
        recentRows(activity)[0].findViewById<View>(R.id.cancel_icon).performClick()
        AppRun.idle()
        assertFalse(shown(activity, R.id.help_button))
        assertFalse(shown(activity, R.id.guest_register_cat_layout))
        assertTrue(shown(activity, R.id.guests_help_layout))

        val toolbar = activity.findViewById<Toolbar>(R.id.toolbar_home)
        // performIdentifierAction returns true only when the menu item was handled. For a guest
        // the settings item opens the guest settings screen.
        assertTrue(toolbar.menu.performIdentifierAction(R.id.action_settings, 0))
        AppRun.idle()
        assertEquals(R.id.guestSettingsFragment, nav(activity).currentDestination?.id)
    }

    /** The swipe gesture ends in the layout's refresh listener: the spinner shows and it is told. */
    private fun swipe(activity: MainActivity) {
        val layout = activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh)
        // Set first, as the swipe gesture would, so the test can tell whether the app turns the
        // spinner off again.
        layout.isRefreshing = true
        // The listener is read from SwipeRefreshLayout's private mListener field by reflection,
        // then called directly.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        (listener.get(layout) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        AppRun.idle()
    }

    @Test
    fun swipeReloadsTheListForAUserAndJustStopsForAGuest() {
        val activity = start()
        // Adds a box from a followed host with a later create time. The refreshed list must show
        // it after the own box and before the older boxes.
        FirebaseDatabase.getInstance().reference.updateChildren(mapOf(
            "boxes/box_encore" to mapOf("name" to "Maria encore", "host" to "host1",
                "create_time" to 1700000600000L, "close_time" to 4000000000000L),
            "boxlists/host1/box_encore" to 4000000000000L))
        swipe(activity)
        val names = rows(activity).map { it.findViewById<TextView>(R.id.item_box_name).text.toString() }
        assertEquals(listOf("Alex warm-up", "Maria encore", "Sam secret set", "Kai closed early"), names)
        // After the reload the spinner is off again.
        assertFalse(activity.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing)

        // A second activity started as a guest. Its swipe only stops the spinner, with no reload
        // check.
        val guest = start(guest = true)
        swipe(guest)
        assertFalse(guest.findViewById<SwipeRefreshLayout>(R.id.swipe_to_refresh).isRefreshing)
    }

    @Test
    fun whatsNewShowsOnceOnTheFirstSignedInStart() {
        val activity = start(whatsNewSeen = false)
        // Without a stored version, the first signed-in start shows WhatsNewFragment, titled with
        // the current version.
        assertTrue(AppRun.screen(activity) is WhatsNewFragment)
        assertEquals(activity.getString(R.string.whats_new_main_title, "3.2.14"),
            activity.findViewById<TextView>(R.id.version_title).text)
        click(activity, R.id.close_button)
        assertEquals(R.id.homeFragment, nav(activity).currentDestination?.id)
        // Closing the screen returns to home and stores the version, so the app knows the screen
        // was seen.
        assertEquals("3.2.14", prefs.getString("whats_new_version", null))

        // A fresh start reads the stored version and opens home directly.
        val again = AppRun.start().get()
        assertEquals(R.id.homeFragment, nav(again).currentDestination?.id)
    }
}
