/*
 * Carries the one required Box navigation argument and rebuilds it from a Bundle. fromBundle reads
 * the "box" key and either returns the arguments or throws. It throws when the key is absent, when
 * the value is null, or when Box is neither Parcelable nor Serializable.
 */
package app.box.listeners

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.callefen.android.models.Box
import java.io.Serializable

data class BoxSettingsFragmentArgs(
    val box: Box
) : NavArgs {

    companion object {
        @JvmStatic
        fun fromBundle(bundle: Bundle): BoxSettingsFragmentArgs {
            // The Bundle unpacks the stored Box with this class loader, so it must be set before
            // the value is read.
            bundle.classLoader = BoxSettingsFragmentArgs::class.java.classLoader
            val __box: Box?
            if (bundle.containsKey("box")) {
                if (Parcelable::class.java.isAssignableFrom(Box::class.java) || Serializable::class.java.isAssignableFrom(
                        Box::class.java
                    )
                ) {
                    __box = bundle.get("box") as Box?
                } else {
                    throw UnsupportedOperationException(Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                }
                // A key that is present but holds null is rejected with its own message, separate
                // from the missing-key case.
                if (__box == null) {
                    throw IllegalArgumentException("Argument \"box\" is marked as non-null but was passed a null value.")
                }
            } else {
                throw IllegalArgumentException("Required argument \"box\" is missing and does not have an android:defaultValue")
            }
            return BoxSettingsFragmentArgs(
                __box
            )
        }
    }
}
