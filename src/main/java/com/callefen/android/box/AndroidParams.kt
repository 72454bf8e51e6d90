/*
 * Dynamic-link Android parameter setup that sets only a minimum app version.
 */
package com.callefen.android.box

import com.google.firebase.dynamiclinks.DynamicLink.AndroidParameters.Builder as AndroidParametersBuilder

val AndroidParams: (AndroidParametersBuilder) -> Unit = {
    it.setMinimumVersion(69)
}
