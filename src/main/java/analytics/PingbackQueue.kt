/*
 * Holds pending analytics sessions and sends them through an HTTP pingback sender whose dispatch
 * runs on this queue's own single-thread scheduler. Enqueue tasks add a session and call flush,
 * which drains the list and sends each session with a PingbackCallback. On error, that callback
 * re-adds the session and schedules flushRunnable on the scheduler, using retryTask and retryCount
 * to pace the retries.
 */
package analytics

import com.giphy.sdk.analytics.models.Session
import network.HttpPingbackSender
import network.PingbackSender
import threading.DispatchExecutors
import java.security.NoSuchAlgorithmException
import java.util.LinkedList
import java.util.concurrent.Executors
import java.util.concurrent.ScheduledExecutorService
import java.util.concurrent.ScheduledFuture

internal class PingbackQueue @Throws(NoSuchAlgorithmException::class) constructor(apiKey: String, isPrivate: Boolean, isDebug: Boolean) {
    companion object {
        const val MAX_PENDING_PINGBACKS = 10

        /**
         * Each session is removed before it is sent; only the callback's error path puts it back.
         */
        fun flush(queue: PingbackQueue) {
            while (queue.pendingSessions.isNotEmpty()) {
                val session = queue.pendingSessions.pollFirst()
                val sender = queue.sender
                sender.send(session, PingbackCallback(queue, session))
            }
        }
    }

    val scheduler: ScheduledExecutorService = Executors.newSingleThreadScheduledExecutor()
    val pendingSessions: LinkedList<Session>
    val flushRunnable: Runnable
    /**
     * In the callback, the retry delay is 5000 ms times 3 to the power retryCount, giving 5 s, 15
     * s and then 45 s. From a count of 3 on, no retry is scheduled until a success resets the
     * count to 0.
     */
    var retryTask: ScheduledFuture<*>? = null
    var retryCount = 0
    private var sender: PingbackSender

    init {
        pendingSessions = LinkedList<Session>()
        flushRunnable = object : Runnable {
            override fun run() {
                flush(this@PingbackQueue)
            }
        }
        sender = HttpPingbackSender(apiKey, DispatchExecutors(scheduler, scheduler), PingbackIdentity(apiKey, isPrivate, isDebug))
    }
}
