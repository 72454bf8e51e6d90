/*
 * Turns a Bundle's "box" entry into a PinFragmentArgs value. The entry must be present and
 * non-null, or IllegalArgumentException is thrown. If Box were neither Parcelable nor
 * Serializable, reading it would throw UnsupportedOperationException instead.
 */
package app.box.listeners

import android.os.Bundle
import android.os.Parcelable
import androidx.navigation.NavArgs
import com.callefen.android.models.Box
import java.io.Serializable

public data class PinFragmentArgs(
  public val box: Box,
) : NavArgs {
  public companion object {
    @JvmStatic
    public fun fromBundle(bundle: Bundle): PinFragmentArgs {
      // Setting the class loader before the read lets the Bundle find Box's class when it
      // unparcels the value.
      bundle.setClassLoader(PinFragmentArgs::class.java.classLoader)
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
      return PinFragmentArgs(__box)
    }
  }
}
