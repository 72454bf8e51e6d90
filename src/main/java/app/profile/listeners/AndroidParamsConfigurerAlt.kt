/*
 * Sets the Android part of a dynamic link with a minimum version code of 95, the same as
 * AndroidParamsConfigurer.
 */
package app.profile.listeners

import com.google.firebase.dynamiclinks.DynamicLink

object AndroidParamsConfigurerAlt : (DynamicLink.AndroidParameters.Builder) -> Unit {
    override fun invoke(androidParamsOptionsAlt: DynamicLink.AndroidParameters.Builder) {
        androidParamsOptionsAlt.setMinimumVersion(95)
    }
}
