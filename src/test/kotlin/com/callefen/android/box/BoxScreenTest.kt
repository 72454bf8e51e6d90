/*
 * Drives the box screen end to end under Robolectric. Each test starts the app as a given user
 * through startAs or startFromNotification, optionally writing extra database values in a trailing
 * lambda, and then opens the box. It then changes data through write and requestBy and checks both
 * the views and what StubData holds afterwards. AppRun.idle follows each click so posted work and
 * listeners run before asserting, and pass moves time forward for waits such as the search, the
 * scroll and the request interval. Several tests reopen the box, recreate the activity or cycle
 * its lifecycle to check that state outlives the fragment.
 */
package com.callefen.android.box

import android.view.View
import android.widget.AutoCompleteTextView
import android.widget.ListPopupWindow
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import com.callefen.android.AppRun
import com.callefen.android.R
import com.callefen.android.box.BoxRun.back
import com.callefen.android.box.BoxRun.latestDialog
import com.callefen.android.box.BoxRun.openFromHome
import com.callefen.android.box.BoxRun.pass
import com.callefen.android.box.BoxRun.prefs
import com.callefen.android.box.BoxRun.requestBy
import com.callefen.android.box.BoxRun.requestCustomSong
import com.callefen.android.box.BoxRun.requestDialog
import com.callefen.android.box.BoxRun.songs
import com.callefen.android.box.BoxRun.startAs
import com.callefen.android.box.BoxRun.startFromNotification
import com.callefen.android.box.BoxRun.visible
import com.callefen.android.box.BoxRun.waitFor
import com.callefen.android.box.BoxRun.write
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.SpotifySong
import com.google.firebase.StubData
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

/** The box screen as every visitor uses it, opened from home's list as a user taps. */
@RunWith(RobolectricTestRunner::class)
class BoxScreenTest {
    @Test
    fun openingABoxShowsItsHeaderAndMarksTheViewer() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val binding = box.binding!!
        assertEquals("Friday mix", binding.boxToolbarTitle.text.toString())
        assertEquals("djmaria", binding.boxHostName.text.toString())
        assertTrue(binding.boxExpirationTime.text.isNotBlank())
        // Opening writes the viewer flag for u1, which is why the user count label already reads 1
        // on the first check.
        assertEquals(true, StubData.read("viewers/b1/u1"))
        assertEquals("1", binding.boxUserCountLabel.text.toString())
        assertEquals("2", binding.boxRequestCountLabel.text.toString())
        // The open box id and the recent ids are kept in shared preferences. The recent list
        // stores quoted ids, so the check includes the quotes and cannot match a longer id such as
        // b10.
        assertEquals("b1", prefs().getString("open_box_id", null))
        assertTrue(prefs().getString("recent_box_ids", "")!!.contains("\"b1\""))
        assertTrue(visible(binding.guestFabLayout))

        // Back must land on home rather than leave the activity.
        back(box)
        assertTrue(AppRun.screen(activity) is HomeFragment)
    }

    @Test
    fun aPausedBoxShowsItsNoticeAndExplainsThePauseToAVisitor() {
        // The lambda's writes are in place before the box is shown, so the screen opens already
        // paused with its notice.
        val box = openFromHome(startAs("u1") {
            write("boxes/b1/paused", true)
            write("boxes/b1/show_notice", true)
            write("boxes/b1/notice_message", "Back in ten minutes")
        })
        val binding = box.binding!!
        assertTrue(visible(binding.boxPausedLayout))
        // While the box is paused the request button group is hidden.
        assertFalse(visible(binding.guestFabLayout))
        assertTrue(visible(binding.boxNoticeLayout))
        assertEquals("Back in ten minutes", binding.boxNoticeLabel.text.toString())
        binding.pausedInfoButton.performClick()
        // Idling lets the info dialog show before its decor view is searched for the title text.
        AppRun.idle()
        assertTrue(AppRun.texts(latestDialog().window!!.decorView).contains(box.getString(R.string.box_paused_dialog_title)))
    }

    @Test
    fun aVisitorOfAPinBoxWithoutWhitelistEntryGetsThePinScreen() {
        // With a pin on the box and no whitelist entry for u1, the notification start shows the
        // pin screen instead of the box.
        val activity = startFromNotification("u1") { write("boxes/b1/pin", "1234") }
        assertTrue(AppRun.screen(activity) is PinFragment)
    }

    @Test
    fun anAnonymousVisitorIsPromptedUntilTheTickIsSet() {
        val activity = startAs("gst7f3k2p9q")
        val box = openFromHome(activity)
        // For this user id, opening the box is expected to raise a prompt dialog at once.
        val prompt = latestDialog()
        assertTrue(prompt.isShowing)
        val name = StubData.read("users/gst7f3k2p9q/guest_name")
        // The expected text ends with the guest name read back from the database, followed by
        // "(guest)", so the name is not hard-coded here.
        assertTrue(AppRun.texts(prompt.window!!.decorView).any { it.endsWith(" $name (guest)") })
        // The tick must be set before confirming, because the preference checked below only turns
        // false when the box is confirmed with it set.
        prompt.findViewById<android.widget.CheckBox>(R.id.prompt_checkbox)!!.isChecked = true
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        assertFalse(prefs().getBoolean("box_prompt", true))

        back(box)
        openFromHome(activity, recent = true)
        // Reopening from the recent list shows no new dialog, so the latest dialog is still the
        // same, already dismissed prompt object.
        assertTrue(ShadowDialog.getLatestDialog() === prompt)
    }

    @Test
    fun theScreenFollowsNewAndRemovedRequests() {
        val box = openFromHome(startAs("u1"))
        val binding = box.binding!!
        // A request from another user that arrives while the list is shown does not enter the
        // list. It shows the new-requests button and raises the count to 3, while the rows stay
        // the two seeded songs.
        requestBy("u2", "-NaR3", "Third Song")
        assertTrue(visible(binding.boxNewRequestsBtn))
        assertEquals("3", binding.boxRequestCountLabel.text.toString())
        assertEquals(listOf("Newer Song", "Old Song"), songs(box))

        // Tapping the button merges the pending request at the top and hides the button again.
        binding.boxNewRequestsBtn.performClick()
        AppRun.idle()
        assertFalse(visible(binding.boxNewRequestsBtn))
        assertEquals(listOf("Third Song", "Newer Song", "Old Song"), songs(box))

        // Removing one key from the box's request list drops that row at once, without the button.
        // Writing null on the whole list empties it and shows the empty layout.
        write("requestlists/b1/-NaR2", null)
        assertEquals(listOf("Third Song", "Old Song"), songs(box))
        write("requestlists/b1", null)
        assertEquals(emptyList<String>(), songs(box))
        assertTrue(visible(binding.boxNoRequestsLayout))
    }

    @Test
    fun theHostsScreenMarksNewBoxNotificationsSeen() {
        openFromHome(startAs("host1"))
        // With the host's screen open, a notification written as false is expected to be flipped
        // to true right away.
        write("boxnotifications/b1/-NaR9", false)
        assertEquals(true, StubData.read("boxnotifications/b1/-NaR9"))
    }

    @Test
    fun hotOrdersByHotScoreAndNewByAge() {
        val box = openFromHome(startAs("u1"))
        // With a hot score of 3.0 the new song ranks between the seeded ones under Hot: Old Song
        // above it and Newer Song below.
        requestBy("u2", "-NaR3", "Third Song", hot = 3.0)
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        assertEquals(listOf("Old Song", "Third Song", "Newer Song"), songs(box))
        // New orders by age alone, newest first, whatever the hot scores.
        box.binding!!.newButton.performClick()
        AppRun.idle()
        assertEquals(listOf("Third Song", "Newer Song", "Old Song"), songs(box))
    }

    @Test
    fun scrollingNearTheEndAppendsTheNextOlderPage() {
        val box = openFromHome(startAs("u1") {
            // The seeded requests are cleared so only the 25 numbered ones exist. The zero padding
            // in keys and titles keeps their text order the same as their number order.
            write("requestlists/b1", null)
            for (i in 1..25) requestBy("u2", "-NaP%02d".format(i), "Song %02d".format(i))
        })
        // The first page holds the 20 newest requests, Song 25 down to Song 06.
        assertEquals((25 downTo 6).map { "Song %02d".format(it) }, songs(box))

        val list = box.binding!!.boxRequestList
        // Position 19 is the last loaded row, close enough to the end to load the next, older
        // page.
        list.smoothScrollToPosition(19)
        // The extra time lets the smooth scroll finish. Afterwards all 25 songs are listed newest
        // first, the last 5 appended below.
        pass(3000)
        AppRun.idle()
        assertEquals((25 downTo 1).map { "Song %02d".format(it) }, songs(box))
    }

    /** The keys the signed-in visitor has in the box's request list, other than the seeded ones. */
    private fun ownRequests(uid: String) =
        (StubData.read("requestlists/b1") as Map<*, *>).filter { it.value == uid }.keys.map { it as String }

    @Test
    fun aSpotifySongIsFoundPickedAndRequested() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val dialog = requestDialog(activity, box)
        val search = dialog.binding!!.spotifySearch
        search.requestFocus()
        // The search runs once the text has sat for the passed time. waitFor then polls until the
        // adapter holds suggestions.
        search.setText("midnight")
        pass(800)
        waitFor { search.adapter.count > 0 }
        assertEquals("Neon Avenue - Midnight Drive", (search.adapter.getItem(0) as SpotifySong).title)
        search.showDropDown() // shown by the filter's end on a device, where the dialog window has focus
        // The drop-down popup is a private field of AutoCompleteTextView, so it is read through
        // reflection.
        val dropDown = AutoCompleteTextView::class.java.getDeclaredField("mPopup")
        val popup = dropDown.apply { isAccessible = true }.get(search) as ListPopupWindow
        val exactly = View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY)
        popup.listView!!.measure(exactly, exactly) // the popup window is not laid out here
        // Measuring and laying out the list by hand gives it rows, so the item click at position 0
        // has a row to pick.
        popup.listView!!.layout(0, 0, 600, 600)
        popup.performItemClick(0)
        assertEquals("Neon Avenue - Midnight Drive", search.text.toString())
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()

        // single fails if zero requests or more than one request under u1 were written.
        val key = ownRequests("u1").single()
        val request = StubData.read("requests/$key") as Map<*, *>
        assertEquals("Neon Avenue - Midnight Drive", request["song"])
        assertEquals("tjfIZ4SOcMz9CPVNPkNa1H", request["spotify_trackid"])
        assertEquals(false, request["anonymous"])
        // The score list entry is the request's hot score with its key appended, which keeps
        // entries with equal scores distinct.
        assertEquals("${request["hot_score"]}$key", StubData.read("scorelists/b1/$key"))
        // The per-app requested-songs count goes from 0 to 1.
        assertEquals(1, prefs().getInt("songs_requested_count", 0))
        assertEquals("Neon Avenue - Midnight Drive", songs(box).first())
    }

    @Test
    fun anOwnRequestMadeOnHotSwitchesToNewAndHotSortsAgain() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        // Making a request while Hot is active switches sorting to New, so the own request shows
        // first.
        requestCustomSong(activity, box, "Our wedding song")
        assertEquals(listOf("Our wedding song", "Newer Song", "Old Song"), songs(box))
        assertEquals(BoxViewModel.SortType.NEW, box.viewModel.sortType.value)
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        // The own request is filtered out, so only the seeded pair's Hot order is checked after
        // switching back.
        assertEquals(listOf("Old Song", "Newer Song"), songs(box).filter { it != "Our wedding song" })
    }

    @Test
    fun aCustomSongNeedsSixToEightyCharactersAndAConfirmation() {
        val activity = startAs("u1")
        val box = openFromHome(activity)
        val dialog = requestDialog(activity, box)
        val search = dialog.binding!!.spotifySearch
        // "short" has 5 characters, one below the minimum of six, and 81 x's are one above the
        // maximum of 80.
        search.setText("short")
        dialog.binding!!.requestButton.performClick()
        assertEquals(activity.getString(R.string.requestsong_tooshort), search.error)
        search.setText("x".repeat(81))
        dialog.binding!!.requestButton.performClick()
        assertEquals(activity.getString(R.string.requestsong_toolong), search.error)
        // Both errors keep the dialog open and write nothing.
        assertTrue(dialog.isAdded)

        search.setText("Our wedding song")
        // The anonymous switch carries through to the request's anonymous field.
        dialog.binding!!.anonymousSwitch.isChecked = true
        dialog.binding!!.requestButton.performClick()
        AppRun.idle()
        // Text not picked from the search counts as a custom song and needs this confirmation
        // before anything is written.
        val confirm = latestDialog()
        assertTrue(AppRun.texts(confirm.window!!.decorView).contains(activity.getString(R.string.box_custom_song_dialog_title)))
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        AppRun.idle()
        val request = StubData.read("requests/${ownRequests("u1").single()}") as Map<*, *>
        assertEquals("Our wedding song", request["song"])
        // A custom song is stored without a track id.
        assertNull(request["spotify_trackid"])
        assertEquals(true, request["anonymous"])
    }

    @Test
    fun aTurnedScreenClosesTheOpenRequestDialogAndRequestsStillWork() {
        val activity = startAs("u1")
        requestDialog(activity, openFromHome(activity))
        // Recreating the activity stands for a turned screen. The request dialog must not come
        // back afterwards.
        AppRun.started.recreate()
        AppRun.idle()
        val turned = AppRun.started.get()
        assertNull(turned.supportFragmentManager.findFragmentByTag("Request song Fragment"))
        // The new activity instance and its box fragment are used, since the old ones were
        // destroyed by the recreate.
        requestCustomSong(turned, AppRun.screen(turned) as BoxFragment, "Our wedding song")
        assertEquals(1, ownRequests("u1").size)
    }

    @Test
    fun aRequestMadeWhileAwayShowsNoButtonAlsoWhenTheAppWasLeftRightAfterComingBack() {
        val box = openFromHome(startAs("u1"))
        val controller = AppRun.started
        // A stop, then a restart followed directly by a second stop, is the case the test name
        // describes: leaving right after coming back.
        controller.pause().stop()
        AppRun.idle()
        controller.restart().resume()
        controller.pause().stop()
        AppRun.idle()
        // The request arrives while the app is stopped. On resuming it is merged without the
        // button, while the next one, arriving in the foreground, shows it.
        requestBy("u2", "-NaR3", "Third Song")
        controller.restart().resume()
        AppRun.idle()
        assertFalse(visible(box.binding!!.boxNewRequestsBtn))
        requestBy("u2", "-NaR4", "Fourth Song")
        assertTrue(visible(box.binding!!.boxNewRequestsBtn))
    }

    @Test
    fun aVisitorWaitsTheBoxIntervalBetweenRequestsAlsoAfterReopening() {
        val activity = startAs("u1")
        // The 30-second interval is written before the box opens, so the screen reads it on
        // opening.
        write("boxes/b1/request_interval", 30)
        var box = openFromHome(activity)
        requestCustomSong(activity, box, "Our wedding song")
        // After a request the button stops taking clicks and the interval label shows.
        assertFalse(box.binding!!.guestFabBtn.isClickable)
        assertTrue(visible(box.binding!!.boxIntervalLabel))

        back(box)
        // The box is reopened in a new fragment, and the wait still holds there.
        box = openFromHome(activity)
        assertFalse(box.binding!!.guestFabBtn.isClickable)
        assertTrue(visible(box.binding!!.boxIntervalLabel))
        // Once 30 seconds have passed, the button takes clicks again and the label is hidden.
        pass(30000)
        assertTrue(box.binding!!.guestFabBtn.isClickable)
        assertFalse(visible(box.binding!!.boxIntervalLabel))
    }

    @Test
    fun votesAddTakeBackAndSwap() {
        val box = openFromHome(startAs("u1"))
        val list = box.binding!!.boxRequestList
        fun vote(button: Int) {
            // Position 1 is the second row, Old Song under newest-first order, whose key is -NaR1.
            list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<View>(button).performClick()
            AppRun.idle()
        }
        fun score() = StubData.read("requests/-NaR1/score")
        vote(R.id.up_button)
        // The seeded score of -NaR1 is 3. An upvote makes it 4, and the second upvote below takes
        // it back to 3 and removes the upvote entry.
        assertEquals(4L, score())
        assertEquals(true, StubData.read("requests/-NaR1/upvotes/u1"))
        assertTrue((StubData.read("scorelists/b1/-NaR1") as String).endsWith("-NaR1"))
        vote(R.id.up_button)
        assertEquals(3L, score())
        assertNull(StubData.read("requests/-NaR1/upvotes/u1"))
        vote(R.id.up_button)
        // Down after up swaps the vote. The upvote is removed and a downvote added, so the score
        // goes from 4 to 2.
        vote(R.id.down_button)
        assertEquals(2L, score())
        assertNull(StubData.read("requests/-NaR1/upvotes/u1"))
        assertEquals(true, StubData.read("requests/-NaR1/downvotes/u1"))
        // After a second, an outside score write of 9 shows in the row in place of the locally
        // counted value.
        pass(1000)
        write("requests/-NaR1/score", 9)
        assertEquals("9", list.findViewHolderForAdapterPosition(1)!!.itemView.findViewById<TextView>(R.id.total_score).text.toString())
    }

    @Test
    fun aClosedBoxShowsTheClosedLabelAndTakesNoVotesOrRequests() {
        // With close_time set, the notification start opens the box as closed.
        val box = AppRun.screen(startFromNotification("u1") { write("boxes/b1/close_time", 1700000900000L) }) as BoxFragment
        val binding = box.binding!!
        assertEquals(box.getString(R.string.box_closed_label), binding.boxExpirationTime.text.toString())
        assertFalse(visible(binding.guestFabLayout))
        val row = binding.boxRequestList.findViewHolderForAdapterPosition(0)!!.itemView
        assertFalse(row.findViewById<View>(R.id.up_button).isEnabled)
        assertFalse(row.findViewById<View>(R.id.down_button).isEnabled)
    }

    @Test
    fun hotPutsANegativeScoreBelowAPositiveOneOfTheSameMoment() {
        val box = openFromHome(startAs("u1") {
            requestBy("u2", "-NaR3", "Minus Ten")
            // Nine distinct downvoters and a score of -9 give Minus Ten 0 up and 9 down before the
            // vote below adds the tenth.
            write("requests/-NaR3/downvotes", (1..9).associate { "d$it" to true })
            write("requests/-NaR3/score", -9)
            requestBy("u2", "-NaR4", "Plus One")
            // Plus One starts with one upvote and one downvote, and the vote below adds a second
            // upvote.
            write("requests/-NaR4/upvotes", mapOf("u2" to true))
            write("requests/-NaR4/downvotes", mapOf("d1" to true))
        })
        val list = box.binding!!.boxRequestList
        fun vote(position: Int, button: Int) {
            list.findViewHolderForAdapterPosition(position)!!.itemView.findViewById<View>(button).performClick()
            AppRun.idle()
        }
        // Minus Ten is at position 1 because Plus One, requested later, is first under New.
        vote(1, R.id.down_button) // Minus Ten: up 0, down 10
        vote(0, R.id.up_button) // Plus One: up 2, down 1
        box.binding!!.hotButton.performClick()
        AppRun.idle()
        // Both votes land at nearly the same moment, so under Hot the score's sign decides: the
        // positive one ranks first.
        assertEquals(listOf("Plus One", "Minus Ten"), songs(box).take(2))
    }

    @Test
    fun aVoteAfterARequestAboveWasRemovedLandsOnTheTappedRow() {
        val box = openFromHome(startAs("gst7f3k2p9q") { requestBy("u2", "-NaR3", "Third Song") })
        assertEquals(listOf("Third Song", "Newer Song", "Old Song"), songs(box))
        // Removing the top request shifts every row up one, so position 0 now holds Newer Song,
        // key -NaR2.
        write("requestlists/b1/-NaR3", null)
        assertEquals(listOf("Newer Song", "Old Song"), songs(box))
        box.binding!!.boxRequestList.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.up_button).performClick()
        AppRun.idle()
        // The vote lands on -NaR2, the row that was tapped, and -NaR1 gets no upvotes at all.
        assertEquals(true, StubData.read("requests/-NaR2/upvotes/gst7f3k2p9q"))
        assertNull(StubData.read("requests/-NaR1/upvotes"))
    }

    @Test
    fun afterComingBackANewRequestShowsTheButtonThoughRequestsWereWithdrawnMeanwhile() {
        val activity = startAs("host1")
        val box = openFromHome(activity)
        // The host opens settings from the toolbar menu, which leaves the box screen.
        box.binding!!.boxToolbar.menu.performIdentifierAction(R.id.action_box_settings, 0)
        AppRun.idle()
        assertTrue(AppRun.screen(activity) is BoxSettingsFragment)
        // A request is withdrawn while the host is on the settings screen, and the count falls.
        write("requestlists/b1/-NaR2", null)
        activity.onBackPressedDispatcher.onBackPressed()
        AppRun.idle()
        val again = AppRun.screen(activity) as BoxFragment
        // On return the button stays hidden despite the changed count, and the next new request
        // must still raise it.
        assertFalse(visible(again.binding!!.boxNewRequestsBtn))
        requestBy("u2", "-NaR3", "Third Song")
        assertTrue(visible(again.binding!!.boxNewRequestsBtn))
    }

}
