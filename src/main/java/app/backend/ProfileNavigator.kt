/*
 * Acts as a callback taking an optional User: a non-null profile is packed into a Bundle under
 * "profile" to open the global user destination, and the handle_intent flag is then cleared in
 * every case.
 */
package app.backend

import android.os.Bundle
import android.os.Parcelable
import com.callefen.android.MainActivity
import com.callefen.android.R
import com.callefen.android.models.User
import java.io.Serializable

class ProfileNavigator(val activity: MainActivity) : (User?) -> Unit {

    override fun invoke(profile: User?) {
        if (profile != null) {
            val bundle = Bundle().apply {
                when {
                    // Parcelable is checked first, so a class implementing both is stored as
                    // Parcelable; the check is on the class, not the instance.
                    Parcelable::class.java.isAssignableFrom(User::class.java) -> {
                        putParcelable("profile", profile as Parcelable)
                    }
                    Serializable::class.java.isAssignableFrom(User::class.java) -> {
                        putSerializable("profile", profile)
                    }
                    else -> {
                        throw UnsupportedOperationException("${User::class.java.name} must implement Parcelable or Serializable or must be an Enum.")
                    }
                }
            }
            activity.navController.navigate(R.id.action_global_user_navigation, bundle)
        }
        // Runs for a null profile too; apply saves asynchronously.
        val handleIntent = activity.sharedPreferences.edit()
        handleIntent.putBoolean("handle_intent", false)
        handleIntent.apply()
        timber.log.Timber.d("Push intent handled")
    }
}
