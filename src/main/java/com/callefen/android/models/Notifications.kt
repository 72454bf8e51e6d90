/*
 * Holds per-event notification switches, each defaulting to true, and is Serializable so it can
 * pass through Java serialization.
 */
package com.callefen.android.models

import androidx.annotation.Keep
import java.io.Serializable

@Keep
data class Notifications (
    var follow_request: Boolean? = true,
    var follow_accept: Boolean? = true,
    var follow_user: Boolean? = true,
    var marked_request: Boolean? = true,
    var new_request: Boolean? = true
) : Serializable
