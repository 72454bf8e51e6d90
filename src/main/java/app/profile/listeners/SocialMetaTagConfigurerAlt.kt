/*
 * Fills in the social preview exactly as SocialMetaTagConfigurer does: the username as title, the
 * formatted description, and the avatar image only when one exists.
 */
package app.profile.listeners

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.callefen.android.R
import com.callefen.android.profile.UserProfileFragment

class SocialMetaTagConfigurerAlt(private val fragment: UserProfileFragment) : (DynamicLink.SocialMetaTagParameters.Builder) -> Unit {
    override fun invoke(options: DynamicLink.SocialMetaTagParameters.Builder) {
        // The !! throws when either user or its username is null.
        options.setTitle(fragment.user?.username!!)
        options.setDescription(fragment.resources.getString(R.string.profile_share_description, fragment.user?.username))
        if (!fragment.user?.avatar.isNullOrEmpty()) options.setImageUrl(Uri.parse(fragment.user?.avatar))
    }
}
