/*
 * Completion callback that makes the profile's contentLayout clickable again, whether or not the
 * operation succeeded.
 */
package app.profile.listeners

import com.callefen.android.profile.UserProfileFragment

class ProfileClickableEnablerAlt(private val fragment: UserProfileFragment) : (Boolean) -> Unit {
    override fun invoke(isSuccessful: Boolean) {
        checkNotNull(fragment.binding).contentLayout.isClickable = true
    }
}
