/*
 * Reconciles one row of the recent boxes list with a freshly loaded box. A result equal to the
 * held box does nothing. Null removes the box from the list, the saved ids and the layout. A
 * different box replaces the held reference and updates the row's name.
 */
package app.boxes

import android.content.SharedPreferences
import android.view.View
import android.widget.TextView
import com.callefen.android.R
import com.callefen.android.home.HomeFragment
import com.callefen.android.models.Box
import kotlin.jvm.internal.Ref

class RecentBoxUpdater(
    private val box: Box,
    private val fragment: HomeFragment,
    private val sharedPreferences: SharedPreferences,
    private val ref: Ref.ObjectRef<Box>,
    private val view: View
) : (Box?) -> Unit {
    override fun invoke(result: Box?) {
        if (result != box) {
            if (result == null) {
                fragment.recentBoxes.remove(box)
                val sharedPreferencesEditor = sharedPreferences.edit()
                    sharedPreferencesEditor.putString(
                        "recent_box_ids",
                        com.google.gson.Gson().toJson(fragment.recentBoxes)
                    )
                // commit writes the saved list synchronously, before the row is removed.
                sharedPreferencesEditor.commit()
                fragment.binding!!.listLayout.removeView(view)
            } else {
                ref.element = result
                view.findViewById<TextView>(R.id.box_name).setText(result.name)
            }
        }
    }
}
