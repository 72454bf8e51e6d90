/*
 * Executor that posts each task to a Handler on the main looper, so it runs on the Android main
 * thread; every kind posts alike.
 */
package app.mainthread

import android.os.Handler
import android.os.Looper
import java.util.concurrent.Executor
import handlers.MainLooperHandler

class MainThreadExecutor(private val handler: Handler, private val kind: Int) : Executor {
    /**
     * Kind 3 gets a plain Handler; any other kind gets a MainLooperHandler.
     */
    constructor(kind: Int) : this(when (kind != 3) {
        true -> MainLooperHandler(Looper.getMainLooper())
        else -> Handler(Looper.getMainLooper())
    }, kind = kind)

    override fun execute(runnable: Runnable) {
        when(kind) {
            0 -> handler.post(runnable)
            1 -> handler.post(runnable)
            2 -> handler.post(runnable)
            else -> handler.post(runnable)
        }
    }
}
