package app.settings.ui

import android.widget.Toast
import androidx.appcompat.app.b_2
import app.box.listeners.DialogOptionListener
import app.box.listeners.ProfileDialogListener
import com.callefen.android.R
import com.callefen.android.settings.SettingsFragment

/**
 * The Class AccountAgeCheckListener.
 *
 * The class used as the event listener for getting the server time and loading the account age.
 */
class AccountAgeCheckListener(
    val loginTime: Long,
    val fragment: SettingsFragment
) : gd.v_2 {
    override fun b(snapshot: gd.b_2) {
        // A missing offset counts as 0, so the local clock is used as is.
        val offset = snapshot.g(Long::class.java) ?: 0L
        // Estimated server time is the local clock plus the offset, e.g. 1,000,000 + 500 =
        // 1,000,500 ms.
        val estimatedServerTime = System.currentTimeMillis() + offset
        jh.a_2.a.a("Current time after adding offset: $estimatedServerTime")
        val timeSinceLogin = estimatedServerTime - loginTime
        jh.a_2.a.a("Time Since login: $timeSinceLogin")
        // 3,000,000 ms is 50 minutes. Logins older than that get the continue dialog with action
        // 3. Newer ones get the yes dialog with action 4.
        if (timeSinceLogin > 3000000L) {
            val dialog = b_2.a_2(fragment.requireActivity())
                .setTitle(
                    fragment.resources.getString(R.string.title_delete_account)
                )
                .c(
                    fragment.resources.getString(R.string.settings_delete_account_msg)
                )
                .g(
                    fragment.resources.getString(R.string.label_continue),
                    SettingsDialogClickListener(
                        fragment,
                        3
                    )
                )
                .d(
                    fragment.resources.getString(R.string.cancel_label),
                    DialogOptionListener.DEFAULT_DIALOG
                )
            dialog.i()
        } else {
            val dialog = b_2.a_2(fragment.requireActivity())
                .setTitle(
                    fragment.resources.getString(R.string.title_delete_account)
                )
                .c(
                    fragment.resources.getString(R.string.settings_delete_confirmation_1)
                )
                .g(
                    fragment.resources.getString(R.string.label_yes),
                    SettingsDialogClickListener(
                        fragment,
                        4
                    )
                )
                .d(
                    fragment.resources.getString(R.string.cancel_label),
                    ProfileDialogListener.DEFAULT
                )
            dialog.i()
        }
    }

    /**
     * A failed read only shows the no-internet toast, and no dialog opens.
     */
    override fun a(error: gd.c_2) {
        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }
}
