/*
 * Pads or offsets one target against the system bars, with kind chosen by the constructor: 0 for a
 * BoxFragment, 1 for a MaterialButton, 2 for a NestedScrollView. onApplyWindowInsets casts target
 * back according to kind, so the two must always agree. The insets are returned unconsumed in
 * every branch.
 */
package app.box.listeners

import android.view.View
import android.view.WindowInsets
import android.widget.FrameLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.updatePadding
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton
import com.callefen.android.box.BoxFragment

class InsetsPaddingListener : View.OnApplyWindowInsetsListener {

    private val kind: Int
    private val target: Any

    constructor(b: BoxFragment) {
        kind = 0
        target = b
    }

    constructor(b: MaterialButton) {
        kind = 1
        target = b
    }

    constructor(b: NestedScrollView) {
        kind = 2
        target = b
    }

    override fun onApplyWindowInsets(
        v: View,
        insets: WindowInsets,
    ): WindowInsets {
        when (kind) {
            0 -> {
                val b = target as BoxFragment

                // The container's top and bottom margins take the status and navigation bar sizes.
                // This needs a live binding and a FrameLayout parent.
                val params =
                    b.binding!!.coordinatorContainer.getLayoutParams() as FrameLayout.LayoutParams

                params.topMargin = insets.getSystemWindowInsetTop()
                params.bottomMargin = insets.getSystemWindowInsetBottom()
                b.binding!!.coordinatorContainer.setLayoutParams(params)

                return insets
            }

            1 -> {
                val b = target as MaterialButton

                var margin = 32

                val params = v.getLayoutParams() as ConstraintLayout.LayoutParams
                // Example: a 48 px bottom inset gives a bottom margin of 32 + 48 = 80 px, since
                // layout margins are in pixels.
                params.bottomMargin = margin +
                        insets.getSystemWindowInsetBottom()

                b.setLayoutParams(params)

                return insets
            }

            else -> {
                val b = target as NestedScrollView

                var margin = 32
                // The view that received the insets gets 32 plus the inset as bottom padding,
                // while the scroll view gets only the inset.
                v.updatePadding(
                    bottom =
                        margin +
                                insets.getSystemWindowInsetBottom()
                )

                b.updatePadding(bottom = insets.getSystemWindowInsetBottom())


                return insets
            }
        }
    }
}
