package analytics

import callbacks.ResultCallback
import com.giphy.sdk.analytics.models.Session
import com.giphy.sdk.analytics.network.response.PingbackResponse
import java.util.concurrent.TimeUnit
import kotlin.math.pow

internal class PingbackCallback(private val queue: PingbackQueue, private val session: Session) : ResultCallback<PingbackResponse> {
    override fun onResult(response: PingbackResponse?, error: Throwable?) {
        // TODO: Log error
        if (error != null) {
            // keep at most MAX_PENDING_PINGBACKS pending pingback, drop the older ones
            queue.pendingSessions.addLast(session)
            while (queue.pendingSessions.size > PingbackQueue.MAX_PENDING_PINGBACKS) {
                queue.pendingSessions.removeLast()
            }

            // schedule a flush
            if (queue.retryTask != null && !queue.retryTask!!.isCancelled) {
                // Only one retry stays pending; a newer failure replaces the earlier schedule.
                queue.retryTask!!.cancel(false)
            }

            if (queue.retryCount < 3) {
                // Backoff delay is 5000 ms times 3^retryCount: 5 s, 15 s, then 45 s.
                queue.retryTask = queue.scheduler.schedule(queue.flushRunnable, 5000L * 3.0.pow(queue.retryCount.toDouble()).toLong(), TimeUnit.MILLISECONDS)
                queue.retryCount++
            } else {
                // TODO: Need to handle the case where events never gets cleared out
                queue.retryCount++
            }
        } else {
            // Any success resets the backoff to its first step.
            queue.retryCount = 0
        }
    }

}
