package app.box.listeners

import com.callefen.android.box.BoxSettingsFragment

/**
 * On failure puts the played-notification toggle back to the given checked value. On success nothing changes.
 */
class PlayedNotificationRevert(
    private val fragment: BoxSettingsFragment,
    private val checked: Boolean
) : (Boolean) -> Unit {

    override fun invoke(success: Boolean) {
        if (!success) {
            fragment.viewBinding!!.playedNotificationToggle.isChecked = checked
        }
    }
}
