package app.profile.listeners

import com.callefen.android.profile.UserProfileFragment

class ProfileClickableEnabler(private val fragment: UserProfileFragment)  : (Boolean) -> Unit {
    /**
     * Makes the opt-in bell clickable again whatever isSuccessful says.
     */
    override fun invoke(isSuccessful: Boolean) {
        checkNotNull(fragment.binding).optInButton.isClickable = true
    }
}
