package search

import android.os.Bundle
import androidx.navigation.NavArgs
import app.callbacks2.BundleArgs

/**
 * Navigation arguments of the search results screen: the result type ("users" or "boxes") under
 * "type" and the search text under "query", the keys the search screen writes.
 */
data class SearchFragmentArgs(val resultType: String, val keyword: String) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): SearchFragmentArgs {
            return SearchFragmentArgs(required(bundle, "type"), required(bundle, "query"))
        }

        private fun required(bundle: Bundle, key: String): String {
            if (!BundleArgs.ensureData(bundle, "bundle", SearchFragmentArgs::class.java, key)) {
                throw IllegalArgumentException("Required argument \"$key\" is missing and does not have an android:defaultValue")
            }
            return bundle.getString(key)
                ?: throw IllegalArgumentException("Argument \"$key\" is marked as non-null but was passed a null value.")
        }
    }
}
