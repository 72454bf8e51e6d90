/*
 * Applies the system bottom window inset to a layout: the view it listens on gets that inset plus
 * 32 as its bottom margin, and the scroll view gets the inset as its bottom padding.
 */
package app.boxui

import android.view.View
import android.view.WindowInsets
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.widget.NestedScrollView
import com.google.android.material.button.MaterialButton

class WindowInsetsListener(private val button: MaterialButton, private val scrollView: NestedScrollView) : View.OnApplyWindowInsetsListener{
    override fun onApplyWindowInsets(v: View?, insets: WindowInsets?): WindowInsets {
        // keep the button and the scrollable content clear of the system bottom inset
        val params = v!!.layoutParams as ConstraintLayout.LayoutParams
        // For example, a 48 px inset gives a bottom margin of 80 px.
        params.bottomMargin = insets!!.systemWindowInsetBottom + 32
        button.layoutParams = params

        val view = scrollView
        view.setPadding(view.paddingLeft, view.paddingTop, view.paddingRight, insets!!.systemWindowInsetBottom)
        return insets
    }
}
