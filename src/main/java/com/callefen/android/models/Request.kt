/*
 * Models one song request stored in Firebase Realtime Database. Members marked j_2, the imported
 * Exclude, are kept out of Firebase's object mapping, so values such as request_id or user_upvoted
 * are set on the client. m_2, the imported IgnoreExtraProperties, lets reads skip stored keys that
 * have no matching property.
 */
package com.callefen.android.models

import androidx.annotation.Keep
import com.google.firebase.database.Exclude as j_2
import com.google.firebase.database.IgnoreExtraProperties as m_2

@m_2
@Keep
data class Request(
    @get:j_2 @set:j_2 var request_id: String? = null,
    var song: String? = null,
    var anonymous: Boolean? = null,
    var box_id: String? = null,
    @field:j_2 @set:j_2 var username: String? = null,
    @field:j_2 @set:j_2 var user_theme: Int? = null,
    var user_id: String? = null,
    var create_time: Any? = null,
    var spotify_trackid: String? = null,
    var score: Long? = 0,
    var hot_score: Double? = 0.0,
    var hidden: Boolean? = null,
    var accepted: Boolean? = null,
    var upvotes: HashMap<String, Boolean>? = null,
    var downvotes: HashMap<String, Boolean>? = null,
    var played: Boolean? = null,
    @field:j_2 @get:j_2 @set:j_2 var madeByGuest: Boolean? = false,
    @field:j_2 @get:j_2 @set:j_2 var user_upvoted: Boolean? = false,
    @field:j_2 @get:j_2 @set:j_2 var user_downvoted: Boolean? = false,
    @field:j_2 @get:j_2 @set:j_2 var isUserBlocked: Boolean? = false
) {
    /**
     * Excluded so that Firebase's mapper skips it.
     */
    @j_2
    fun toMap(): Map<String, Any?> {
        // Twelve keys are written; request_id, username, user_theme, played and the per-user flags
        // are not part of the map.
        return mapOf(
            "song" to song,
            "anonymous" to anonymous,
            "box_id" to box_id,
            "user_id" to user_id,
            "create_time" to create_time,
            "score" to score,
            "hot_score" to hot_score,
            "spotify_trackid" to spotify_trackid,
            "hidden" to hidden,
            "accepted" to accepted,
            "upvotes" to upvotes,
            "downvotes" to downvotes
        )
    }
}
