/*
 * Sets the Android part of a dynamic link by giving the builder a minimum version code of 95.
 */
package app.profile.listeners

import com.google.firebase.dynamiclinks.DynamicLink

object AndroidParamsConfigurer : (DynamicLink.AndroidParameters.Builder) -> Unit {
    override fun invoke(androidParamsOptions: DynamicLink.AndroidParameters.Builder) {
        androidParamsOptions.setMinimumVersion(95)
    }
}
