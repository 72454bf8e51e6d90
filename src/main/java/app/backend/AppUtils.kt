/*
 * Collects shared helpers for a Firebase-backed Android app: database references, remote endpoint
 * settings, text formatting for spans and counts, a ranking score, a connectivity check, and
 * push-token upkeep under each user's pushids node. The formatting helpers read their units from
 * string resources, so they need a Context. For push tokens, replacePushId removes the previously
 * saved token's entry or falls through to registerPushId. registerPushId either removes an
 * existing match or loads the full list for PushIdFetchListener to trim and append to. These
 * database steps finish later, on single-value listener callbacks, and return nothing to the
 * caller.
 */
package app.backend

import android.app.Activity
import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import com.callefen.android.R
import com.callefen.android.models.User
import storage.AuthTaskCallback
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.FirebaseDatabase as k_2
import com.google.firebase.database.ValueEventListener as v_2
import okhttp3.MediaType.Companion.toMediaType
import java.util.Date
import timber.log.Timber
import java.util.concurrent.TimeUnit

object AppUtils {

    /**
     * Firebase reports the client's live connection state as a boolean at this special path.
     */
    @JvmField val connectedRef = k_2.getInstance().getReference(".info/connected")

    /**
     * This special path holds the estimated difference in milliseconds between the local clock and
     * the server clock.
     */
    @JvmField val serverTimeOffsetRef = k_2.getInstance().getReference(".info/serverTimeOffset")

    /**
     * Every reference here is built when the object first initializes, so the default Firebase app
     * must be set up before AppUtils is touched; getReference only builds a path and reads
     * nothing.
     */
    @JvmField val usersRef = k_2.getInstance().getReference("users")

    @JvmField val maintenanceRef = k_2.getInstance().getReference("maintenance")

    @JvmField val versionsRef = k_2.getInstance().getReference("versions")

    @JvmField val lockedListRef = k_2.getInstance().getReference("lockedlist")

    @JvmField val viewersRef = k_2.getInstance().getReference("viewers")

    @JvmField val boxListsRef = k_2.getInstance().getReference("boxlists")

    @JvmField val openBoxesRef = k_2.getInstance().getReference("openboxes")

    @JvmField val boxesRef = k_2.getInstance().getReference("boxes")

    @JvmField val requestListsRef = k_2.getInstance().getReference("requestlists")

    @JvmField val scoreListsRef = k_2.getInstance().getReference("scorelists")

    @JvmField val requestsRef = k_2.getInstance().getReference("requests")

    @JvmField val activitiesRef = k_2.getInstance().getReference("activities")

    @JvmField val followerListsRef = k_2.getInstance().getReference("followerlists")

    @JvmField val followingListsRef = k_2.getInstance().getReference("followinglists")

    @JvmField val bannedListsRef = k_2.getInstance().getReference("bannedlists")

    @JvmField val reportsRef = k_2.getInstance().getReference("reports")

    @JvmField val archiveListsRef = k_2.getInstance().getReference("archivelists")

    @JvmField val boxWhitelistRef = k_2.getInstance().getReference("box-whitelist")

    @JvmField val boxOptInRef = k_2.getInstance().getReference("boxoptin")

    @JvmField val boxNotificationsRef = k_2.getInstance().getReference("boxnotifications")

    @JvmField val blockedListRef = k_2.getInstance().getReference("blockedlist")

    /** Where the Spotify Web API and accounts service are; a run may point them elsewhere. */
    @JvmField val SPOTIFY_API_URL: String = System.getProperty("spotify.api.url", "https://api.spotify.com")
    /**
     * StatusObserver appends /api/token to this base to request a client-credentials token.
     */
    @JvmField val SPOTIFY_ACCOUNTS_URL: String = System.getProperty("spotify.accounts.url", "https://accounts.spotify.com")

    @JvmField val JSON_MEDIA_TYPE = "application/json; charset=utf-8".toMediaType()

    /**
     * Truncates the span to whole hours once it exceeds 60 minutes, otherwise to whole minutes.
     * Example: 90 minutes gives 1 with box_close_hour, exactly 60 minutes stays as 60 minutes, and
     * 59.9 minutes truncates to 59. A closing time before the creation time gives a negative
     * count.
     */
    fun formatBoxCloseTime(context: Context, createdAt: Long, closesAt: Long): String {
        val startDate = Date(createdAt)
        val endDate = Date(closesAt)
        val diff = endDate.time - startDate.time
        if (TimeUnit.MILLISECONDS.toMinutes(diff) > 60)
            return if (TimeUnit.MILLISECONDS.toHours(diff) == 1L)
                context.resources.getString(R.string.box_close_hour, 1)
            else context.resources.getString(R.string.box_close_hour, TimeUnit.MILLISECONDS.toHours(diff))
        return if (TimeUnit.MILLISECONDS.toMinutes(diff) == 1L)
            context.resources.getString(R.string.box_close_min, 1)
        else context.resources.getString(R.string.box_close_min, TimeUnit.MILLISECONDS.toMinutes(diff))
    }

    /**
     * Returns 0, 1 or 2. Provider, created_at and theme must all be set to get above 0; then a
     * missing username with a guest_name gives 1, and username, displayname and lc_username all
     * set gives 2. A username without the other two falls through to 0.
     */
    @JvmStatic fun profileCompleteness(profile: User?): Int {
        if (profile == null) {
            return 0
        }
        if (profile.provider != null && profile.created_at != null && profile.theme != null) {
            if (profile.username == null) {
                return if (profile.guest_name != null) {
                    1
                } else {
                    0
                }
            }
            if (profile.username != null &&
                profile.displayname != null &&
                profile.lc_username != null) {
                return 2
            }
        }
        return 0
    }

    @JvmStatic fun clearPreferences(activity: Activity) {
        Timber.d("Clearing shared preferences")
        // Writing null with putString removes the key, while box_prompt and handle_intent get
        // fixed values instead; commit writes synchronously before returning, and its success flag
        // is ignored.
        val sharedPreference = activity.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE).edit()
        sharedPreference.putString("user_email", null)
        sharedPreference.putString("recent_box_ids", null)
        sharedPreference.putBoolean("box_prompt", true)
        sharedPreference.putString("email_link", null)
        sharedPreference.putLong("login_time", 0L)
        sharedPreference.putString("push_id", null)
        sharedPreference.putString("deep_link_box_id", null)
        sharedPreference.putBoolean("handle_intent", false)
        sharedPreference.putBoolean("new_deep_link", false)
        sharedPreference.commit()
    }

    /**
     * Picks the largest unit that applies against the current clock. Past 6 days it counts whole
     * weeks, so 13 days is 1 week and 14 is 2; past 24 hours whole days, so 25 hours is 1 day but
     * exactly 24 shows 24 hours; past 60 minutes whole hours; otherwise minutes, 0 under a minute.
     */
    fun formatTimeAgo(context: Context, timestamp: Long): String {
        val startTime = Date(timestamp)
        val endTime = Date()
        val diff = endTime.time - startTime.time
        return when {
            TimeUnit.MILLISECONDS.toDays(diff) > 6 -> {
                // The day count is divided as a Long first, so the weeks are already truncated and
                // rint changes nothing.
                val weeks = ((TimeUnit.MILLISECONDS.toDays(diff) / 7).toFloat()
                    .run { Math.rint(this.toDouble()) }
                    .toFloat())
                    .toInt()
                if (weeks == 1)
                    "$weeks ${context.resources.getString(R.string.adapter_feedlist_week)}"
                else "$weeks ${context.resources.getString(R.string.adapter_feedlist_weeks)}"
            }
            TimeUnit.MILLISECONDS.toHours(diff) > 24 -> {
                if (TimeUnit.MILLISECONDS.toDays(diff) == 1L)
                    "${TimeUnit.MILLISECONDS.toDays(diff)} ${context.resources.getString(R.string.adapter_feedlist_day)}"
                else "${TimeUnit.MILLISECONDS.toDays(diff)} ${context.resources.getString(R.string.adapter_feedlist_days)}"
            }
            TimeUnit.MILLISECONDS.toMinutes(diff) > 60 -> {
                if (TimeUnit.MILLISECONDS.toHours(diff) == 1L)
                    "${TimeUnit.MILLISECONDS.toHours(diff)} ${context.resources.getString(R.string.adapter_feedlist_hour)}"
                else "${TimeUnit.MILLISECONDS.toHours(diff)} ${context.resources.getString(R.string.adapter_feedlist_hours)}"
            }
            else -> {
                if (TimeUnit.MILLISECONDS.toMinutes(diff) == 1L)
                    "${TimeUnit.MILLISECONDS.toMinutes(diff)} ${context.resources.getString(R.string.adapter_feedlist_minute)}"
                else "${TimeUnit.MILLISECONDS.toMinutes(diff)} ${context.resources.getString(R.string.adapter_feedlist_minutes)}"
            }
        }
    }

    /**
     * Comparisons are strict and one decimal is kept via rint. Example: 1500 gives 1.5 K,
     * 1,234,567 gives 1.2 M and 2000 gives 2.0 K, while exactly 1000 prints as 1000 and exactly
     * 1,000,000 as 1000.0 K.
     */
    @JvmStatic fun formatCount(count: Int): String {
        val thousand = count.toDouble() / 1000
        val million = count.toDouble() / 1000000
        return when {
            million > 1 -> (Math.rint(10.0 * million) / 10).toString() + " M"
            thousand > 1 -> (Math.rint(10.0 * thousand) / 10).toString() + " K"
            else -> {
                count.toString()
            }
        }
    }

    /**
     * Codes 0 to 5 map to palette colors and 99 to the grey background; every other code,
     * negatives included, yields black.
     */
    @JvmStatic fun colorForCode(context: Context, code: Int): Int {
        return when (code) {
            0 -> context.getColor(R.color.red)
            1 -> context.getColor(R.color.purple)
            2 -> context.getColor(R.color.blue)
            3 -> context.getColor(R.color.pink)
            4 -> context.getColor(R.color.yellow)
            5 -> context.getColor(R.color.green)
            99 -> context.getColor(R.color.grey_background)
            else -> context.getColor(R.color.black)
        }
    }

    /**
     * sign is the score's sign: -1, 0 on a tie, or 1. order is log10 of the margin, and
     * max(..., 1) keeps it at least 0. The time term adds 1 for every 1800 s after the fixed
     * offset. Result is rounded to 7 decimals. Example: up 110, down 10 gives score 100, so order
     * 2. Created 1800 s after the offset, it adds 1, for 3.0.
     */
    fun computeHotScore(up: Long, down: Long, dateCreated: Long): Double {
        val score = up - down
        val order = Math.log10(Math.max(Math.abs(score), 1L).toDouble())
        val sign = java.lang.Long.signum(score)
        // dateCreated is in milliseconds and is truncated to whole seconds; dates before the fixed
        // offset make the time term negative.
        val seconds = TimeUnit.MILLISECONDS.toSeconds(dateCreated)
        return (Math.rint(1e7 * (order * sign + (seconds - 1134028003) / 1800.0)) / 1e7)
    }

    /**
     * True only when an active network exists, its capabilities can be read and it uses Wi-Fi or
     * cellular transport; Ethernet or any other transport gives false, and internet reachability
     * is not checked.
     */
    @JvmStatic fun isNetworkAvailable(context: Context): Boolean {
        var result = false
        val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        connectivityManager.run {
            (activeNetwork)?.run {
                (getNetworkCapabilities(this))?.run {
                    result =
                        hasTransport(NetworkCapabilities.TRANSPORT_WIFI) ||
                        hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
                }
            }
        }
        return result
    }

    /**
     * orderByValue with startAt and endAt both set to the token limits the read to entries whose
     * value equals it. A match is removed and its completion goes to AuthTaskCallback; with none,
     * the full list goes to PushIdFetchListener.
     */
    @JvmStatic fun registerPushId(context: Context, uid: String, token: String) {
        val sharedPreference = context.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        val pushIdRef = usersRef.child(uid).child("pushids").orderByValue()
        // look for an existing entry keyed by this token
        pushIdRef
            .startAt(token)
            .endAt(token)
            .addListenerForSingleValueEvent(object : v_2 {
                override fun onCancelled(error: c_2) {
                    Timber.d("Unable to get user's pushids")
                }

                override fun onDataChange(snapshot: b_2) {
                    if (snapshot.exists()) {
                        for (child in snapshot.children) {
                            // The loop stops at the first hit, so duplicate entries of the token
                            // leave all but one in place.
                            if (child.value == token) {
                                child.ref.removeValue().addOnCompleteListener(
                                    AuthTaskCallback(
                                        uid,
                                        token,
                                        sharedPreference
                                    )
                                )
                                break
                            }
                        }
                    } else {
                        usersRef.child(uid)
                            .child("pushids")
                            .addListenerForSingleValueEvent(
                                PushIdFetchListener(
                                    uid,
                                    token,
                                    sharedPreference
                                )
                            )
                    }
                }
            })
    }

    /**
     * The previous token comes from push_id in preferences. With none saved or an unchanged one,
     * it goes straight to registerPushId. Otherwise the old token's entry is removed and
     * completion goes to AuthTaskCallback with the new token; if no entry is found or the read is
     * cancelled, it falls back to registerPushId.
     */
    @JvmStatic fun replacePushId(context: Context, uid: String, token: String) {
        val sharedPreference = context.getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
        val oldToken = sharedPreference.getString("push_id", null)
        if (oldToken != null && oldToken != token) {
            val pushIdRef = usersRef.child(uid).child("pushids").orderByValue()
            // look for the entry of the previously stored token
            pushIdRef
                .startAt(oldToken)
                .endAt(oldToken)
                .addListenerForSingleValueEvent(object : v_2 {
                    override fun onDataChange(snapshot: b_2) {
                        if (snapshot.exists()) {
                            for (child in snapshot.children) {
                                if (child.value == oldToken) {
                                    child.ref.removeValue().addOnCompleteListener(
                                        AuthTaskCallback(
                                            context,
                                            uid,
                                            token
                                        )
                                    )
                                    break
                                }
                            }
                        } else {
                            registerPushId(context, uid, token)
                        }
                    }

                    override fun onCancelled(error: c_2) {
                        registerPushId(context, uid, token)
                    }
                })
        } else {
            registerPushId(context, uid, token)
        }
    }

}
