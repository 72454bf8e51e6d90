/*
 * Navigation arguments for the box confirmation screen, rebuilt from a Bundle by reading its
 * required "box" entry.
 */
package app.boxui

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import app.callbacks2.BundleArgs
import com.callefen.android.models.Box

data class BoxConfirmationFragmentArgs(
        val box: Box

) : NavArgs {
    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BoxConfirmationFragmentArgs {
            // The presence check is left to BundleArgs.ensureData, and a false result is treated
            // as a missing required argument.
            if (!BundleArgs.ensureData(bundle, "bundle", BoxConfirmationFragmentArgs::class.java, "box"))
                throw IllegalArgumentException("Required argument \"box\" is missing and does not have an android:defaultValue");

            val _arg: Box?
            if (Parcelable::class.java.isAssignableFrom(Box::class.java) || java.io.Serializable::class.java.isAssignableFrom(Box::class.java)) {
                // The nullable cast lets a stored null through, so the check below is what rejects
                // it.
                _arg = bundle.get("box") as Box?
            } else {
                throw UnsupportedOperationException(Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
            }
            if (_arg == null) {
                throw IllegalArgumentException("Argument \"box\" is marked as non-null but was passed a null value.")
            }

            return BoxConfirmationFragmentArgs(_arg)
        }
    }
}
