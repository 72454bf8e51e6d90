package com.callefen.android.box

import links.IosParametersBuilder

val IosParams: (IosParametersBuilder) -> Unit = {
    it.params.putString("isi", "YOUR_APP_STORE_ID")
    it.params.putString("imv", "3.1.4")
}
