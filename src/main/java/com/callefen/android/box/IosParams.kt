/*
 * Dynamic-link iOS parameter setup that sets the App Store id and a minimum app version.
 */
package com.callefen.android.box

import com.google.firebase.dynamiclinks.DynamicLink.IosParameters.Builder as IosParametersBuilder

val IosParams: (IosParametersBuilder) -> Unit = {
    it.setAppStoreId("YOUR_APP_STORE_ID")
    it.setMinimumVersion("3.1.4")
}
