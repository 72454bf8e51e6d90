/*
 * Holds a user profile mapped to and from the Firebase Realtime Database. Every constructor
 * parameter has a default, which gives the no-argument constructor the mapper needs, and unknown
 * stored keys are ignored. The four relationship flags are excluded on field, getter and setter,
 * so they exist only in memory and are never saved or loaded.
 */
package com.callefen.android.models

import androidx.annotation.Keep
import com.google.firebase.database.Exclude as j_2
import com.google.firebase.database.IgnoreExtraProperties as m_2
import java.io.Serializable

@m_2
@Keep
data class User(var id: String? = null,
                var avatar: String? = null,
                var bio: String? = null,
                var created_at: Any? = null,
                var displayname: String? = null,
                var last_login: Any? = null,
                var lc_username: String? = null,
                var guest_name: String? = null,
                var settings: HashMap<String, Any> = HashMap(),
                var provider: String? = null,
                var push_id: String? = null,
                var spotify_id: String? = null,
                var spotify_token: String? = null,
                var website: String? = null,
                var username: String? = null,
                var theme: Int? = null,
                var notifications: Notifications? = Notifications(),
                var pushids: HashMap<String, String> = HashMap(),
                @field:j_2 @get:j_2 @set:j_2
                var isApproved: Boolean? = false,
                @field:j_2 @get:j_2 @set:j_2
                var isFollowing: Boolean? = false,
                @field:j_2 @get:j_2 @set:j_2
                var isBlockedByYou: Boolean? = false,
                @field:j_2 @get:j_2 @set:j_2
                var isBlockedForYou: Boolean? = false) : Serializable {
    /**
     * Throws if created_at is null or not a Long; the exclusion keeps the mapper from treating
     * this getter as a stored property.
     */
    @j_2
    fun getCreatedAtLong(): Long {
        return created_at as Long
    }

    /**
     * Same cast rule as getCreatedAtLong, applied to last_login.
     */
    @j_2
    fun getLastLoginLong(): Long {
        return last_login as Long
    }
}
