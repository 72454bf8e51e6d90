/*
 * Process-wide holder for a string cache, preferences and a client; the lateinit fields must be
 * assigned before use.
 */
package app.pingback

import android.content.SharedPreferences
import analytics.PingbackClient

internal object PingbackStore {
    @JvmField
    var cache = HashMap<String, String>()
    lateinit var sharedPref: SharedPreferences
    lateinit var pingbackCollector: PingbackClient
}
