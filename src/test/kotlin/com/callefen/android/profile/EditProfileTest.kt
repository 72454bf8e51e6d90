/*
 * Exercises the edit-profile and theme-colour screens under Robolectric. Each test reaches them as
 * a user does, then checks both the widgets and the values that StubData.read returns from the
 * stubbed database. openEdit walks from the home avatar through the account menu and asserts that
 * the edit screen is showing. type sets a field, advances the main looper by one second and then
 * calls AppRun.idle. save taps the save item, so each test follows a type-then-save order. The
 * original stored values these tests compare against, such as the bio, are present without any
 * setup here.
 */
package com.callefen.android.profile

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Looper
import android.widget.EditText
import androidx.recyclerview.widget.RecyclerView
import com.callefen.android.AppRun
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.google.firebase.StubData
import com.google.firebase.storage.FirebaseStorage
import com.yalantis.ucrop.UCropActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.io.FileOutputStream
import java.util.concurrent.TimeUnit

/** Edit profile and theme colour, reached as a user does: account menu, own profile. */
@RunWith(RobolectricTestRunner::class)
class EditProfileTest {

    /**
     * Asserting the screen type before returning makes a failed navigation fail here rather than
     * as a null view in the calling test.
     */
    private fun openEdit(): MainActivity {
        val activity = Social.start()
        Social.click(activity, R.id.avatar_placeholder)
        Social.menu(activity, R.id.toolbar_account, R.id.action_profile_edit)
        assertTrue(AppRun.screen(activity) is EditProfileFragment)
        return activity
    }

    private fun type(activity: MainActivity, id: Int, text: String) {
        activity.findViewById<EditText>(id).setText(text)
        // Advancing the looper clock by one second lets main-thread tasks posted with a delay of
        // up to a second run before the test reads an error or the tick icon.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS)
        AppRun.idle()
    }

    private fun save(activity: MainActivity) = Social.menu(activity, R.id.toolbar_edit_profile, R.id.action_profile_save)

    @Test
    fun saveWritesTheChangedFields() {
        val activity = openEdit()
        // The field starts filled with the stored name, so the screen must load the profile before
        // any edit.
        assertEquals("alex", activity.findViewById<EditText>(R.id.username_input).text.toString())
        type(activity, R.id.username_input, "Alex_Rivers")
        type(activity, R.id.website_input, "https://alex.example.org")
        save(activity)
        assertEquals(activity.getString(R.string.edit_profile_successful), ShadowToast.getTextOfLatestToast())
        // One typed username goes to three keys: username and displayname as typed, and
        // lc_username lower-cased, so "Alex_Rivers" is stored as "alex_rivers".
        assertEquals("Alex_Rivers", StubData.read("users/u1/username"))
        assertEquals("Alex_Rivers", StubData.read("users/u1/displayname"))
        assertEquals("alex_rivers", StubData.read("users/u1/lc_username"))
        assertEquals("https://alex.example.org", StubData.read("users/u1/website"))
        // The untouched bio still holds its stored text after the save.
        assertEquals("Here for the music", StubData.read("users/u1/bio"))
    }

    @Test
    fun usernameIsCheckedAfterTypingAndBadInputStopsTheSave() {
        val activity = openEdit()
        val username = activity.findViewById<EditText>(R.id.username_input)
        // A name already held by another user puts the taken message on the field itself.
        type(activity, R.id.username_input, "djmaria")
        assertEquals(activity.getString(R.string.create_username_taken_label), username.error?.toString())
        type(activity, R.id.username_input, "alex_new")
        // A free, valid name shows the tick icon instead.
        assertTrue(Social.shown(activity, R.id.tickIcon))
        type(activity, R.id.username_input, "abc")
        // Three characters trip the length message, so three is below the accepted minimum.
        assertEquals(activity.getString(R.string.create_username_charlimit), username.error?.toString())
        // Going back to the stored name leaves the website as the field this save is checking.
        type(activity, R.id.username_input, "alex")
        type(activity, R.id.website_input, "not a url")
        save(activity)
        assertEquals(activity.getString(R.string.edit_profile_website_invalid),
            activity.findViewById<EditText>(R.id.website_input).error?.toString())
        // The stored website is unchanged, so a field error stops the whole write and not just
        // that field.
        assertEquals("example.org", StubData.read("users/u1/website"))
        type(activity, R.id.website_input, "example.org")
        // 101 characters exceed the bio limit; only the presence of an error is checked, not its
        // text.
        type(activity, R.id.bio_input, "b".repeat(101))
        save(activity)
        assertTrue(activity.findViewById<EditText>(R.id.bio_input).error != null)
        // The stored bio keeps its old text, so the long bio was never written.
        assertEquals("Here for the music", StubData.read("users/u1/bio"))
    }

    @Test
    fun aCaseOnlyBioChangeIsSaved() {
        val activity = Social.start()
        // The bio is replaced before the screens open, and the value is given as a quoted string.
        AppRun.put("users/u1/bio", "\"my band\"")
        Social.click(activity, R.id.avatar_placeholder)
        Social.menu(activity, R.id.toolbar_account, R.id.action_profile_edit)
        assertEquals("my band", activity.findViewById<EditText>(R.id.bio_input).text.toString())
        // Only the letter case differs from the stored text, and the save must still treat it as
        // an edit and write it.
        type(activity, R.id.bio_input, "My Band")
        save(activity)
        assertEquals("My Band", StubData.read("users/u1/bio"))
    }

    @Test
    fun aNewAvatarIsPickedCroppedAndUploadedAndTheOldOneDeleted() {
        val storage = FirebaseStorage.getInstance()
        // An old avatar is uploaded first, so its download URL can be stored as the current avatar
        // and checked for deletion after the new upload.
        val old = storage.getReferenceFromUrl("gs://app-example-local.appspot.com/users/u1/avatar/1.png")
        old.putBytes(byteArrayOf(1, 2, 3))
        val oldUrl = old.downloadUrl.result.toString()
        val activity = openEdit()
        // The avatar URL is written only after the edit screen is open, and AppRun.idle runs
        // before the photo flow starts.
        com.google.firebase.database.FirebaseDatabase.getInstance().getReference("users/u1/avatar").setValue(oldUrl)
        AppRun.idle()
        // With the rationale flag set, the tap leads to a dialog that Social.answer accepts; only
        // after that is a permission request expected.
        shadowOf(activity.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        Social.click(activity, R.id.profile_change_photo)
        Social.answer()
        val asked = shadowOf(activity).lastRequestedPermission
        // The screen asks with request code 101, and the same code is passed back to
        // onRequestPermissionsResult below.
        assertEquals(101, asked.requestCode)
        // Robolectric shows no system permission dialog, so the test grants the permission on the
        // application shadow and delivers the result itself.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        activity.onRequestPermissionsResult(101, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_GRANTED))
        AppRun.idle()
        val pick = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_PICK, pick.intent.action)
        val picture = File(activity.cacheDir, "picked.png")
        // A real 400x300 PNG is written to the cache directory so the picker result points at a
        // readable image.
        FileOutputStream(picture).use { Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, it) }
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(picture)))
        AppRun.idle()
        val crop = shadowOf(activity).nextStartedActivityForResult
        // A real UCropActivity is built from the crop intent, and its result code and intent are
        // handed back to the main activity.
        val cropScreen = Robolectric.buildActivity(UCropActivity::class.java, crop.intent).create().get()
        shadowOf(activity).receiveResult(crop.intent, shadowOf(cropScreen).resultCode, shadowOf(cropScreen).resultIntent)
        val fragment = AppRun.screen(activity) as EditProfileFragment
        // The bitmap appears asynchronously, so the loop polls up to 100 times with 50 ms sleeps,
        // about five seconds, idling between checks.
        for (i in 0 until 100) { if (fragment.avatarBitmap != null) break; AppRun.idle(); Thread.sleep(50) }
        // A 400-pixel-wide picture comes out 200 pixels wide after the crop.
        assertEquals(200, fragment.avatarBitmap!!.width)
        Social.click(activity, R.id.profile_change_photo)
        // gone.png is never written, so the second pick points at a missing file.
        val gone = File(activity.cacheDir, "gone.png")
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_OK, Intent().setData(Uri.fromFile(gone)))
        AppRun.idle()
        val badCrop = shadowOf(activity).nextStartedActivityForResult
        val badCropScreen = Robolectric.buildActivity(UCropActivity::class.java, badCrop.intent).create().get()
        shadowOf(activity).receiveResult(badCrop.intent, shadowOf(badCropScreen).resultCode, shadowOf(badCropScreen).resultIntent)
        // Cropping the missing file ends in the unknown-error toast, and the save that follows
        // still uploads an avatar.
        assertEquals(activity.getString(R.string.unknown_error), ShadowToast.getTextOfLatestToast())
        save(activity)
        // Upload and database write finish asynchronously, so this polls, again for about five
        // seconds, until the stored URL stops matching the old one.
        for (i in 0 until 100) { if (StubData.read("users/u1/avatar") != oldUrl) break; AppRun.idle(); Thread.sleep(50) }
        val url = StubData.read("users/u1/avatar") as String
        assertTrue(url, url.matches(Regex(".*/users/u1/avatar/\\d+\\.png")))
        // The URL path maps to a local file, so plain file checks show that the new upload has
        // bytes and the old object was deleted.
        assertTrue(File(Uri.parse(url).path!!).length() > 0)
        assertFalse(File(Uri.parse(oldUrl).path!!).exists())
        assertEquals(activity.getString(R.string.edit_profile_successful), ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun offlineColourPhotoAndEditOnlyToast() {
        val activity = openEdit()
        // The colour screen is opened before going offline, so only the swatch tap meets the
        // offline state.
        Social.click(activity, R.id.change_color_label)
        Social.offline(activity)
        val list = activity.findViewById<RecyclerView>(R.id.color_list)
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<android.view.View>(R.id.color_view).performClick()
        AppRun.idle()
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        // The theme stays at its stored 1, so an offline swatch tap writes nothing.
        assertEquals(1L, StubData.read("users/u1/theme"))
        Social.up(activity, R.id.toolbar_color)
        // Toasts are reset between taps so that each assertion sees the toast raised by its own
        // tap.
        ShadowToast.reset()
        Social.click(activity, R.id.profile_change_photo)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        ShadowToast.reset()
        Social.click(activity, R.id.change_color_label)
        assertEquals(activity.getString(R.string.no_internet), ShadowToast.getTextOfLatestToast())
        // The colour entry refuses to navigate while offline, so the edit screen stays in front.
        assertTrue(AppRun.screen(activity) is EditProfileFragment)
    }

    @Test
    fun aSwatchTapStoresTheThemeAndGoesBack() {
        val activity = openEdit()
        Social.click(activity, R.id.change_color_label)
        assertTrue(AppRun.screen(activity) is ColorFragment)
        val list = activity.findViewById<RecyclerView>(R.id.color_list)
        // The colour list offers six swatches.
        assertEquals(6, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(4)!!.itemView.findViewById<android.view.View>(R.id.color_view).performClick()
        AppRun.idle()
        // Tapping adapter position 4 stores 4 as a Long, and the screen then returns to the edit
        // form.
        assertEquals(4L, StubData.read("users/u1/theme"))
        assertTrue(AppRun.screen(activity) is EditProfileFragment)
    }
}
