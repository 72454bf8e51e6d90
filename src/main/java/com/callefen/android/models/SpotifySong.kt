/*
 * Pairs a song title with its Spotify track id; both default to empty.
 */
package com.callefen.android.models

import androidx.annotation.Keep

@Keep
data class SpotifySong(
    var title: String = "",
    var trackId: String = ""
)
