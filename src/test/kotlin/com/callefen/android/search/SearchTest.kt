/*
 * Drives the search screen and its full-results screen end to end under Robolectric. Each test
 * seeds the stub database from the signed-in seed plus a JSON fragment, starts on home and taps
 * the avatar to reach search. The builders user, box and openEntry produce JSON members that merge
 * folds into the base seed before StubData loads it, so a test states only the records it needs.
 * Queries go in through the toolbar SearchView and AppRun.idle lets the queued work finish. rows
 * then lays a RecyclerView out by hand and reads each row's texts, so counts and contents can be
 * asserted.
 */
package com.callefen.android.search

import android.content.Context
import android.net.ConnectivityManager
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.box.BoxFragment
import com.callefen.android.home.HomeFragment
import com.callefen.android.box.PinFragment
import com.callefen.android.profile.UserProfileFragment
import com.google.firebase.StubData
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.io.File

/** The search screen and its full-results screen, from home's avatar over a seeded database. */
@RunWith(RobolectricTestRunner::class)
class SearchTest {
    /**
     * Used as close_time and expiration_time for boxes the tests expect to stay listed. The
     * expired case passes 1000L instead, a much smaller value.
     */
    private val open = 4100000000000L

    /**
     * One JSON member keyed by the name, with lc_username equal to it, so the lowercased query can
     * match it. Callers join several with commas inside a "users" object.
     */
    private fun user(name: String) = """"$name": {"username": "$name", "lc_username": "$name", "theme": 1}"""

    /**
     * Builds one "boxes" member. The pin field is added only when pin is given, so box("b1",
     * "party", pin = "1234") carries one and the others do not. host defaults to host1.
     */
    private fun box(id: String, name: String, host: String = "host1", pin: String? = null) =
        """"$id": {"name": "$name", "lc_name": "$name", "host": "$host", "create_time": 1700000000000,
           "close_time": $open, "request_interval": 5, "v": 3${if (pin != null) ", \"pin\": \"$pin\"" else ""}}"""

    /**
     * Builds one "openboxes" member. A null expires leaves expiration_time out entirely, which is
     * how a test makes an entry with no expiry; the default gives the open time.
     */
    private fun openEntry(id: String, name: String, expires: Long? = open) =
        """"$id": {"lc_name": "$name"${if (expires != null) ", \"expiration_time\": $expires" else ""}}"""

    /** The signed-in seed with extra data merged in (objects merged, other values replaced). */
    private fun merge(into: JSONObject, from: JSONObject): JSONObject {
        // Walks only the keys of from, so keys of into that from does not name are kept. With
        // {"database": {"users": {...}}}, the base database and users objects stay, and only the
        // named users are added or replaced.
        for (key in from.keys()) {
            val old = into.opt(key)
            val new = from.get(key)
            // Recurses only when both sides are objects, so arrays such as auth.accounts and plain
            // values are replaced whole. into is changed in place and also returned.
            if (old is JSONObject && new is JSONObject) merge(old, new) else into.put(key, new)
        }
        return into
    }

    /** Signed in as u1, starts on home and opens search with the home avatar. */
    private fun openSearch(extra: String = ""): MainActivity {
        // The base seed is loaded first. When extra is given, the same file is read again, merged
        // with it and loaded after it.
        AppRun.seed(AppRun.SIGNED_IN)
        if (extra.isNotEmpty()) StubData.loadSeed(merge(JSONObject(File(AppRun.SIGNED_IN).readText()), JSONObject(extra)).toString())
        // Stored before start so that the first screen is home, which the assertion below checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            .edit().putString("whats_new_version", "3.2.14").commit()
        val activity = AppRun.start().get()
        assertTrue(AppRun.screen(activity) is HomeFragment)
        // The home avatar is the way into search; idle lets the navigation finish before the
        // screen is read.
        activity.findViewById<View>(R.id.avatar_picture).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is SearchFragment)
        return activity
    }

    private fun submit(activity: MainActivity, text: String) {
        // Passing true submits the query at once, as the keyboard's search key would; idle then
        // runs the search work it starts.
        searchView(activity).setQuery(text, true)
        AppRun.idle()
    }

    /**
     * The SearchView is the action view of the search menu item on the search toolbar, not a view
     * in the layout.
     */
    private fun searchView(activity: MainActivity) =
        activity.findViewById<androidx.appcompat.widget.Toolbar>(R.id.toolbar_search_main).menu
            .findItem(R.id.search_requestbox).actionView as SearchView

    private fun shown(activity: MainActivity, id: Int) = activity.findViewById<View>(id).isShown

    private fun rows(list: RecyclerView): List<String> {
        // Robolectric does not lay views out on its own, so the list is measured and framed 1080
        // wide and 100000 high. This lets every bound row be attached before childCount is read.
        list.measure(0, 0); list.layout(0, 0, 1080, 100000)
        // Each row becomes its texts joined with spaces, so a test can find a username or box name
        // anywhere in the row.
        return (0 until list.childCount).map { AppRun.texts(list.getChildAt(it)).joinToString(" ") }
    }

    /** Taps a toolbar's navigation (up) button. */
    private fun up(activity: MainActivity, toolbar: Int) {
        val bar = activity.findViewById<androidx.appcompat.widget.Toolbar>(toolbar)
        (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick()
        AppRun.idle()
    }

    private fun list(activity: MainActivity, id: Int) = activity.findViewById<RecyclerView>(id)

    @Test
    fun theAvatarOpensSearchExpandedAndBackReturnsHome() {
        val activity = openSearch()
        val field = searchView(activity)
        // Opened from the avatar, the field is already expanded and focused, and the initial
        // layout shows before any query.
        assertFalse(field.isIconified)
        assertTrue(field.hasFocus() || field.findFocus() != null)
        assertTrue(shown(activity, R.id.initial_layout))
        // Back from search returns to home.
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun usersAreFoundByLowercasedPrefixAndARowOpensTheProfile() {
        // Only two users are added, and bob lacks the prefix. A second match for "DJ" must
        // therefore come from the base signed-in seed.
        val activity = openSearch("""{"database": {"users": {${user("djane")}, ${user("bob")}}}}""")
        submit(activity, "DJ")
        // The fragment keeps the lowercased form of what was typed.
        assertEquals("dj", (AppRun.screen(activity) as SearchFragment).query)
        val found = rows(list(activity, R.id.users_list))
        assertEquals(2, found.size)
        assertTrue(found.any { it.contains("djane") } && found.any { it.contains("djmaria") })
        // With two matches, fewer than the four a preview shows, view-all stays hidden.
        assertFalse(shown(activity, R.id.users_view_all))
        // A row's profile_layout is the tappable part that opens the user's profile.
        list(activity, R.id.users_list).getChildAt(0).findViewById<View>(R.id.profile_layout).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is UserProfileFragment)
    }

    @Test
    fun boxSearchDropsExpiredMissingAndBlockedBoxesAndAPinBoxOpensThePinScreen() {
        // Six open entries, each failing a different way. b2's host has blocked u1, b3 expired at
        // 1000, b4 has no box record, b5 has no expiry and b6's host has no user record. Only the
        // pinned b1 should be listed.
        val activity = openSearch("""{"database": {
            "users": {${user("carl")}},
            "boxes": {${box("b1", "party", pin = "1234")}, ${box("b2", "party two", host = "carl")}, ${box("b3", "party old")}, ${box("b6", "party six", host = "gone")}},
            "openboxes": {${openEntry("b1", "party")}, ${openEntry("b2", "party two")}, ${openEntry("b3", "party old", 1000L)},
                          ${openEntry("b4", "party gone")}, ${openEntry("b5", "party none", null)}, ${openEntry("b6", "party six")}},
            "blockedlist": {"carl": {"u1": true}}}}""")
        submit(activity, "party")
        val found = rows(list(activity, R.id.boxes_list))
        assertEquals(1, found.size)
        // The one row is b1, and its host's username comes from the base seed.
        assertTrue(found[0].contains("party") && found[0].contains("djmaria"))
        val expiry = list(activity, R.id.boxes_list).getChildAt(0).findViewById<TextView>(R.id.item_box_expiration_time)
        // An open box shows a remaining-time text, not the closed label.
        assertTrue(expiry.text.isNotBlank() && expiry.text != activity.getString(R.string.box_closed_label))
        // The search deletes the expired, box-less and expiry-less entries from openboxes. The
        // blocked host's entry stays, because it is only hidden from u1.
        assertNull(StubData.read("openboxes/b3"))
        assertNull(StubData.read("openboxes/b4"))
        assertNull(StubData.read("openboxes/b5"))
        assertNotNull(StubData.read("openboxes/b2"))
        // Tapping a box that has a pin goes to the pin screen rather than to the box.
        list(activity, R.id.boxes_list).getChildAt(0).findViewById<View>(R.id.gif_layout).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is PinFragment)
    }

    @Test
    fun previewsShowFourAndViewAllOpensTheWholeListOfAtMostThirty() {
        // Six boxes dj1 to dj6 and 31 users dj1 to dj31 all match "dj", more than a preview holds.
        val names = (1..6).map { "dj$it" }
        val activity = openSearch("""{"database": {
            "users": {${(1..31).joinToString { user("dj$it") }}},
            "boxes": {${names.joinToString { box("b$it", it) }}},
            "openboxes": {${names.joinToString { openEntry("b$it", it) }}}}}""")
        // Set without idle so the progress bar can be checked while the search is still pending.
        searchView(activity).setQuery("dj", true)
        assertTrue(shown(activity, R.id.app_search_progressbar))
        AppRun.idle()
        assertFalse(shown(activity, R.id.app_search_progressbar))
        // Each preview is cut to four rows even with more matches, and both view-all links show.
        assertEquals(4, rows(list(activity, R.id.users_list)).size)
        assertEquals(4, rows(list(activity, R.id.boxes_list)).size)
        assertTrue(shown(activity, R.id.users_view_all) && shown(activity, R.id.boxes_view_all))

        activity.findViewById<View>(R.id.users_view_all).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is SearchResultsFragment)
        // More than 30 users match, so the full list stops at 30.
        assertEquals(30, rows(list(activity, R.id.search_results_list)).size)
        up(activity, R.id.toolbar_search_results)
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is SearchFragment)

        activity.findViewById<View>(R.id.boxes_view_all).performClick()
        AppRun.idle()
        // Boxes are under the cap, so all six are listed.
        assertEquals(6, rows(list(activity, R.id.search_results_list)).size)
        // A box without a pin opens the box screen directly.
        list(activity, R.id.search_results_list).getChildAt(0).findViewById<View>(R.id.gif_layout).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is BoxFragment)
    }

    @Test
    fun emptySectionsShowTheirEmptyRowsAndNothingFoundShowsNoResults() {
        val activity = openSearch()
        // With only the base seed, "djm" finds a user but no box. The users section shows, and the
        // boxes section shows its empty row.
        submit(activity, "djm")
        assertTrue(shown(activity, R.id.user_search_options))
        assertTrue(shown(activity, R.id.no_boxes_result))
        assertFalse(shown(activity, R.id.no_results_layout))
        // A query matching nothing swaps both sections for the single no-results layout, and the
        // initial layout stays hidden.
        submit(activity, "zzz")
        assertTrue(shown(activity, R.id.no_results_layout))
        assertFalse(shown(activity, R.id.user_search_options))
        assertFalse(shown(activity, R.id.initial_layout))
    }

    @Test
    fun offlineSubmitOnlyShowsTheToast() {
        val activity = openSearch()
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        // Clearing the active network makes the app's network check fail before any query is sent.
        shadowOf(connectivity).setActiveNetworkInfo(null)
        submit(activity, "dj")
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        assertTrue(shown(activity, R.id.initial_layout))
        // The query is not stored, so the screen stays in its initial state.
        assertEquals("", (AppRun.screen(activity) as SearchFragment).query)
    }

    @Test
    fun aModeratorsAtAllListsEveryOpenBoxAndAHostTapOpensTheProfile() {
        // This uid is used both as the user key and as the signed-in account. The auth block
        // replaces the seed's accounts array whole, since merge does not combine arrays.
        val mod = "OW16uWf41oYHCUyvjtcV5Rj7K9p2"
        val activity = openSearch("""{"database": {
            "users": {"$mod": {"username": "mod", "lc_username": "mod", "theme": 1}},
            "boxes": {${box("b1", "alpha")}, ${box("b2", "beta")}},
            "openboxes": {${openEntry("b1", "alpha")}, ${openEntry("b2", "beta")}}},
            "auth": {"accounts": [{"uid": "$mod", "email": "mod@example.com"}, {"uid": "host1", "email": "maria@example.com"}], "signedIn": "$mod"}}""")
        // Signed in as this uid, "@all" lists every open box instead of matching names.
        submit(activity, "@all")
        assertEquals(2, rows(list(activity, R.id.boxes_list)).size)
        // The host username in a box row opens that host's profile.
        list(activity, R.id.boxes_list).getChildAt(0).findViewById<View>(R.id.item_box_host_username).performClick()
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is UserProfileFragment)
    }
}
