package app.callbacks2

import android.os.Bundle

/** Shared check of the generated nav-args classes: is the named argument in the bundle? */
object BundleArgs {

    /** Sets the args class's loader on the bundle (so its values can be read) and reports whether key is there. */
    @JvmStatic
    fun ensureData(bundle: Bundle, name: String, argsClass: Class<*>, key: String): Boolean {
        bundle.classLoader = argsClass.classLoader
        return bundle.containsKey(key)
    }

    /** The same check under the name ProfileFragmentArgs uses. */
    @JvmStatic
    fun containsArgument(bundle: Bundle, name: String, argsClass: Class<*>, key: String): Boolean =
        ensureData(bundle, name, argsClass, key)
}
