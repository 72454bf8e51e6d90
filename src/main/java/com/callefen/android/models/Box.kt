/*
 * Holds one box record mapped to and from Firebase Realtime Database by property name. Every field
 * is nullable with a default, which gives the no-argument constructor the mapper needs. The time
 * fields are stored untyped and read back as Long through the excluded getters at the end.
 * Serializable lets a whole record be written with Java serialization.
 */
package com.callefen.android.models

import androidx.annotation.Keep
import com.google.firebase.database.Exclude as j_2
import com.google.firebase.database.IgnoreExtraProperties as m_2
import java.io.Serializable

/**
 * m_2 is IgnoreExtraProperties, so stored keys with no matching property are skipped instead of
 * failing the mapping. Only radius_distance (0.0) and request_interval (5) start non-null.
 */
@m_2
@Keep
data class Box(var id: String? = null,
               var archived: Boolean? = null,
               var close_time: Any? = null,
               var closed: Boolean? = null,
               var create_time: Any? = null,
               var gif_id: String? = null,
               var host: String? = null,
               @j_2 var host_avatar: String? = null,
               var host_away: Boolean? = null,
               var host_away_time: Any? = null,
               @j_2 var host_name: String? = null,
               var info: String? = null,
               var invited: Map<String, Boolean>? = null,
               var is_private: Boolean? = null,
               var lc_name: String? = null,
               var location: Map<String, Double>? = null,
               var name: String? = null,
               var notice_message: String? = null,
               var notice_time: Any? = null,
               var paused: Boolean? = null,
               var paused_time: Any? = null,
               var playlist_enabled: Boolean? = null,
               var playlist_id: String? = null,
               var played_notification: Boolean? = null,
               var radius_distance: Double? = 0.0,
               var requests: Map<String, Boolean>? = null,
               var request_interval: Int? = 5,
               var show_notice: Boolean? = null,
               var viewers: Map<String, Boolean>? = null,
               var pin: String? = null,
               var url: String? = null,
               var v: Int? = null,
               @j_2 var whitelisted: Boolean? = null,
               @j_2 var host_theme: Int?=null,
               @j_2 var expiration_status: String?=null,
               @j_2 var by_host: Boolean? = null,
               @j_2 var blocked_by_host: Boolean? = null): Serializable {
    // get:j_2 applies Exclude to the getter, so these derived values are not written back as extra
    // keys.
    @get:j_2
    val noticeTimeLong : Long
        get() {
            // The cast throws if notice_time is null or holds anything but a Long. The four
            // getters below fail the same way.
            return notice_time as Long
        }
    @get:j_2
    val createTimeLong : Long
        get() {
            return create_time as Long
        }
    @get:j_2
    val closeTimeLong : Long
        get() {
            return close_time as Long
        }
    @get:j_2
    val hostAwayTimeLong : Long
        get() {
            return host_away_time as Long
        }
    @get:j_2
    val pausedTimeLong : Long
        get() {
            return paused_time as Long
        }

}
