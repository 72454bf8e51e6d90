/*
 * Adds a fixed gap of bottomSpacing pixels below every RecyclerView item by setting only the
 * bottom of its offset rectangle.
 */
package app.callbacks2

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class BottomSpacingDecoration(val bottomSpacing: Int) : RecyclerView.ItemDecoration(){
    override fun getItemOffsets(
        outRect: Rect,
        view: View,
        parent: RecyclerView,
        state: RecyclerView.State
    ) {
        outRect.bottom = bottomSpacing
    }
}
