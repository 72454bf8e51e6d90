/*
 * Handles the result of looking up a deep-linked box. A found box is opened while the home
 * destination stays on the back stack below it, and a null result pops back to home. A box whose
 * whitelisted flag is false goes to the PIN destination instead of the box destination. In every
 * case the stored deep link id and the new_deep_link flag are reset afterwards.
 */
package app.deeplink

import android.content.SharedPreferences
import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavOptions
import com.callefen.android.R
import androidx.fragment.app.Fragment
import com.callefen.android.models.Box
import androidx.navigation.fragment.NavHostFragment as NavControllerProvider
import kotlin.jvm.internal.Lambda
import java.io.Serializable

// Opens the deep-linked box (or returns home when it is missing), then clears the pending deep link.
class DeepLinkBoxCallback(
    val usernameFragment: Fragment,
    val preferences: SharedPreferences
) : Lambda<Unit>(1), (Box?) -> Unit {

    override fun invoke(box: Box?) {
        if (box != null) {
            // whitelisted is a nullable Boolean. Both null and true open the box fragment, and
            // only false reaches the else branch and the PIN fragment.
            when (box.whitelisted) {
                null -> {
                    val controller = NavControllerProvider.findNavController(usernameFragment)
                    // setPopUpTo with inclusive false pops everything above home but keeps home
                    // itself, so going back from the box lands on home.
                    val options = NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                    controller.navigate(R.id.action_global_boxFragment, boxArguments(box), options)
                }
                true -> {
                    val controller = NavControllerProvider.findNavController(usernameFragment)
                    val options = NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                    controller.navigate(R.id.action_global_boxFragment, boxArguments(box), options)
                }
                else -> {
                    val controller = NavControllerProvider.findNavController(usernameFragment)
                    val options = NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                    controller.navigate(R.id.action_global_pinFragment, boxArguments(box), options)
                }
            }
        } else {
            // With inclusive false, home stays on the stack and only the destinations above it are
            // removed.
            NavControllerProvider.findNavController(usernameFragment).popBackStack(R.id.homeFragment, false)
        }
        // In SharedPreferences, putString with a null value removes the key. apply writes the
        // change asynchronously.
        preferences.edit().run {
            putString("deep_link_box_id", null)
            putBoolean("new_deep_link", false)
            apply()
        }
    }

    // Puts the box into a navigation argument bundle as Parcelable or Serializable.
    private fun boxArguments(box: Box): Bundle {
        val bundle = Bundle()
        // The check runs against Box's class rather than the instance, so the same branch is taken
        // for every box. If Box implements neither interface, the exception is thrown before any
        // navigation happens.
        if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
            bundle.putParcelable("box", box as Parcelable)
        } else {
            if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                throw UnsupportedOperationException(
                    Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum."
                )
            }
            bundle.putSerializable("box", box as Serializable)
        }
        return bundle
    }
}
