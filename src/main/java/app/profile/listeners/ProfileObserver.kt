/*
 * Feeds LiveData values into EditProfileFragment's edit form. The value's type is set by kind and
 * cast with as, so a value of the wrong type throws ClassCastException. Kind 0 stores the loaded
 * User in fragment.user before filling the fields. The availability branch later compares the
 * typed name against that user's lc_username, so typing the user's current name is not flagged as
 * taken.
 */
package app.profile.listeners

import android.view.View
import androidx.lifecycle.Observer
import app.backend.AppUtils
import com.bumptech.glide.Glide
import com.callefen.android.R
import com.callefen.android.models.User
import com.callefen.android.profile.EditProfileFragment
import logging.AppLogger
import java.util.Locale

/**
 * [Observer] used by [EditProfileFragment].
 *
 * Kind 0 fills the edit form with the loaded [User]; any other kind shows whether the
 * entered username is available.
 */
internal class ProfileObserver(private val fragment: EditProfileFragment, private val kind: Int): Observer<Any?> {
    override fun onChanged(what: Any?) {
        when(kind) {
            0 -> {
                // A null or non-User value makes this cast throw.
                val user = what as User
                assumeProfile(user)
            }
            else -> {
                val isAvailable = what as Boolean
                fragment.run {
                    AppLogger.log("Observing if username available: %s", isAvailable)
                    if (isAvailable) {
                        checkNotNull(binding).iconImage.visibility = View.VISIBLE
                        checkNotNull(binding).spinner.visibility = View.GONE
                    } else {
                        checkNotNull(binding).spinner.visibility = View.GONE
                        // E.g. input "Alice" with lc_username "alice" matches after lowercasing
                        // with Locale.ROOT, so no error is shown. Empty input also clears the
                        // error, and anything else shows the taken label.
                        if (checkNotNull(binding).inputA.text.toString()
                                .lowercase(Locale.ROOT) == user?.lc_username
                        ) {
                            checkNotNull(binding).inputA.error = null
                        } else if (checkNotNull(binding).inputA.text.toString() == "") {
                            checkNotNull(binding).inputA.error = null
                        } else {
                            checkNotNull(binding).inputA.error = resources.getString(R.string.create_username_taken_label)
                        }
                    }
                }
            }
        }

    }

    private fun assumeProfile(user: User) {
        val fragment = fragment
        fragment.run {
            this.user = user
            checkNotNull(binding).inputA.setText(user.username)
            checkNotNull(binding).nameInput.setText(user.bio)
            checkNotNull(binding).inputB.setText(user.website)
            // Here and below, user.theme must be non-null or the !! throws.
            checkNotNull(binding).inputA.setTextColor(AppUtils.colorForCode(requireActivity(), user.theme!!))
            // When cropResultReceived is true the avatar area is left as it is, so the original
            // profile picture does not replace it.
            if (!cropResultReceived) {
                AppLogger.log("setting image based on original profile")
                if (user.avatar.isNullOrEmpty()) {
                    checkNotNull(binding).avatarImage.visibility = View.GONE
                    checkNotNull(binding).primaryText.background?.setTint(AppUtils.colorForCode(requireActivity(), user.theme!!))
                    checkNotNull(binding).primaryText.text =
                        user.lc_username?.substring(0, 1)?.uppercase(Locale.ENGLISH)
                    checkNotNull(binding).primaryText.visibility = View.VISIBLE
                } else {
                    checkNotNull(binding).primaryText.visibility = View.GONE
                    // Glide loads only while the fragment has an activity, but avatarImage is made
                    // visible either way.
                    this.activity?.let {
                        Glide.with(it)
                            .load(user.avatar)
                            .into(checkNotNull(binding).avatarImage)
                    }
                    checkNotNull(binding).avatarImage.visibility = View.VISIBLE
                }
            }
        }
    }
}
