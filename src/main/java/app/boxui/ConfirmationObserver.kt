package app.boxui

import android.content.Context
import android.os.Bundle
import android.widget.Toast
import androidx.lifecycle.Observer
import androidx.navigation.NavOptions
import androidx.navigation.fragment.NavHostFragment
import com.callefen.android.R
import com.callefen.android.create.BoxConfirmationFragment
import com.callefen.android.models.User
import timber.log.Timber

/**
 * Observers of the confirm-box screen. Kind 0 receives the signed-in user's record (kept in the
 * view model for the create tap). Kind 1 receives the creation result: on success the
 * boxes_created_count preference goes up by one and the new box opens (home stays below it); on
 * failure the create button comes back with an error toast.
 */
class ConfirmationObserver(
    private val fragment: BoxConfirmationFragment,
    private val kind: Int
) : Observer<Any?> {

    override fun onChanged(value: Any?) {
        if (kind == 0) {
            Timber.d("Box host record loaded: %s", (value as User?)?.id)
            return
        }
        if (value == true) {
            val prefs = fragment.requireActivity().getSharedPreferences("rb_shared_preference", Context.MODE_PRIVATE)
            prefs.edit().putInt("boxes_created_count", prefs.getInt("boxes_created_count", 0) + 1).apply()
            val uid = fragment.curUser!!.uid
            fragment.appViewModel.loadBox(fragment.requireActivity(), fragment.box.id!!, uid) { box ->
                val controller = NavHostFragment.findNavController(fragment)
                if (box != null) {
                    val args = Bundle()
                    args.putSerializable("box", box)
                    val options = NavOptions.Builder().setPopUpTo(R.id.homeFragment, false).build()
                    controller.navigate(R.id.action_global_boxFragment, args, options)
                } else {
                    controller.popBackStack(R.id.homeFragment, false)
                }
            }
        } else {
            fragment.setProgressVisible(false)
            Toast.makeText(fragment.requireActivity(), R.string.unknown_error, Toast.LENGTH_SHORT).show()
        }
    }
}
