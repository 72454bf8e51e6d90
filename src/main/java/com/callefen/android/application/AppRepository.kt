/*
 * Loads a box from the Firebase Realtime Database through a chain of single-read listeners, and
 * exposes several database flags as lifecycle-aware LiveData. The box load runs in this order: the
 * server time offset, then the box node, then its host's user node, and finally the whitelist
 * entry for a pinned box not hosted by the caller. Each step starts the next from its onDataChange
 * and passes on the values it needs, while any missing node or cancelled read ends the chain with
 * callback(null). Each LiveData subclass attaches its listener only while it has active observers
 * and removes it when it goes inactive.
 */
package com.callefen.android.application

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.backend.AppUtils
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot as b_2
import com.google.firebase.database.DatabaseError as c_2
import com.google.firebase.database.DatabaseReference as h_2
import com.google.firebase.database.ValueEventListener as v_2
import timber.log.Timber

class AppRepository : ViewModel() {


    var errorMessageLive = MutableLiveData<String>()
    var userIdLive = MutableLiveData<String>()
    var boxIdLive = MutableLiveData<String>()

    var loadingState = MutableLiveData<Boolean>()


    /**
     * This number is the child key under versionsRef that VersionLiveData watches, so changing it
     * changes which version node decides whether this build is enabled.
     */
    val APP_VERSION = 95
    val primaryHash = "PRIMARY_HASH_PLACEHOLDER"
    val secondaryHash = "SECONDARY_HASH_PLACEHOLDER"




    val resultLive = MutableLiveData<ResultState>()
    val statusLive = MutableLiveData<AppStatus>()


    // Reads the server clock offset first, then the box, its host and, for pinned boxes, the whitelist entry
    fun loadBox(context: Context, boxId: String, userId: String, callback: (Box?) -> Unit) {
        // Only the offset read starts here, so loadBox returns before any data arrives. Every
        // later step runs inside the listener callbacks, and each path through them ends in
        // exactly one call to callback.
        AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(OffsetListener(boxId, callback, context, userId))
    }

    /**
     * The nested listeners are not inner classes, so every value a later step needs travels down
     * through constructor parameters.
     */
    class OffsetListener(val boxId: String, val callback: (Box?) -> Unit, val context: Context, val userId: String) : v_2 {
        override fun onDataChange(snapshot: b_2) {
            // A missing offset counts as zero, so the estimate falls back to the device clock. For
            // example, a device time of 1,000,000 ms with an offset of -2,500 gives 997,500.
            val offset = snapshot.getValue(Long::class.java) ?: 0L
            val estimatedServerTimeMs = System.currentTimeMillis() + offset
            Timber.d("Current time after adding offset: $estimatedServerTimeMs")
            // The estimated time is computed once here and reused later for the expiry check in
            // UserListener.
            AppUtils.boxesRef.child(boxId).addListenerForSingleValueEvent(BoxListener(boxId, callback, estimatedServerTimeMs, context, userId))
        }

        override fun onCancelled(error: c_2) {
            Timber.d("Offset listener was cancelled")
            callback(null)
        }

        class BoxListener(val boxId: String, val callback: (Box?) -> Unit, val currentTime: Long, val context: Context, val userId: String) : v_2 {
            override fun onDataChange(boxSnapshot: b_2) {
                // A missing box node ends the load with callback(null) rather than throwing.
                if (boxSnapshot.value != null) {
                    // Map the snapshot's raw value onto the model class
                    val box = boxSnapshot.getValue(Box::class.java)!!
                    // The id is taken from the requested key, not from the snapshot value.
                    box.id = boxId
                    // Precondition: the box has a host, because !! throws otherwise. The host's
                    // user node is read next.
                    AppUtils.usersRef.child(box.host!!).addListenerForSingleValueEvent(UserListener(box, currentTime, context, userId, boxId, callback))

                } else {
                    callback(null)
                }

            }

            override fun onCancelled(databaseError: c_2) {
                Timber.d("Error fetching box: $databaseError")
                callback(null)
            }


            class UserListener(val box: Box, val currentTime: Long, val context: Context, val userId: String, val boxId: String, val callback: (Box?) -> Unit) : v_2 {
                override fun onDataChange(userSnapshot: b_2) {
                    if (userSnapshot.value != null) {
                        val user = userSnapshot.getValue(User::class.java)!!
                        // These lines copy the host's display fields onto the box, so the caller
                        // receives them with the box itself.
                        box.host_name = user.username
                        box.host_avatar = user.avatar
                        box.host_theme = user.theme

                        // Expiry rule: a box stays open only if it has close_time and the
                        // estimated server time is before closeTimeLong. For example, with
                        // closeTimeLong 5,000, a currentTime of 4,000 keeps the box open and sets
                        // expiration_status, while 5,000 or later closes it.
                        if (box.close_time != null) {
                            // Box has a close date (period limited)
                            if (currentTime < box.closeTimeLong) {
                                // Still on time
                                box.expiration_status = AppUtils.formatBoxCloseTime(context, currentTime, box.closeTimeLong)
                            } else {
                                // Expired
                                box.closed = true
                            }
                        } else {
                            // A box without close_time is always marked closed.
                            box.closed = true
                        }

                        // The whitelist is checked only for pinned boxes viewed by someone other
                        // than the host. The host, and any box without a pin, go straight to the
                        // callback and leave whitelisted as loaded.
                        if (box.host != userId && box.pin != null) {
                            AppUtils.boxWhitelistRef.child(boxId).child(userId).addListenerForSingleValueEvent(WhitelistListener(box, callback))
                        } else {
                            callback(box)
                        }
                    } else {
                        callback(null)
                    }
                }

                override fun onCancelled(databaseError: c_2) {
                    Timber.d("Unable to get profile of user with id: ${box.host}. ${databaseError.message}")
                    callback(null)
                }


                class WhitelistListener(val box: Box, val callback: (Box?) -> Unit) : v_2 {
                    override fun onDataChange(whitelistSnapshot: b_2) {
                        if (whitelistSnapshot.value != null) {
                            box.whitelisted = whitelistSnapshot.getValue(Boolean::class.java)
                        } else {
                            // An absent whitelist entry means the user is not whitelisted.
                            box.whitelisted = false
                        }
                        callback(box)
                    }

                    override fun onCancelled(databaseError: c_2) {
                        Timber.d("Unable to get profile of user with id: ${box.host}. ${databaseError.message}")
                        callback(null)
                    }
                }
            }


        }
    }

    /**
     * updateChildren merges just these two fields into the user's node and leaves its other
     * children untouched. No completion listener is attached, so the caller learns nothing about
     * success or failure.
     */
    fun saveSpotifyCredentials(spotifyToken: String, spotifyId: String, userId: String) {
        val data = HashMap<String, Any>()
        data["spotify_token"] = spotifyToken
        data["spotify_id"] = spotifyId
        AppUtils.usersRef.child(userId).updateChildren(data)
    }

    /**
     * This is an inner class so that it can read APP_VERSION from the enclosing repository.
     */
    inner class VersionLiveData : LiveData<Boolean>() {
        var databaseRef: h_2 = AppUtils.versionsRef.child(APP_VERSION.toString())
        /**
         * onInactive removes this same instance, so the listener must stay the object that
         * onActive added.
         */
        val listener = VersionListener()

        override fun onActive() {
            databaseRef.addValueEventListener(listener)
            Timber.d("App version $APP_VERSION listener enabled")
        }

        override fun onInactive() {
            databaseRef.removeEventListener(listener)
            Timber.d("App version $APP_VERSION listener disabled")
        }

        inner class VersionListener : v_2 {

            override fun onDataChange(dataSnapshot: b_2) {
                // A missing version node counts as enabled, so only a stored false disables this
                // build.
                val enabled = if (dataSnapshot.value != null) dataSnapshot.value as Boolean else true
                value = enabled
            }

            override fun onCancelled(databaseError: c_2) {
                // A cancelled read reports false, which here means disabled. In the other three
                // LiveData classes, false means not locked, no maintenance, or not connected.
                value = false
            }

        }

    }

    /**
     * This watches the entry for uid under lockedListRef, and the uid is fixed for the life of the
     * object.
     */
    inner class LockedLiveData(val uid: String) : LiveData<Boolean>() {
        var databaseRef: h_2 = AppUtils.lockedListRef.child(uid)
        val listener = LockedListener()

        override fun onActive() {
            databaseRef.addValueEventListener(listener)
            Timber.d("uid $uid locked listener enabled")
        }

        override fun onInactive() {
            databaseRef.removeEventListener(listener)
            Timber.d("uid $uid locked listener disabled")
        }

        inner class LockedListener : v_2 {

            override fun onDataChange(dataSnapshot: b_2) {
                // A missing entry means the uid is not locked.
                val locked = if (dataSnapshot.value != null) dataSnapshot.value as Boolean else false
                value = locked
            }

            override fun onCancelled(databaseError: c_2) {
                value = false
            }

        }

    }

    inner class MaintenanceLiveData : LiveData<Boolean>() {
        var databaseRef: h_2 = AppUtils.maintenanceRef
        val listener = MaintenanceListener()

        override fun onActive() {
            databaseRef.addValueEventListener(listener)
            Timber.d("App maintenance listener enabled")
        }

        override fun onInactive() {
            databaseRef.removeEventListener(listener)
            Timber.d("App maintenance listener disabled")
        }

        inner class MaintenanceListener : v_2 {

            override fun onDataChange(dataSnapshot: b_2) {
                // Maintenance is off unless the node holds true.
                val enabled = if (dataSnapshot.value != null) dataSnapshot.value as Boolean else false
                value = enabled
            }

            override fun onCancelled(databaseError: c_2) {
                value = false
            }

        }

    }

    inner class ConnectionLiveData : LiveData<Boolean>() {
        var databaseRef: h_2 = AppUtils.connectedRef
        val listener = ConnectionListener()

        override fun onActive() {
            databaseRef.addValueEventListener(listener)
            Timber.d("Database connection listener enabled")
        }

        override fun onInactive() {
            databaseRef.removeEventListener(listener)
            Timber.d("Database connection listener disabled")
        }

        inner class ConnectionListener : v_2 {

            override fun onDataChange(dataSnapshot: b_2) {
                // This reads the value with getValue(Boolean::class.java) instead of a cast, and a
                // missing value reports disconnected.
                value = if (dataSnapshot.value != null) dataSnapshot.getValue(Boolean::class.java) else false
            }

            override fun onCancelled(databaseError: c_2) {
                value = false
            }

        }

    }

    /**
     * These are the values statusLive can hold.
     */
    enum class AppStatus {
        NO_INTERNET, MAINTENANCE, VERSION, BLOCKED, ERROR
    }

    /**
     * These are the values resultLive can hold.
     */
    enum class ResultState {
        SUCCESS, FAILED
    }

}
