/*
 * Puts a session at the front of the shared pending list unless it is already there, trims the
 * list to its cap and then flushes it.
 */
package analytics

import com.giphy.sdk.analytics.models.Session

internal class EnqueueSessionTask(
        private val queue: PingbackQueue,
        private val session: Session
) : Runnable {

    override fun run() {
        if (queue.pendingSessions.contains(session)) {
            return
        }

        queue.pendingSessions.addFirst(session)
        // New sessions go in at the front, so trimming from the back drops the oldest ones first.
        while (queue.pendingSessions.size > PingbackQueue.MAX_PENDING_PINGBACKS) {
            queue.pendingSessions.removeLast()
        }

        PingbackQueue.flush(queue)
    }
}
