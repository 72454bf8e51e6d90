/*
 * Reads a Long offset from the database once, adds it to the device clock to estimate server time,
 * and measures how long ago loginTime was. That elapsed time picks one of two delete-account
 * dialogs shown over the settings fragment's activity. Both dialogs pass the fragment and a
 * different number to SettingsDialogClickListener for the positive button. A cancelled read shows
 * a no-internet toast instead.
 */
package app.settings.ui

import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import app.box.listeners.DialogOptionListener
import app.box.listeners.ProfileDialogListener
import com.callefen.android.R
import com.callefen.android.settings.SettingsFragment
import com.google.firebase.database.DataSnapshot
import com.google.firebase.database.DatabaseError
import com.google.firebase.database.ValueEventListener
import timber.log.Timber

/**
 * The Class AccountAgeCheckListener.
 *
 * The class used as the event listener for getting the server time and loading the account age.
 */
class AccountAgeCheckListener(
    val loginTime: Long,
    val fragment: SettingsFragment
) : ValueEventListener {
    override fun onDataChange(snapshot: DataSnapshot) {
        // A missing or null offset becomes 0, so the device clock is used as is.
        val offset = snapshot.getValue(Long::class.java) ?: 0L
        val estimatedServerTime = System.currentTimeMillis() + offset
        Timber.d("Current time after adding offset: $estimatedServerTime")
        val timeSinceLogin = estimatedServerTime - loginTime
        Timber.d("Time Since login: $timeSinceLogin")
        // 3,000,000 ms is 50 minutes. For example, with device time 10,000,000, offset 500 and
        // loginTime 6,000,000, the elapsed time is 4,000,500, so the continue dialog is shown.
        if (timeSinceLogin > 3000000L) {
            val dialog = AlertDialog.Builder(fragment.requireActivity())
                .setTitle(
                    fragment.resources.getString(R.string.title_delete_account)
                )
                .setMessage(
                    fragment.resources.getString(R.string.settings_delete_account_msg)
                )
                .setPositiveButton(
                    fragment.resources.getString(R.string.label_continue),
                    SettingsDialogClickListener(
                        fragment,
                        3
                    )
                )
                .setNegativeButton(
                    fragment.resources.getString(R.string.cancel_label),
                    DialogOptionListener.DEFAULT
                )
            dialog.show()
        } else {
            // This covers an elapsed time of 50 minutes or less, including a negative one when
            // loginTime is ahead of the estimate.
            val dialog = AlertDialog.Builder(fragment.requireActivity())
                .setTitle(
                    fragment.resources.getString(R.string.title_delete_account)
                )
                .setMessage(
                    fragment.resources.getString(R.string.settings_delete_confirmation_1)
                )
                .setPositiveButton(
                    fragment.resources.getString(R.string.label_yes),
                    SettingsDialogClickListener(
                        fragment,
                        4
                    )
                )
                .setNegativeButton(
                    fragment.resources.getString(R.string.cancel_label),
                    ProfileDialogListener.DEFAULT
                )
            dialog.show()
        }
    }

    override fun onCancelled(error: DatabaseError) {
        // requireActivity throws IllegalStateException if the fragment is no longer attached when
        // the read fails.
        Toast.makeText(fragment.requireActivity(), R.string.no_internet, Toast.LENGTH_SHORT).show()
    }
}
