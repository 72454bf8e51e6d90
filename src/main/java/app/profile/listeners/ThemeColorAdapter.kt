/*
 * Shows ThemeColor swatches in a RecyclerView and marks each one whose selected flag is set. A tap
 * on a swatch goes to IndexClickListener along with this adapter and the position it was bound at.
 * The selection state lives in the ThemeColor items, so the marker only moves after the caller
 * changes selected and notifies the adapter.
 */
package app.profile.listeners

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.box.listeners.IndexClickListener
import com.callefen.android.R
import com.callefen.android.models.ThemeColor

class ThemeColorAdapter(val colors: List<ThemeColor>, @JvmField val listener: OnColorSelectedListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    interface OnColorSelectedListener {
        fun onColorSelected(position: Int)
    }

    inner class ColorViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val colorView = view.findViewById<View>(R.id.color_view)
        val selectorView = view.findViewById<TextView>(R.id.color_selector)
    }

    override fun getItemCount(): Int {
        return colors.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = colors[position]
        // This cast holds because onCreateViewHolder only creates ColorViewHolder, and it
        // smart-casts holder for the lines below.
        holder as ColorViewHolder
        holder.colorView.setBackgroundColor(item.color)
        // Both branches set the visibility, so a recycled view cannot keep a marker from another
        // color.
        if (item.selected) {
            holder.selectorView.visibility = View.VISIBLE
        } else {
            holder.selectorView.visibility = View.GONE
        }
        // The position is fixed when the row is bound, so a list change needs a rebind before
        // clicks map to the right color.
        holder.colorView.setOnClickListener(IndexClickListener(this, position))
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_color, parent, false)
        return ColorViewHolder(view)
    }
}
