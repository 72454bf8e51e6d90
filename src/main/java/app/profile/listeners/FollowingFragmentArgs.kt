package app.profile.listeners

import android.os.Bundle
import androidx.navigation.NavArgs
import app.callbacks2.BundleArgs

/**
 * Navigation arguments of the profile, followers and following screens: the required user id
 * under the key "uid".
 */
data class FollowingFragmentArgs(val uid: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): FollowingFragmentArgs {
            if (!BundleArgs.ensureData(bundle, "bundle", FollowingFragmentArgs::class.java, "uid")) {
                throw IllegalArgumentException("Required argument \"uid\" is missing and does not have an android:defaultValue")
            }
            val uid = bundle.getString("uid")
                ?: throw IllegalArgumentException("Argument \"uid\" is marked as non-null but was passed a null value.")
            return FollowingFragmentArgs(uid)
        }
    }
}
