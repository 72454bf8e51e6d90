package boxcreation

import android.view.View
import android.widget.CompoundButton
import app.settings.ui.SpotifyAuthFragment
import com.callefen.android.create.CreateBoxFragment

/**
 * The create-box switches: kind 0 (PIN) shows or hides the four PIN fields; kind 1 (Spotify
 * playlist), when turned on, opens the Spotify login.
 */
class CreateBoxCheckListener(private val fragment: CreateBoxFragment, private val kind: Int) :
    CompoundButton.OnCheckedChangeListener {

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        if (kind == 0) {
            fragment.binding!!.createBoxPinLayout.visibility = if (isChecked) View.VISIBLE else View.GONE
        } else if (isChecked) {
            SpotifyAuthFragment().show(fragment.requireActivity().supportFragmentManager, "Spotify Auth")
        }
    }
}
