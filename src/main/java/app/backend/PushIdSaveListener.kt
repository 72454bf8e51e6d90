package app.backend

import android.content.SharedPreferences
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import timber.log.Timber

/**
 * Completion of a push id write under users/<uid>/pushids: on success the token is kept in the
 * preference "push_id". Kind 0 follows the removal of an entry for the same token, kind 1 a new
 * entry; only the log text differs.
 */
class PushIdSaveListener(
    private val preferences: SharedPreferences,
    private val token: String,
    private val kind: Int
) : OnCompleteListener<Void> {

    override fun onComplete(task: Task<Void>) {
        if (task.isSuccessful) {
            preferences.edit().putString("push_id", token).commit()
            Timber.d(if (kind == 0) "Push id saved again" else "New push id saved")
        } else {
            Timber.e(task.exception, "Unable to save push id")
        }
    }
}
