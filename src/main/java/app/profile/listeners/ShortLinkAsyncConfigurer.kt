/*
 * Configures a link builder to shorten an already built link by passing it that link's long uri.
 */
package app.profile.listeners

import com.google.firebase.dynamiclinks.DynamicLink

class ShortLinkAsyncConfigurer(private val dynamicLink: DynamicLink) : (DynamicLink.Builder) -> Unit {
    override fun invoke(shortLinkOptions: DynamicLink.Builder) {
        shortLinkOptions.setLongLink(dynamicLink.uri)
    }
}
