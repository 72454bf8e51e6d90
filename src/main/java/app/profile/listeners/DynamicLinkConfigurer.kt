package app.profile.listeners

import android.net.Uri
import com.google.firebase.dynamiclinks.DynamicLink
import com.google.firebase.dynamiclinks.ktx.androidParameters
import com.google.firebase.dynamiclinks.ktx.iosParameters
import com.google.firebase.dynamiclinks.ktx.socialMetaTagParameters
import com.callefen.android.profile.UserProfileFragment

class DynamicLinkConfigurer(private val fragment: UserProfileFragment) : (DynamicLink.Builder) -> Unit {
    override fun invoke(dynamicLinkOptions: DynamicLink.Builder) {
        // The deep link carries the profile's user id as the userid query parameter. With no user,
        // the template writes the text null.
        dynamicLinkOptions.setLink(Uri.parse("https://linkhub.example/?userid=${fragment.user?.id}"))
        dynamicLinkOptions.setDomainUriPrefix("https://linkhub.example/links")
        dynamicLinkOptions.androidParameters("com.example.android", AndroidParamsConfigurer)
        dynamicLinkOptions.iosParameters("com.example.ios", IosParamsConfigurer)
        // The preview reads the same fragment's user, so that user must be loaded before invoke
        // runs.
        dynamicLinkOptions.socialMetaTagParameters(SocialMetaTagConfigurer(fragment))
    }
}
