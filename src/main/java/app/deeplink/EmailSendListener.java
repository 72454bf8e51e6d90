/*
 * Completion callback for two tasks, chosen by constructor: an email send reported through
 * AuthViewModel.loginState, or a notification-setting change reported through SettingsViewModel.
 */
package app.deeplink;

import app.settings.ui.SettingsViewModel;

import com.callefen.android.auth.AuthViewModel;

import logging.AppLogger;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class EmailSendListener implements OnCompleteListener {
    public final int variant;
    /**
     * Holds the AuthViewModel when variant is 0 and the SettingsViewModel when it is 1; onComplete
     * casts it to match.
     */
    public final Object owner;
    /**
     * For variant 0 it marks a resend; for variant 1 it is the new notifications value.
     */
    public final boolean flag;

    public EmailSendListener(boolean z, AuthViewModel authViewModel) {
        this.variant = 0;
        this.flag = z;
        this.owner = authViewModel;
    }

    public EmailSendListener(SettingsViewModel settingsViewModel, boolean z) {
        this.variant = 1;
        this.owner = settingsViewModel;
        this.flag = z;
    }

    @Override
    public final void onComplete(Task task) {
        switch (this.variant) {
            case 0:
                boolean z = this.flag;
                AuthViewModel authViewModel = (AuthViewModel) this.owner;
                if (task.isSuccessful()) {
                    // A successful send publishes RESEND_SUCCESS when the flag was set and SUCCESS
                    // otherwise; any failure publishes FAILED whatever the flag.
                    if (z) {
                        authViewModel.loginState.setValue(AuthViewModel.EmailSendState.RESEND_SUCCESS);
                    } else {
                        authViewModel.loginState.setValue(AuthViewModel.EmailSendState.SUCCESS);
                    }
                    AppLogger.sink.info("Email has been sent.");
                    return;
                }
                AppLogger.sink.error(task.getException(), "Email not sent.");
                authViewModel.loginState.setValue(AuthViewModel.EmailSendState.FAILED);
                return;
            default:
                SettingsViewModel settingsViewModel = (SettingsViewModel) this.owner;
                boolean z2 = this.flag;
                // On success the flag is passed to notificationsEnabled. A failed task changes
                // nothing and logs the error.
                if (task.isSuccessful()) {
                    settingsViewModel.notificationsEnabled.setValue(z2);
                    return;
                }
                AppLogger.sink.error(task.getException(), "Notification setting not changed.");
                return;
        }
    }
}
