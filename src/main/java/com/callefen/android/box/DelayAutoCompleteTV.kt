/*
 * Each call to performFiltering replaces the pending filter message with a new one delayed by
 * FILTER_DELAY_MS, so only the last text typed within 750 ms reaches the base filter. For example,
 * "a", "ab" and "abc" typed 200 ms apart filter only "abc", 750 ms after the last key.
 * onFilterComplete then hides the indicator.
 */
package com.callefen.android.box

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.View
import android.widget.ProgressBar
import androidx.appcompat.widget.AppCompatAutoCompleteTextView

/**
 * An auto-complete field that filters only after a pause in typing. While a filter waits or
 * runs, the loading indicator (if set) is shown.
 */
class DelayAutoCompleteTV(context: Context, attrs: AttributeSet?) : AppCompatAutoCompleteTextView(context, attrs) {
    private var loadingIndicator: ProgressBar? = null
    /**
     * Bound to the main looper, so the delayed filtering starts on the UI thread.
     */
    private val delayHandler = Handler(Looper.getMainLooper()) { message ->
        filterNow(message.obj as CharSequence, message.arg1)
        true
    }

    fun setLoadingIndicator(progressBar: ProgressBar) {
        loadingIndicator = progressBar
    }

    override fun performFiltering(text: CharSequence, keyCode: Int) {
        loadingIndicator?.visibility = View.VISIBLE
        // Removing first keeps at most one message pending, which restarts the wait on each
        // change.
        delayHandler.removeMessages(MESSAGE_TEXT_CHANGED)
        delayHandler.sendMessageDelayed(delayHandler.obtainMessage(MESSAGE_TEXT_CHANGED, keyCode, 0, text), FILTER_DELAY_MS)
    }

    override fun onFilterComplete(count: Int) {
        loadingIndicator?.visibility = View.GONE
        super.onFilterComplete(count)
    }

    private fun filterNow(text: CharSequence, keyCode: Int) {
        // Must call super; calling the override here would post another delayed message and never
        // filter.
        super.performFiltering(text, keyCode)
    }

    companion object {
        private const val MESSAGE_TEXT_CHANGED = 100
        private const val FILTER_DELAY_MS = 750L
    }
}
