/*
 * Moves content clear of system bars: the bottom inset plus 32 becomes the text view's bottom
 * margin, and the top inset becomes the view's top padding.
 */
package app.settings.ui

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.OnApplyWindowInsetsListener as k_2
import androidx.core.view.WindowInsetsCompat as w_2

/** Applies the bottom inset as margin of [textView] and the top inset as padding of the view. */
class BottomInsetListener(
    val textView: TextView,
    val mode: Int
) : k_2 {
    override fun onApplyWindowInsets(v: View, insets: w_2): w_2 {
        when {
            mode != 0 -> {
                // The cast throws unless the text view sits in a LinearLayout. Reassigning
                // layoutParams requests a new layout. For example, a bottom inset of 48 gives a
                // margin of 80 px.
                val params = textView.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = insets.systemWindowInsetBottom + 32
                textView.layoutParams = params
                v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            }
            else -> {
                val params = textView.layoutParams as LinearLayout.LayoutParams
                params.bottomMargin = insets.systemWindowInsetBottom + 32
                textView.layoutParams = params
                v.setPadding(v.paddingLeft, insets.systemWindowInsetTop, v.paddingRight, v.paddingBottom)
            }
        }
        // The insets are returned unconsumed, so other views still receive them.
        return insets
    }
}
