package app.profile.listeners

import com.callefen.android.profile.UserProfileFragment

class ProfileClickableEnabler(private val fragment: UserProfileFragment)  : (Boolean) -> Unit {
    /**
     * Makes contentLayout clickable again whatever isSuccessful says.
     */
    override fun invoke(isSuccessful: Boolean) {
        checkNotNull(fragment.binding).contentLayout.isClickable = true
    }
}
