/*
 * Click handler for the create-box screen. With flags 0 it validates the form on the fragment's
 * binding, builds a Box from the fields and navigates to the confirmation screen with the box in a
 * Bundle; any other flags value navigates up. Validation stops at the first failing check, sets an
 * error on that field or shows the footer text, and returns without navigating.
 */
package app.boxui

import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.navigation.fragment.NavHostFragment
import com.callefen.android.R
import com.callefen.android.create.CreateBoxFragment
import com.callefen.android.models.Box
import java.io.Serializable
import java.util.Locale
import com.google.firebase.database.ServerValue

class CreateBoxClickListener(private val fragment: CreateBoxFragment, val flags: Int) : View.OnClickListener{
    override fun onClick(v: View?) {
        with(fragment) {
            // flags 0 submits the form, and every other value acts as back.
            when(flags){
                0 -> {
                    val bio_length = binding!!.bioInput.text.toString().length
                    val spotify_name_length = binding!!.nameInput.text.toString().length

                    // The name must be 3 to 50 characters inclusive: 2 fails here, and 51 fails in
                    // the next check.
                    if(bio_length < 3){
                        binding!!.bioInput.error = resources.getString(R.string.create_box_box_name_min_limit_hint)
                        return
                    }

                    if(bio_length > 50){
                        binding!!.bioInput.error = resources.getString(R.string.create_box_box_name_max_limit_hint)
                        return
                    }

                    // The description may be empty but must not exceed 100 characters.
                    if (spotify_name_length > 100){
                        binding!!.nameInput.error = resources.getString(R.string.create_box_box_desc_min_limit_hint)
                        return
                    }



                    // with a PIN enabled, all four PIN fields must be filled in
                    if (binding!!.notifySwitch.isChecked){
                        if (binding!!.firstNameInput.text.toString().length == 0 ||
                                binding!!.lastNameInput.text.toString().length == 0 ||
                                binding!!.emailInput.text.toString().length == 0 ||
                                binding!!.websiteInput.text.toString().length == 0){

                            // fullScroll moves toward the top, then smoothScrollBy animates by the
                            // negated current offsets over 250 ms, which ends at scroll position
                            // 0,0.
                            binding!!.scrollView.fullScroll(View.FOCUS_UP)
                            val nsv = binding!!.scrollView
                            nsv.smoothScrollBy(0 - nsv.scrollX, 0 - nsv.scrollY, 250)

                            binding!!.footerText.visibility = View.VISIBLE
                            return
                        }
                    }

                    val box = Box()
                    box.name = binding!!.bioInput.text.toString()
                    // A lowercase copy of the name is stored beside it, using the root locale.
                    box.lc_name = binding!!.bioInput.text.toString().lowercase(Locale.ROOT)
                    box.request_interval = 5
                    // ServerValue.TIMESTAMP has the Firebase Realtime Database fill in its own
                    // server time when the box is written, rather than using the device clock.
                    box.create_time = ServerValue.TIMESTAMP
                    box.info = binding!!.nameInput.text.toString()
                    // host stays null when the fragment has no user.
                    box.host = user?.id
                    box.gif_id = accessToken

                    // playlist_enabled is only ever set to true here, so an unchecked switch
                    // leaves the Box default in place.
                    if (binding!!.darkModeSwitch.isChecked) {
                        box.playlist_enabled = true
                    }

                    box.v = 3

                    if (binding!!.notifySwitch.isChecked) {
                        // The PIN is the four fields joined in order; for example, 1, 2, 3 and 4
                        // give "1234".
                        box.pin = binding!!.firstNameInput.text.toString() +
                                binding!!.lastNameInput.text.toString() +
                                binding!!.emailInput.text.toString() +
                                binding!!.websiteInput.text
                    }

                    val controller = NavHostFragment.findNavController(this)
                    val bundle = Bundle()
                    // The box goes in as Parcelable when Box implements it, otherwise as
                    // Serializable, under the "box" key that
                    // BoxConfirmationFragmentArgs.fromBundle reads.
                    if (Parcelable::class.java.isAssignableFrom(Box::class.java)) {
                        bundle.putParcelable("box", box as Parcelable)
                    } else {
                        if (!Serializable::class.java.isAssignableFrom(Box::class.java)) {
                            throw UnsupportedOperationException(Box::class.java.name + " must implement Parcelable or Serializable or must be an Enum.")
                        }
                        bundle.putSerializable("box", box as Serializable)
                    }
                    controller.navigate(R.id.action_createBoxFragment_to_boxConfirmationFragment, bundle, null)
                }

                else -> {
                    // Pops back without building or saving anything.
                    NavHostFragment.findNavController(this).navigateUp()
                }
            }



        }
    }
}
