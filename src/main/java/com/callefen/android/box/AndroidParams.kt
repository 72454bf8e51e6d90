package com.callefen.android.box

import links.AndroidParametersBuilder

val AndroidParams: (AndroidParametersBuilder) -> Unit = {
    it.setMinimumVersion(69)
}
