/*
 * Reads the navigation argument "box" out of a Bundle into an immutable holder. fromBundle needs
 * the key present with a non-null Box. A missing key or a null value throws
 * IllegalArgumentException. A Box type that is neither Parcelable nor Serializable throws
 * UnsupportedOperationException.
 */
package app.box.listeners

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.callefen.android.models.Box
import java.io.Serializable

public data class BoxFragmentArgs(
  public val box: Box,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): BoxFragmentArgs {
      // The class loader is set first so that a parceled Box can be rebuilt when it is read.
      bundle.setClassLoader(BoxFragmentArgs::class.java.classLoader)
      val __box : Box?
      if (bundle.containsKey("box")) {
        if (Parcelable::class.java.isAssignableFrom(Box::class.java) ||
            Serializable::class.java.isAssignableFrom(Box::class.java)) {
          __box = bundle.get("box") as Box?
        } else {
          throw UnsupportedOperationException(Box::class.java.name +
              " must implement Parcelable or Serializable or must be an Enum.")
        }
        if (__box == null) {
          throw IllegalArgumentException("Argument \"box\" is marked as non-null but was passed a null value.")
        }
      } else {
        throw IllegalArgumentException("Required argument \"box\" is missing and does not have an android:defaultValue")
      }
      return BoxFragmentArgs(__box)
    }
  }
}
