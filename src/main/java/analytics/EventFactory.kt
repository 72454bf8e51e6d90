/*
 * Builds analytics Event objects. It takes one from an internal pool when the pool holds any and
 * otherwise allocates a new one, then overwrites every field from the arguments and stamps the
 * current time.
 */
package analytics

import com.giphy.sdk.analytics.models.enums.ActionType
import com.giphy.sdk.analytics.models.enums.EventType
import java.util.LinkedList

internal class EventFactory {
    private val pool = LinkedList<Event>()
    fun obtain(userId: String, sessionId: String?, eventId: String?, searchQuery: String?,
               context: String?, eventType: EventType?, gifId: String?, sourceId: String?, actionType: ActionType?, actionValue: String?, targetId: String?, position: Int, extra: String?): Event {
        // reuse a pooled event when one is available
        var event = pool.pollFirst()
        if (event == null) {
            event = Event()
        }
        event.userId = userId
        event.sessionId = sessionId
        event.eventId = eventId
        event.searchQuery = searchQuery
        event.context = context
        event.eventType = eventType
        event.gifId = gifId
        event.sourceId = sourceId
        event.actionType = actionType
        event.actionValue = actionValue
        // The timestamp comes from the wall clock at obtain time, never from the caller.
        event.timestamp = System.currentTimeMillis()
        event.targetId = targetId
        event.position = position
        event.extra = extra
        return event
    }

    /**
     * Plain mutable holder; obtain reassigns every field, so a reused instance carries nothing
     * over from an earlier use.
     */
    internal class Event {
        var userId: String? = null
        var sessionId: String? = null
        var eventId: String? = null
        var searchQuery: String? = null
        var context: String? = null
        var eventType: EventType? = null
        var gifId: String? = null
        var sourceId: String? = null
        var actionType: ActionType? = null
        var actionValue: String? = null
        var timestamp: Long = 0
        var targetId: String? = null
        var position = 0
        var extra: String? = null
    }
}
