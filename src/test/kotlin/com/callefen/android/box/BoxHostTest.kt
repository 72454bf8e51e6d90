/*
 * Drives the box screen under Robolectric as a host, a guest or a blocked visitor, starting each
 * test from seeded data through BoxRun and checking both the views and the values StubData reads
 * back from the database. Row actions go through rowMenu, which taps a row's more button and
 * recovers the popup it showed, then pick fires an item by id and confirm presses the latest
 * AlertDialog's positive button. Spotify steps use AppRun.spotify to issue user tokens and to
 * report a playlist's tracks. Most taps are followed by AppRun.idle so queued main-thread work
 * runs before the next assertion, and waitFor is used wherever a result arrives from another
 * thread.
 */
package com.callefen.android.box

import android.content.Intent
import android.net.Uri
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.PopupMenu
import app.box.listeners.NoticeDialogFragment
import app.box.listeners.RequestItemClickListener
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.box.BoxRun.latestDialog
import com.callefen.android.box.BoxRun.openFromHome
import com.callefen.android.box.BoxRun.pass
import com.callefen.android.box.BoxRun.prefs
import com.callefen.android.box.BoxRun.requestBy
import com.callefen.android.box.BoxRun.requestCustomSong
import com.callefen.android.box.BoxRun.startAs
import com.callefen.android.box.BoxRun.startFromNotification
import com.callefen.android.box.BoxRun.visible
import com.callefen.android.box.BoxRun.waitFor
import com.callefen.android.box.BoxRun.write
import com.callefen.android.home.HomeFragment
import com.callefen.android.profile.UserProfileFragment
import com.google.android.play.core.review.ReviewManager
import com.google.firebase.StubData
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks
import com.spotify.sdk.android.auth.AuthorizationClient
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

/** The host's and the rows' actions on the box screen, the guest menu and the review prompt. */
@RunWith(RobolectricTestRunner::class)
class BoxHostTest {
    /**
     * The track id that withPlaylist puts on request -NaR3; the playlist tests expect it back as
     * "spotify:track:$track".
     */
    private val track = "tjfIZ4SOcMz9CPVNPkNa1H"

    /** A playlist of the local Spotify user on the stand-in server, as box creation makes one. */
    private fun createPlaylist(token: String): String {
        // Posts to local_dj's playlists endpoint on the server behind AppRun.spotify, whose
        // baseUrl gives the root that the app's own Spotify calls also reach.
        val request = Request.Builder().url("${AppRun.spotify.baseUrl()}/v1/users/local_dj/playlists")
            .header("Authorization", "Bearer $token")
            .post("""{"name": "Friday mix"}""".toRequestBody("application/json".toMediaType())).build()
        // A blocking call on the test thread; the reply's JSON id is the playlist id, use closes
        // the response, and an empty body fails at the !!.
        return OkHttpClient().newCall(request).execute().use { JSONObject(it.body!!.string()).getString("id") }
    }

    /** The box keeps its playlist in Spotify; the host has a Spotify login; a request names a track. */
    private fun withPlaylist(hostToken: String? = null): String {
        // One token serves both to create the playlist and, unless hostToken is given, as the
        // host's stored login, so the app's later playlist calls are accepted.
        val token = AppRun.spotify.issueUserToken("local_dj")
        val playlist = createPlaylist(token)
        write("users/host1/spotify_id", "local_dj")
        // The hostToken override lets a test store a token the server refuses, which sends the app
        // into a Spotify login.
        write("users/host1/spotify_token", hostToken ?: token)
        write("boxes/b1/playlist_enabled", true)
        write("boxes/b1/playlist_id", playlist)
        // Only a request carrying spotify_trackid can be added to the playlist, so -NaR3 is the
        // row the playlist tests use.
        requestBy("u2", "-NaR3", "Neon Avenue - Midnight Drive", trackId = track)
        return playlist
    }

    private fun row(box: BoxFragment, requestId: String): View {
        // indexOfFirst gives -1 for an unknown id; findViewHolderForAdapterPosition then returns
        // null, as it also does for a row not laid out, and the !! fails the test.
        val position = box.requestList.indexOfFirst { it.request_id == requestId }
        return box.binding!!.boxRequestList.findViewHolderForAdapterPosition(position)!!.itemView
    }

    /** Taps a row's "more" button and gives the popup it shows. */
    private fun rowMenu(box: BoxFragment, requestId: String): PopupMenu {
        val more = row(box, requestId).findViewById<View>(R.id.more_btn)
        more.performClick()
        AppRun.idle()
        // The popup can't be found from the view tree, so the row's RequestItemClickListener is
        // read back through its shadow and its holder cast to PopupMenu.
        return (shadowOf(more).onClickListener as RequestItemClickListener).holder as PopupMenu
    }

    /**
     * Item ids as the tests below use them: 0 profile, 1 add to playlist, 2 remove from it, 3
     * delete, 4 block, 5 unblock.
     */
    private fun pick(menu: PopupMenu, item: Int) {
        // performIdentifierAction returns false for an id the menu lacks, so without this check a
        // hidden item would let the test go on silently.
        assertNotNull(menu.menu.findItem(item))
        menu.menu.performIdentifierAction(item, 0)
        AppRun.idle()
    }

    private fun confirm() {
        // Throws ClassCastException if the latest dialog isn't an AlertDialog.
        latestDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
    }

    /**
     * Collects texts from the dialog's whole decor view, so a title and a message are both
     * searched.
     */
    private fun dialogTexts() = AppRun.texts(latestDialog().window!!.decorView)

    private fun tapMenuItem(box: BoxFragment, id: Int) {
        // Fires the toolbar item through its menu, so no overflow popup has to be opened first.
        box.binding!!.boxToolbar.menu.performIdentifierAction(id, 0)
        AppRun.idle()
    }

    private fun chooserText(activity: MainActivity): String? {
        // nextStartedActivity removes the intent from the shadow's queue, so each call sees the
        // next one started.
        val chooser = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser carries the real share intent in EXTRA_INTENT.
        val send = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        return send.getStringExtra(Intent.EXTRA_TEXT)
    }

    @Test
    fun theFabMenuOpensAndTheBackdropClosesIt() {
        val box = openFromHome(startAs("host1") { write("boxes/b1/playlist_enabled", true) })
        val binding = box.binding!!
        // The guest's button stays hidden for the host.
        assertFalse(visible(binding.guestFabLayout))
        binding.hostFabBtn.performClick()
        AppRun.idle()
        for (view in listOf(binding.noticeFab, binding.doneFab, binding.hostRequestFab, binding.playlistFab,
                binding.menu1Label, binding.menu2Label, binding.menu3Label, binding.menu4Label)) assertTrue(visible(view))
        // Tapping the backdrop closes the menu; only the first label is checked among the four.
        binding.hostFabLayout.performClick()
        AppRun.idle()
        for (view in listOf(binding.noticeFab, binding.doneFab, binding.hostRequestFab, binding.playlistFab, binding.menu1Label))
            assertFalse(visible(view))
        // Two taps open and then close the menu, so the notice button ends hidden with a single
        // idle after both.
        binding.hostFabBtn.performClick()
        binding.hostFabBtn.performClick()
        AppRun.idle()
        assertFalse(visible(binding.noticeFab))
    }

    @Test
    fun theHostMenuOpensTheBoxSettings() {
        val activity = startAs("host1")
        tapMenuItem(openFromHome(activity), R.id.action_box_settings)
        val settings = AppRun.screen(activity)
        assertTrue(settings is BoxSettingsFragment)
        // The box goes to the settings screen as a Serializable under "box".
        assertEquals("b1", (settings!!.requireArguments().getSerializable("box") as com.callefen.android.models.Box).id)
    }

    /** Opens the host's menu and taps the notice button, and gives the notice dialog. */
    private fun noticeDialog(activity: MainActivity, box: BoxFragment): NoticeDialogFragment {
        box.binding!!.hostFabBtn.performClick()
        box.binding!!.noticeFab.performClick()
        AppRun.idle()
        // The tag must match the one the box screen shows the dialog under; a null result makes
        // the cast throw.
        return activity.supportFragmentManager.findFragmentByTag("Add notice Fragment") as NoticeDialogFragment
    }

    @Test
    fun aTurnedScreenClosesTheOpenNoticeDialog() {
        val activity = startAs("host1")
        noticeDialog(activity, openFromHome(activity))
        // recreate stands for a screen turn; AppRun.started.get() then gives the new activity, not
        // the one startAs returned.
        AppRun.started.recreate()
        AppRun.idle()
        assertNull(AppRun.started.get().supportFragmentManager.findFragmentByTag("Add notice Fragment"))
    }

    @Test
    fun theHostSetsANoticeOfSixToAHundredCharactersAndRemovesIt() {
        val activity = startAs("host1")
        val box = openFromHome(activity)
        val dialog = noticeDialog(activity, box)
        val input = dialog.binding.noticeEditText
        // Two characters, under the six-character minimum.
        input.setText("Hi")
        dialog.binding.addBtn.performClick()
        assertEquals(activity.getString(R.string.add_notice_too_short), input.error)
        // 101 characters: the counter turns red as the text changes, before any tap.
        input.setText("x".repeat(101))
        assertEquals(activity.getColor(R.color.red), dialog.binding.charLimit.currentTextColor)
        dialog.binding.addBtn.performClick()
        assertEquals(activity.getString(R.string.add_notice_too_long), input.error)

        // 37 characters, inside 6 to 100, so the notice is saved.
        input.setText("Requests for the first dance open now")
        dialog.binding.addBtn.performClick()
        AppRun.idle()
        assertEquals("Requests for the first dance open now", StubData.read("boxes/b1/notice_message"))
        assertEquals(true, StubData.read("boxes/b1/show_notice"))
        assertTrue(StubData.read("boxes/b1/notice_time") is Long)
        assertTrue(visible(box.binding!!.boxNoticeLayout))
        assertEquals("Requests for the first dance open now", box.binding!!.boxNoticeLabel.text.toString())

        // Removal asks first; after confirming, show_notice is false and the message is deleted.
        box.binding!!.removeNotice.performClick()
        AppRun.idle()
        confirm()
        assertEquals(false, StubData.read("boxes/b1/show_notice"))
        assertNull(StubData.read("boxes/b1/notice_message"))
        assertFalse(visible(box.binding!!.boxNoticeLayout))
    }

    @Test
    fun markingPlayedAsksAboutTheNotificationOnlyOnce() {
        val box = openFromHome(startAs("host1"))
        row(box, "-NaR1").findViewById<View>(R.id.mark_as_played_layout).performClick()
        AppRun.idle()
        // Kept so the unmark step can prove that no second question appears.
        val ask = latestDialog()
        assertTrue(dialogTexts().contains(box.getString(R.string.box_played_notification_dialog_title)))
        confirm()
        // played_notification records the answer, which is what stops the question coming again.
        assertEquals(true, StubData.read("boxes/b1/played_notification"))
        assertEquals(true, StubData.read("requests/-NaR1/played"))
        assertTrue(visible(row(box, "-NaR1").findViewById(R.id.song_played_layout)))

        row(box, "-NaR1").findViewById<View>(R.id.song_played_layout).performClick()
        AppRun.idle()
        // Identity, not equality: the latest dialog is still the first one.
        assertTrue(ShadowDialog.getLatestDialog() === ask)
        assertEquals(false, StubData.read("requests/-NaR1/played"))
        assertTrue(visible(row(box, "-NaR1").findViewById(R.id.mark_as_played_layout)))
    }

    @Test
    fun aRowMenuOpensTheRequestersProfile() {
        val activity = startAs("u1")
        // u1 isn't the host, yet item 0 still opens the requester's profile.
        pick(rowMenu(openFromHome(activity), "-NaR1"), 0)
        val profile = AppRun.screen(activity)
        assertTrue(profile is UserProfileFragment)
        assertEquals("u2", profile!!.requireArguments().getString("uid"))
    }

    @Test
    fun theHostDeletesARequestEverywhere() {
        // Pre-written so the test can see that deleting also clears the box notification entry.
        val box = openFromHome(startAs("host1") { write("boxnotifications/b1/-NaR1", true) })
        pick(rowMenu(box, "-NaR1"), 3)
        confirm()
        for (path in listOf("requests", "requestlists/b1", "scorelists/b1", "boxnotifications/b1"))
            assertNull(StubData.read("$path/-NaR1"))
        assertEquals(listOf("Newer Song"), BoxRun.songs(box))
    }

    @Test
    fun theHostBlocksARequesterAndUnblocksThem() {
        // Written first so the test can see that blocking also drops the opt-in.
        val box = openFromHome(startAs("host1") { write("boxoptin/host1/u2", true) })
        pick(rowMenu(box, "-NaR1"), 4)
        confirm()
        assertTrue(StubData.read("blockedlist/host1/u2") is Long)
        assertNull(StubData.read("followinglists/u2/host1"))
        assertNull(StubData.read("followerlists/host1/u2"))
        assertNull(StubData.read("boxoptin/host1/u2"))
        // Every row by u2 is flagged, not only the tapped one.
        assertTrue(box.requestList.filter { it.user_id == "u2" }.all { it.isUserBlocked == true })
        val menu = rowMenu(box, "-NaR1")
        // Once blocked, block is gone and unblock is offered.
        assertNull(menu.menu.findItem(4))
        pick(menu, 5)
        confirm()
        assertNull(StubData.read("blockedlist/host1/u2"))
    }

    @Test
    fun aBlockedRequesterStaysFlaggedInTheHotList() {
        val box = openFromHome(startAs("host1"))
        pick(rowMenu(box, "-NaR1"), 4)
        confirm()
        // The hot list reloads rows in another order; the block flag must survive that.
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        assertEquals(listOf("Old Song", "Newer Song"), BoxRun.songs(box))
        val menu = rowMenu(box, "-NaR1")
        assertNull(menu.menu.findItem(4))
        assertNotNull(menu.menu.findItem(5))
    }

    @Test
    fun aBlockedVisitorIsToldAndSentHome() {
        // The block is written before start, so the box opened from the notification turns the
        // visitor away.
        val activity = startFromNotification("u2") { write("blockedlist/host1/u2", 1700000000000L) }
        assertTrue(dialogTexts().contains(activity.getString(R.string.box_block_dialog_title)))
        confirm()
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun theHostAddsASpotifyRequestToThePlaylistAndRemovesIt() {
        var playlist = ""
        val box = openFromHome(startAs("host1") { playlist = withPlaylist() })
        pick(rowMenu(box, "-NaR3"), 1)
        // The add goes out over OkHttp off the main thread, so the test polls for the accepted
        // flag.
        waitFor { StubData.read("requests/-NaR3/accepted") == true }
        assertEquals(listOf("spotify:track:$track"), AppRun.spotify.playlistTracks(playlist))
        // Kept to show that removing the track stores a new snapshot_id.
        val snapshot = StubData.read("boxes/b1/snapshot_id")
        assertNotNull(snapshot)
        assertTrue(visible(row(box, "-NaR3").findViewById(R.id.accepted_layout)))

        val menu = rowMenu(box, "-NaR3")
        // An accepted request no longer offers add, only remove.
        assertNull(menu.menu.findItem(1))
        pick(menu, 2)
        // Removal deletes accepted rather than setting it false.
        waitFor { StubData.read("requests/-NaR3/accepted") == null }
        assertEquals(emptyList<String>(), AppRun.spotify.playlistTracks(playlist))
        assertTrue(StubData.read("boxes/b1/snapshot_id") != snapshot)
    }

    /** Adds the track, which the server refuses, and answers the Spotify login that follows. */
    private fun addAndLogIn(activity: MainActivity, box: BoxFragment) {
        pick(rowMenu(box, "-NaR3"), 1)
        // The refused token makes the app start the Spotify login for a result; this waits for
        // that start.
        waitFor { shadowOf(activity).peekNextStartedActivityForResult() != null }
        AppRun.answerSpotifyLogin(activity)
    }

    @Test
    fun aRefusedSpotifyTokenLeadsToALoginAfterWhichTheTrackIsAdded() {
        var playlist = ""
        val activity = startAs("host1") { playlist = withPlaylist(hostToken = "a-token-the-server-never-issued") }
        val box = openFromHome(activity)
        addAndLogIn(activity, box) // no Spotify account here: the login fails
        assertEquals(activity.getString(R.string.settings_spotify_login_failed), ShadowToast.getTextOfLatestToast())

        val token = AppRun.spotify.issueUserToken("local_dj")
        // Gives the next login a token the server issued, so it succeeds.
        AuthorizationClient.setLocalAccountToken(token)
        addAndLogIn(activity, box)
        // The new token reaches the screen through the view model's host user, after it is written
        // to the database.
        waitFor { box.viewModel.hostUser.value?.spotify_token == token }
        assertEquals(token, StubData.read("users/host1/spotify_token"))
        assertEquals("local_dj", StubData.read("users/host1/spotify_id"))

        // The same add that was refused now succeeds with the stored token.
        pick(rowMenu(box, "-NaR3"), 1)
        waitFor { StubData.read("requests/-NaR3/accepted") == true }
        assertEquals(listOf("spotify:track:$track"), AppRun.spotify.playlistTracks(playlist))
    }

    @Test
    fun theHostOpensThePlaylistAndSharesTheBoxLink() {
        var playlist = ""
        val activity = startAs("host1") { playlist = withPlaylist() }
        val box = openFromHome(activity)
        // Read before the taps; both the share text and the dynamic link are checked against it.
        val url = StubData.read("boxes/b1/url") as String
        box.binding!!.hostFabBtn.performClick()
        box.binding!!.playlistFab.performClick()
        // The playlist button opens a VIEW intent whose URL joins the host's spotify_id and the
        // playlist id.
        val view = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, view.action)
        assertEquals("https://open.spotify.com/user/local_dj/playlist/$playlist", view.dataString)

        box.binding!!.hostFabBtn.performClick()
        box.binding!!.doneFab.performClick()
        assertEquals(url, chooserText(activity))
        // Resolving the shared URL must give back a link whose boxid is b1.
        val opened = FirebaseDynamicLinks.getInstance().getDynamicLink(Intent(Intent.ACTION_VIEW, Uri.parse(url))).result
        assertEquals("b1", opened.link.getQueryParameter("boxid"))
    }

    @Test
    fun theGuestMenuOpensTheHostsProfileThePlaylistAndTheShareSheet() {
        val activity = startAs("u1") {
            write("boxes/b1/show_notice", true)
            write("boxes/b1/notice_message", "Back in ten minutes")
        }
        val box = openFromHome(activity)
        val menu = box.binding!!.boxToolbar.menu
        // Hidden while the box has no playlist.
        assertFalse(menu.findItem(R.id.action_view_playlist).isVisible)
        // Called after the screen opened, so the item must appear from a live update.
        withPlaylist()
        assertTrue(box.binding!!.boxToolbar.menu.findItem(R.id.action_view_playlist).isVisible)

        tapMenuItem(box, R.id.action_view_playlist)
        assertTrue(shadowOf(activity).nextStartedActivity.dataString!!.startsWith("https://open.spotify.com/user/local_dj/playlist/"))
        tapMenuItem(box, R.id.action_share_box)
        assertEquals(StubData.read("boxes/b1/url"), chooserText(activity))

        // A guest's removal only hides the notice locally; show_notice stays true in the database.
        box.binding!!.removeNotice.performClick()
        AppRun.idle()
        assertFalse(visible(box.binding!!.boxNoticeLayout))
        assertEquals(true, StubData.read("boxes/b1/show_notice"))

        tapMenuItem(box, R.id.action_host_profile)
        val profile = AppRun.screen(activity)
        assertTrue(profile is UserProfileFragment)
        assertEquals("host1", profile!!.requireArguments().getString("uid"))
    }

    @Test
    fun theReviewPromptComesOnceAfterTheSecondRequest() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        // Each request waits out the interval so the next one is allowed.
        fun request(song: String) {
            requestCustomSong(activity, box, song)
            pass(6000) // the box's request interval
        }
        request("Our wedding song")
        // One request isn't enough for the prompt.
        assertEquals(0, ReviewManager.getLaunchCount())
        request("Another custom one")
        assertEquals(1, ReviewManager.getLaunchCount())
        // The stored flag is what keeps the prompt from coming back.
        assertTrue(prefs().getBoolean("review_prompt_shown", false))
        request("And a third one")
        // Still one launch after the third request.
        assertEquals(1, ReviewManager.getLaunchCount())
    }

    @Test
    fun theDescriptionShowsFiveSecondsThenFadesAndTheGifBringsItBack() {
        // Frames only as the clock is moved on, so the animation takes its real time.
        val activity = startAs("u1") { write("boxes/b1/url", "https://app.example/links/friday") }
        // The choreographer is paused before the tap, so the description's animation runs only as
        // pass moves the clock.
        val box = openFromHome(activity) { ShadowChoreographer.setPaused(true) }
        val info = box.binding!!.boxInfo
        assertTrue(visible(info))
        assertEquals("Bring your tunes", info.text.toString())
        // At 4.5 seconds the text is still fully opaque.
        pass(4500)
        assertTrue(visible(info))
        assertEquals(1f, info.alpha)
        // By 7 seconds in all it has faded and is hidden.
        pass(2500)
        assertFalse(visible(info))

        // A tap on the gif shows it again at once.
        box.binding!!.boxGif.performClick()
        AppRun.idle()
        assertTrue(visible(info))
        box.binding!!.boxGif.performClick()
        // A second tap hides it again within 1.5 seconds.
        pass(1500)
        assertFalse(visible(info))
    }
}
