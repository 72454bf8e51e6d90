/*
 * Navigation argument holder carrying one required User. fromBundle reads it from a Bundle under
 * the key "profile" and throws rather than return a partial result.
 */
package app.profile.listeners

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import app.callbacks2.BundleArgs
import com.callefen.android.models.User
import java.io.Serializable

data class ProfileFragmentArgs(val profile: User): NavArgs {

    override fun toString(): String {
        return "UserSettingsFragmentArgs(profile=$profile)"
    }

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): ProfileFragmentArgs {

            return if (BundleArgs.containsArgument(bundle, "bundle", ProfileFragmentArgs::class.java, "profile")) {
                val profile: User?

                profile = if (Parcelable::class.java.isAssignableFrom(User::class.java) || Serializable::class.java.isAssignableFrom(User::class.java)) {
                    // The cast throws ClassCastException if the stored value is not a User, and a
                    // null value is rejected below.
                    bundle["profile"] as User?
                } else {
                    throw UnsupportedOperationException(User::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }

                if (profile == null) {
                    throw IllegalArgumentException("Argument \"profile\" is marked as non-null but was passed a null value.")
                } else {
                    ProfileFragmentArgs(profile)
                }
            } else {
                throw IllegalArgumentException("Required argument \"profile\" is missing and does not have an android:defaultValue")
            }
        }
    }

}
