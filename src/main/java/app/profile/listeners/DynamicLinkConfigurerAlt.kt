package app.profile.listeners

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.callefen.android.profile.UserProfileFragment

/**
 * Builds the same link as DynamicLinkConfigurer, but passes in the Alt configurers for the
 * platform and preview parameters.
 */
class DynamicLinkConfigurerAlt(private val fragment: UserProfileFragment) : (DynamicLink.Builder) -> Unit {
    override fun invoke(dynamicLinkOptions: DynamicLink.Builder) {
        // With a null user, the template inserts the text null as the id.
        dynamicLinkOptions.setLink(Uri.parse("https://linkhub.example/?userid=${fragment.user?.id}"))
        dynamicLinkOptions.setDomainUriPrefix("https://linkhub.example/links")
        dynamicLinkOptions.androidParameters("com.example.android", AndroidParamsConfigurerAlt)
        dynamicLinkOptions.iosParameters("com.example.ios", IosParamsConfigurerAlt)
        dynamicLinkOptions.socialMetaTagParameters(SocialMetaTagConfigurerAlt(fragment))
    }
}
