package app.box.listeners

import android.os.CountDownTimer
import android.view.View
import com.callefen.android.box.BoxFragment

/**
 * The request cool-down of the box screen. While it runs the guest request button takes no taps
 * and box_interval_label shows the seconds left; at the end isNotified turns true, and its
 * observer gives the button back.
 */
class BoxCountdownTimer(
    private val fragment: BoxFragment,
    millisLeft: Long
) : CountDownTimer(millisLeft, 1000L) {

    override fun onTick(millisUntilFinished: Long) {
        val binding = fragment.binding ?: return
        binding.addButton.isClickable = false
        binding.ratingText.visibility = View.VISIBLE
        binding.ratingText.text = ((millisUntilFinished + 999L) / 1000L).toString()
    }

    override fun onFinish() {
        fragment.viewModel.isNotified.value = true
    }
}
