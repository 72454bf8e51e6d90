/*
 * Configures a link builder to shorten an already built link by giving it that link's uri.
 */
package app.profile.listeners

import com.google.firebase.dynamiclinks.DynamicLink

class ShortLinkAsyncConfigurerAlt(private val dynamicLink: DynamicLink) : (DynamicLink.Builder) -> Unit {
    override fun invoke(shortLinkOptions: DynamicLink.Builder) {
        shortLinkOptions.setLongLink(dynamicLink.uri)
    }
}
