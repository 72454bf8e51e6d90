package app.boxui

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.backend.AppUtils
import app.box.listeners.TaskCompleteListener
import com.callefen.android.models.Box
import com.callefen.android.models.User
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.FirebaseDatabase
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * View model of the create-box and confirm-box screens: the signed-in user's record and the
 * outcome of writing the new box.
 */
class BoxCreationViewModel : ViewModel() {

    /** The signed-in user's record (users/<uid>), filled by ConfirmBoxAction. */
    @JvmField val userData = MutableLiveData<User>()

    /** True once the new box is written, false if the write failed (set by TaskCompleteListener). */
    @JvmField val result = MutableLiveData<Boolean>()

    /** userData under the name the confirmation screen uses. */
    val userState: MutableLiveData<User> get() = userData

    /** result under the name the confirmation screen uses. */
    val creationState: MutableLiveData<Boolean> get() = result

    /**
     * Writes the new box in one update: boxes/<key> (id = key, closing durationMillis after the
     * server's now), boxlists/<uid>/<key> = its close time, and openboxes/<key> with its lower-case
     * name and expiration time. The id and close time are also set on [box].
     */
    fun createBox(uid: String, box: Box, durationMillis: Long) {
        AppUtils.serverTimeOffsetRef.addListenerForSingleValueEvent(object : ValueEventListener {
            override fun onDataChange(snapshot: DataSnapshot) {
                val offset = snapshot.getValue(Long::class.java) ?: 0L
                val closeTime = System.currentTimeMillis() + offset + durationMillis
                val key = AppUtils.boxesRef.push().key!!
                box.id = key
                box.close_time = closeTime
                val updates = HashMap<String, Any?>()
                updates["boxes/$key"] = box
                updates["boxlists/$uid/$key"] = closeTime
                updates["openboxes/$key"] = hashMapOf("lc_name" to box.lc_name, "expiration_time" to closeTime)
                FirebaseDatabase.getInstance().reference.updateChildren(updates)
                    .addOnCompleteListener(TaskCompleteListener(this@BoxCreationViewModel))
            }

            override fun onCancelled(error: DatabaseError) {
                Timber.d("Box creation: server time offset not read: %s", error.message)
                result.value = false
            }
        })
    }
}
