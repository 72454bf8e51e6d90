/*
 * Runnable that flushes the given pingback queue when it runs.
 */
package analytics

internal class FlushTask(val queue: PingbackQueue) : Runnable {
    override fun run() {
        PingbackQueue.flush(queue)
    }
}
