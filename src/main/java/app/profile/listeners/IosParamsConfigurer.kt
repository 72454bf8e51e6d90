/*
 * Sets the iOS part of a dynamic link, namely its App Store id and its minimum app version string.
 */
package app.profile.listeners

import com.google.firebase.dynamiclinks.DynamicLink

object IosParamsConfigurer : (DynamicLink.IosParameters.Builder) -> Unit {
    override fun invoke(options: DynamicLink.IosParameters.Builder) {
        options.setAppStoreId("YOUR_APP_STORE_ID")
        options.setMinimumVersion("3.2.10")
    }
}
