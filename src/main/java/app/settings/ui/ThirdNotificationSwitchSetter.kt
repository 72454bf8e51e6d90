/*
 * When called with false, sets the third switch to the opposite of enabled. binding!! throws if
 * the view binding is gone.
 */
package app.settings.ui

import com.google.android.material.switchmaterial.SwitchMaterial
import com.callefen.android.settings.NotificationSettingsFragment

class ThirdNotificationSwitchSetter(
    val fragment: NotificationSettingsFragment,
    val enabled: Boolean
) : (Boolean) -> Unit {
    override fun invoke(t: Boolean) {
        if (!t) (fragment.binding!!.thirdSwitch as SwitchMaterial).isChecked = !enabled
    }
}
