package app.callbacks

import android.database.Cursor
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.util.Patterns
import android.view.MenuItem
import android.view.View
import android.widget.Button
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.NavHostFragment
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.WindowInsetsCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import app.box.listeners.BoxUpdateListener
import app.profile.listeners.AvatarUploadListener
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.storage.StorageReference
import com.google.firebase.storage.UploadTask
import com.callefen.android.R
import com.callefen.android.box.BoxSettingsFragment
import com.callefen.android.profile.EditProfileFragment
import com.callefen.android.profile.FollowersFragment
import com.callefen.android.profile.FollowingFragment
import com.callefen.android.profile.UserSettingsFragment
import java.io.BufferedReader
import java.io.BufferedWriter
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.io.OutputStreamWriter
import java.net.ConnectException
import java.net.HttpURLConnection
import java.net.URL
import java.net.UnknownHostException
import java.util.HashMap
import java.util.HashSet
import java.util.Locale
import java.util.concurrent.CountDownLatch
import java.util.zip.GZIPInputStream
import java.util.zip.GZIPOutputStream
import timber.log.Timber

/**
 * Implements several callback interfaces at once.
 * The [kind] selects which logic runs; the [target] is the object that logic works on.
 */
class CallbackDispatcher private constructor(val kind: Int, val target: Any) :
    Continuation<UploadTask.TaskSnapshot, Task<Uri>>, OnApplyWindowInsetsListener, Toolbar.OnMenuItemClickListener, SwipeRefreshLayout.OnRefreshListener {

    /**
     * Each constructor fixes kind to the branch that handles its target type. The casts in each
     * method depend on this pairing.
     */
    constructor(target: Button) : this(18, target)

    constructor(target: BoxSettingsFragment) : this(19, target)

    constructor(target: EditProfileFragment) : this(20, target)

    constructor(target: FollowersFragment) : this(22, target)

    constructor(target: FollowingFragment) : this(23, target)

    constructor(target: UserSettingsFragment) : this(24, target)

/* Left out of the build (see README):
    constructor(target: e7.h_2) : this(0, target)

    constructor(target: hd.d_2) : this(16, target)

    constructor(target: hd.f_2) : this(17, target)

    constructor(target: Map<*, *>) : this(5, target)

*/
    constructor(target: CountDownLatch) : this(15, target)

/* Left out of the build (see README):
    constructor(target: k7.j_2) : this(2, target)

    constructor(target: l7.c_2) : this(1, target)

    constructor(target: p7.p0_2) : this(6, target)

    constructor(target: p7.t_2) : this(7, target)

    constructor(target: p7.y_2) : this(10, target)

    constructor(target: qe.i_2) : this(21, target)

    constructor(target: s8.c_2) : this(11, target)

    constructor(target: t8.d_2) : this(12, target)

    constructor(target: tc.c_2) : this(13, target)

    constructor(target: w7.r_2) : this(9, target)

    constructor(target: wc.k0_2) : this(14, target)

    constructor(target: xg.n_2) : this(25, target)

    /**
     * Kinds other than 13 and 16 reach the last branch, whose cast fails for any target that is
     * not an hd.f_2.
     */
    override fun a(provider: fe.b_2) {
        when (kind) {
            13 -> {
                val nativeComponent = target as tc.c_2
                // Level 3 is Log.DEBUG.
                if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                    Log.d("FirebaseCrashlytics", "Crashlytics native component now available.", null)
                }
                nativeComponent.b.set(provider.get() as tc.a_2)
            }
            16 -> {
                val holder = target as hd.d_2
                holder.b.set(provider.get() as nc.b_2)
            }
            else -> {
                val holder = target as hd.f_2
                holder.b.set(provider.get() as qc.b_2)
            }
        }
    }

    /**
     * Kind 0 sends one request through backend and returns the outcome as e7.h_2.b_2. Every other
     * kind treats target as a map from event id to a set and fills it from the cursor.
     */
    override fun apply(o1: Any?): Any? {
        when (kind) {
            0 -> {
                val backend = target as e7.h_2
                val request = o1 as e7.h_2.a_2
                e.e_2.e(
                    "CctTransportBackend",
                    "Making request to: %s",
                    request.a
                )
                val connection = request.a.openConnection() as HttpURLConnection
                // Connect timeout is 30 s. The read timeout comes from backend.g, in milliseconds.
                connection.setConnectTimeout(30000)
                connection.setReadTimeout(backend.g)
                connection.setDoOutput(true)
                // Redirects are not followed. Only 301, 302 and 307 come back with the Location
                // URL, so the caller decides whether to resend. Any other non-200 code, including
                // 303 and 308, returns with a null URL.
                connection.setInstanceFollowRedirects(false)
                connection.setRequestMethod("POST")
                connection.setRequestProperty(
                    "User-Agent",
                    String.format("datatransport/%s android/", "3.0.0")
                )
                connection.setRequestProperty("Content-Encoding", "gzip")
                connection.setRequestProperty("Content-Type", "application/json")
                connection.setRequestProperty("Accept-Encoding", "gzip")
                val str: String? = request.c
                // The API key header is sent only when request.c is non-null.
                if (str != null) {
                    connection.setRequestProperty("X-Goog-Api-Key", str)
                }
                // Only opening the connection and writing the body are guarded here. Exceptions
                // from getResponseCode or from reading the response go to the caller.
                // ConnectException and UnknownHostException are IOExceptions, so they must be
                // caught before the IOException clause, which would otherwise take them.
                try {
                    connection.getOutputStream().use { outputStream ->
                        GZIPOutputStream(outputStream).use { gzipOutputStream ->
                            (backend.a as be.d_2).a(
                                request.b, BufferedWriter(
                                    OutputStreamWriter(gzipOutputStream)
                                )
                            )
                        }
                    }
                } catch (exception: ConnectException) {
                    e.e_2.g("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
                    // Connection failures are reported as status 500 and encoding failures as 400,
                    // each with no redirect URL and 0 for the next-request delay.
                    return e7.h_2.b_2(500, null, 0L)
                } catch (exception: UnknownHostException) {
                    e.e_2.g("CctTransportBackend", "Couldn't open connection, returning with 500", exception)
                    return e7.h_2.b_2(500, null, 0L)
                } catch (exception: zd.c_2) {
                    e.e_2.g("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
                    return e7.h_2.b_2(400, null, 0L)
                } catch (exception: IOException) {
                    e.e_2.g("CctTransportBackend", "Couldn't encode request, returning with 400", exception)
                    return e7.h_2.b_2(400, null, 0L)
                }
                val responseCode = connection.getResponseCode()
                e.e_2.p("CctTransportBackend", "Status Code: $responseCode")
                e.e_2.p("CctTransportBackend", "Content-Type: " + connection.getHeaderField("Content-Type"))
                e.e_2.p("CctTransportBackend", "Content-Encoding: " + connection.getHeaderField("Content-Encoding"))
                if (responseCode == 302 || responseCode == 301 || responseCode == 307) {
                    val headerField = connection.getHeaderField("Location")
                    return e7.h_2.b_2(responseCode, URL(headerField), 0L)
                }
                if (responseCode != 200) {
                    return e7.h_2.b_2(responseCode, null, 0L)
                }
                // The body is read only for status 200. It is un-gzipped only when
                // Content-Encoding is exactly "gzip".
                connection.getInputStream().use { inputStream ->
                    val responseStream = if ("gzip" == connection.getHeaderField("Content-Encoding")) {
                        GZIPInputStream(inputStream)
                    } else {
                        inputStream
                    }
                    responseStream.use { stream ->
                        val nextRequestMillis = (f7.s_2.a(BufferedReader(InputStreamReader(stream))) as f7.m_2).a
                        return e7.h_2.b_2(responseCode, null, nextRequestMillis)
                    }
                }
            }
            else -> {
                val set = target as MutableMap<Long, MutableSet<Any>>
                val cursor = o1 as Cursor
                // Reads from the cursor's current position to its end. Column 0 is the event id,
                // and columns 1 and 2 become one entry. Rows with the same id add to a single set,
                // which is created on first sight of that id.
                while (cursor.moveToNext()) {
                    val eventId = cursor.getLong(0)
                    var metadataSet = set[eventId]
                    if (metadataSet == null) {
                        metadataSet = HashSet()
                        set[eventId] = metadataSet
                    }
                    metadataSet.add(l7.o_2.c_2(cursor.getString(1), cursor.getString(2), null))
                }
                return null
            }
        }
    }

    override fun b(o1: Any?, flags: g9.q_2) {
        val player = target as p7.p0_2
        (o1 as p7.p0_2.a_2).A(player, flags as p7.p0_2.b_2)
    }
*/
    constructor(target: StorageReference) : this(21, target)

    override fun onRefresh() {
        when (kind) {
            22 -> {
                val fragment = target as FollowersFragment
                // The !! operators throw if userId or firebaseUser is null.
                fragment.profileViewModel.loadFollowers(fragment.uid!!, fragment.firebaseUser?.uid!!)
            }
            else -> {
                val fragment = target as FollowingFragment
                Timber.d("Refresh called")
                fragment.viewModel.loadFollowing(fragment.uid!!, fragment.currentUser?.uid!!)
            }
        }
    }

    override fun then(task: Task<UploadTask.TaskSnapshot>): Task<Uri>? {
        when (kind) {
/* Left out of the build (see README):
            14 -> {
                val coordinator = target as wc.k0_2
                var enqueued = false
                if (task.r()) {
                    val report = task.n() as wc.z_2
                    val str = "Crashlytics report successfully enqueued to DataTransport: " + report.b()
                    if (Log.isLoggable("FirebaseCrashlytics", 3)) {
                        Log.d("FirebaseCrashlytics", str, null)
                    }
                    val fileStore = coordinator.b
                    val sessionId = report.b()
                    val sessionFilter = bd.b_2(sessionId)
                    val reportFiles = bd.e_2.a(
                        bd.e_2.e(fileStore.c, sessionFilter),
                        bd.e_2.e(fileStore.e, sessionFilter),
                        bd.e_2.e(fileStore.d, sessionFilter)
                    ) as ArrayList<File>
                    for (file in reportFiles) {
                        file.delete()
                    }
                    enqueued = true
                } else {
                    Log.w("FirebaseCrashlytics", "Crashlytics report could not be enqueued to DataTransport", task.m())
                }
                // Returns true only when the task succeeded. In that case, every file matching the
                // session id in the three store directories has already had delete called on it.
                return enqueued
            }
*/
            15 -> {
                val latch = target as CountDownLatch
                latch.countDown()
                return null
            }
            else -> {
                val avatarStorageRef = target as StorageReference
                // A failed task with an exception rethrows it. A task that did not succeed but has
                // no exception falls through and still queues the work.
                if (!task.isSuccessful) {
                    val exception = task.exception
                    if (exception != null) {
                        throw exception
                    }
                }
/* Left out of the build (see README):
                val taskCompletionSource = sa.j_2<Any?>()
                // The completion source is handed to qe.d_2 on qe.s_2.c, and its a is returned
                // without waiting for that work.
                qe.s_2.c.execute(qe.d_2(avatarStorageRef, taskCompletionSource))
                return taskCompletionSource.a
            }
        }
    }

    override fun e(): Any? {
        when (kind) {
            1 -> {
                val store = target as l7.c_2
                return store.k()
*/
                // The download URL task is returned without waiting for it.
                return avatarStorageRef.downloadUrl
            }
/* Left out of the build (see README):
            else -> {
                val uploader = target as k7.j_2
                for (event in uploader.b.F()) {
                    uploader.c.a(event, 1)
                }
                return null
            }
        }
    }

    override fun f(l: Long): Long {
        return (target as w7.r_2).g(l)
    }

    override fun g(o1: Any?): Int {
        val format = target as p7.y_2
        val codecInfo = o1 as h8.k_2
        // 1 if codecInfo.e(format) holds, otherwise 0, and -1 if the query throws.
        var score = -1
        try {
            score = if (codecInfo.e(format)) 1 else 0
        } catch (exception: h8.p_2.c_2) {
            // An unqueryable decoder keeps the score of -1.
*/
        }
    }

    override fun onApplyWindowInsets(view: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val button = target as Button
        view.setPadding(view.paddingLeft, insets.systemWindowInsetTop, view.paddingRight, view.paddingBottom)
        (button.layoutParams as ConstraintLayout.LayoutParams).bottomMargin = insets.systemWindowInsetBottom + 32
        return insets
    }

/* Left out of the build (see README):
    override fun i(buffer: t7.h_2) {
        when (kind) {
            11 -> {
                val decoder = target as s8.c_2
                val outputBuffer = buffer as s8.j_2
                // The buffer is reset and stored while holding decoder.b. The post-increment
                // stores at the old count and then raises it: with h = 2 the buffer goes to f[2]
                // and h becomes 3. decoder.h() runs inside the same lock.
                synchronized(decoder.b) {
                    outputBuffer.r()
                    decoder.f[decoder.h++] = outputBuffer
                    decoder.h()
                }
            }
            else -> {
                val decoder = target as t8.d_2
                val outputBuffer = buffer as t8.d_2.c_2
                // Clears t and v before the buffer goes back into decoder.b, so a reused buffer
                // carries none of its earlier state.
                outputBuffer.t = 0
                outputBuffer.v = null
                decoder.b.add(outputBuffer)
            }
        }
    }

*/
    override fun onMenuItemClick(item: MenuItem): Boolean {
        when (kind) {
            19 -> {
                val fragment = target as BoxSettingsFragment
                if (item.itemId == R.id.action_box_save) {
                    // Nothing is read or saved without a network. Only a toast is shown.
                    if (app.backend.AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        val viewBinding = fragment.viewBinding!!
                        var name: String? = viewBinding.boxNameInput.text.toString()
                        var desc: String? = viewBinding.boxInfoInput.text.toString()
                        var valueR = viewBinding.intervalSlider.value.toInt()
                        // Values above 60 are cut to whole multiples of 60 before the mapping. For
                        // example, 150 gives 150 / 60 = 2, and the result is 2 * 60.
                        // Values of 60 or less are kept as they are.
                        if (valueR > 60) {
                            valueR = valueR / 60 / 1 * 60
                        }
                        val nameLength = viewBinding.boxNameInput.text.length
                        val descLength = viewBinding.boxInfoInput.text.length
                        var isSave = true
                        // Only the first failing check sets an error and takes focus. The name
                        // must be 3 to 50 characters inclusive, and the description at most 100.
                        if (nameLength < 3) {
                            viewBinding.boxNameInput.error = fragment.resources.getString(R.string.create_box_box_name_min_limit_hint)
                            viewBinding.boxNameInput.requestFocus()
                            isSave = false
                        } else if (nameLength > 50) {
                            viewBinding.boxNameInput.error = fragment.resources.getString(R.string.create_box_box_name_max_limit_hint)
                            viewBinding.boxNameInput.requestFocus()
                            isSave = false
                        } else if (descLength > 100) {
                            viewBinding.boxInfoInput.error = fragment.resources.getString(R.string.create_box_box_desc_min_limit_hint)
                            viewBinding.boxInfoInput.requestFocus()
                            isSave = false
                        }
                        if (isSave) {
                            var gifId: String? = fragment.boxId
                            // gif_id is written only when fragment.boxId differs from
                            // currentBox.gif_id.
                            if (gifId == fragment.currentBox.gif_id) {
                                gifId = null
                            }
                            val boxViewModel = fragment.boxViewModel
                            val interval: Int? = valueR
                            val logger = Timber
                            logger.d("Name: $name, info: $desc, interval: $interval, gif: $gifId")
                            val childUpdates = HashMap<String, Any?>()
                            // name and desc come from toString, so they are never null here. Name,
                            // lc_name and info are always part of the update, and lc_name is
                            // written under both boxes and openboxes.
                            if (name != null) {
                                val lowercaseName = name.lowercase(Locale.ROOT)
                                childUpdates["boxes/${boxViewModel.boxId.value}/name"] = name
                                childUpdates["boxes/${boxViewModel.boxId.value}/lc_name"] = lowercaseName
                                childUpdates["openboxes/${boxViewModel.boxId.value}/lc_name"] = lowercaseName
                            }
                            if (desc != null) {
                                childUpdates["boxes/${boxViewModel.boxId.value}/info"] = desc
                            }
                            if (gifId != null) {
                                childUpdates["boxes/${boxViewModel.boxId.value}/gif_id"] = gifId
                            }
                            if (interval != null) {
                                childUpdates["boxes/${boxViewModel.boxId.value}/request_interval"] = interval
                            }
                            logger.d("Child Updates: $childUpdates")
                            FirebaseDatabase.getInstance().getReference().updateChildren(childUpdates).addOnCompleteListener(BoxUpdateListener(boxViewModel, 0) as OnCompleteListener<Void>)
                        }
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            20 -> {
                val fragment = target as EditProfileFragment
                if (item.itemId == R.id.action_profile_save) {
                    if (app.backend.AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        val viewBinding = fragment.binding!!
                        // The progress bar is shown before validation, and every exit before the
                        // save hides it again.
                        viewBinding.progressBar.visibility = View.VISIBLE
                        var usernameData: String? = viewBinding.usernameInput.text.toString()
                        var bioData: String? = viewBinding.bioInput.text.toString()
                        var websiteData: String? = viewBinding.websiteInput.text.toString()
                        // The username is sent only when it changed, and an invalid username stops
                        // the save.
                        if (fragment.isUsernameChanged(usernameData!!)) {
                            if (!fragment.validateUsername(usernameData!!)) {
                                viewBinding.progressBar.visibility = View.GONE
                                return true
                            }
                        } else {
                            usernameData = null
                        }
                        // A bio over 100 characters shows an error and skips the save without
                        // returning early. The method still ends by returning true.
                        if (bioData!!.length > 100) {
                            viewBinding.progressBar.visibility = View.GONE
                            viewBinding.bioInput.error = "Bio cannot be more than 100 characters."
                        } else {
                            // An empty website skips the length and URL checks, so clearing the
                            // field is allowed.
                            if (websiteData!!.isNotEmpty()) {
                                if (websiteData!!.length > 100) {
                                    viewBinding.progressBar.visibility = View.GONE
                                    viewBinding.websiteInput.error = fragment.resources.getString(R.string.edit_profile_website_too_long)
                                    return true
                                } else if (!Patterns.WEB_URL.matcher(websiteData!!).matches()) {
                                    viewBinding.progressBar.visibility = View.GONE
                                    viewBinding.websiteInput.error = fragment.resources.getString(R.string.edit_profile_website_invalid)
                                    return true
                                }
                            }
                            // A field counts as unchanged, and is left out of the update, only
                            // when the stored value equals the input as typed.
                            if (bioData == fragment.user?.bio) {
                                bioData = null
                            }
                            if (websiteData == fragment.user?.website) {
                                websiteData = null
                            }
                            val childUpdates = HashMap<String, Any?>()
                            if (bioData != null) {
                                // An empty bio or website is written as null rather than as an
                                // empty string.
                                childUpdates["bio"] = if (bioData!!.isEmpty()) null else bioData
                            }
                            if (websiteData != null) {
                                childUpdates["website"] = if (websiteData!!.isEmpty()) null else websiteData
                            }
                            if (usernameData != null) {
                                // The same username goes to displayname and username, and its
                                // lowercase form goes to lc_username.
                                childUpdates["displayname"] = usernameData
                                childUpdates["username"] = usernameData
                                childUpdates["lc_username"] = usernameData!!.lowercase(Locale.ROOT)
                            }
                            app.backend.AppUtils.usersRef.child(fragment.firebaseUser?.uid!!).updateChildren(childUpdates).addOnCompleteListener(AvatarUploadListener(fragment, 0) as OnCompleteListener<Void>)
                        }
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            }
            else -> {
                val fragment = target as UserSettingsFragment
                if (item.itemId == R.id.action_profile_edit) {
                    if (app.backend.AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        NavHostFragment.findNavController(fragment).navigate(R.id.action_global_edit_profile_navigation, Bundle(), null)
                    } else {
                        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
        // Always true, so every menu item is reported as handled, including ids no branch matches.
        return true
    }
}
