/*
 * Callback that takes a success flag. On success it pops the back stack to the home destination
 * and keeps home itself; on failure it shows a short unknown-error toast.
 */
package app.box.listeners

import android.widget.Toast
import androidx.navigation.fragment.findNavController
import com.callefen.android.R
import com.callefen.android.box.BoxSettingsFragment
import app.callbacks.ToastHelper

class HomeNavigationLambda(
    private val fragment: BoxSettingsFragment
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (success) {
            fragment.findNavController().popBackStack(R.id.homeFragment, false)
        } else {
            ToastHelper.showToast(fragment, R.string.unknown_error, Toast.LENGTH_SHORT)
        }
    }
}
