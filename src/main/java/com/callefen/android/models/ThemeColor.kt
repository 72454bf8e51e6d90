/*
 * Pairs a color value with a flag that marks it selected.
 */
package com.callefen.android.models

import androidx.annotation.Keep

@Keep
class ThemeColor (
    val color: Int,
    val selected: Boolean
)
