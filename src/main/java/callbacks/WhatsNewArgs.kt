/*
 * Reads the what's-new screen's arguments out of a navigation Bundle, which must hold a non-null
 * string under the key "version".
 */
package callbacks

import android.os.Bundle
import androidx.navigation.NavArgs

/** Navigation arguments of the what's-new screen: the app version it announces. */
data class WhatsNewArgs(val version: String) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): WhatsNewArgs {
            // The class loader is set before any read, so the bundle can unparcel its values with
            // this app's classes.
            bundle.classLoader = WhatsNewArgs::class.java.classLoader
            // A missing key and a key holding null fail separately, each with its own
            // IllegalArgumentException.
            if (!bundle.containsKey("version")) {
                throw IllegalArgumentException("Required argument \"version\" is missing and does not have an android:defaultValue")
            }
            val version = bundle.getString("version")
                ?: throw IllegalArgumentException("Argument \"version\" is marked as non-null but was passed a null value.")
            return WhatsNewArgs(version)
        }
    }
}
