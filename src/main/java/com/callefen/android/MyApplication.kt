/*
 * Runs once per process start, before any activity or service: it brings up Firebase with crash
 * reporting switched on, configures the Giphy SDK with the app id from resources, and on Android
 * 8.0 and later registers six notification channels. The channel ids read here from string
 * resources are the same ones MyFirebaseMessagingService passes to showNotification, so a channel
 * has to exist under each id before a push of that kind arrives. onTerminate clears the stored
 * open box id that showNotification checks before posting a new song request.
 */
package com.callefen.android

import android.app.Application
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.os.Build
import com.giphy.sdk.ui.Giphy
import com.google.firebase.FirebaseApp
import com.google.firebase.crashlytics.FirebaseCrashlytics

class MyApplication : Application() {
    override fun onCreate() {
        super.onCreate()

        // Sets up the default app where no init provider has done it (otherwise returns it).
        FirebaseApp.initializeApp(this)
        // Turning collection on in code overrides any manifest setting, and the choice persists
        // for later launches.
        FirebaseCrashlytics.getInstance().setCrashlyticsCollectionEnabled(true)

        // Giphy has to be configured before any of its UI is used, which is why this runs here at
        // process start.
        val gipyId = this.resources.getString(R.string.giphy_app_id)
        Giphy.configure(applicationContext, gipyId)

        // NotificationChannel exists only from API 26; on older versions notifications post
        // without a channel, and the channel id given to NotificationCompat.Builder is ignored.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            //NOTIFICATION CHANNEL SETTINGS
            //Create notification channel
            val newFollowerNotificationChannel = getString(R.string.notification_channel_id_new_followers)
            val newFollowRequestChannelId = getString(R.string.notification_channel_id_new_follow_requests)
            val acceptFollowRequestChannelId = getString(R.string.notification_channel_id_accepted_follow_requests)
            val markedRequestChannel = getString(R.string.notification_channel_id_marked_request)
            val newRequestChannel = getString(R.string.notification_channel_id_new_song_request)
            val boxChannel = getString(R.string.notification_channel_id_new_box)

            // Create the NotificationChannel
            val followAudioAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build()

            // All six channels share default importance, the default notification sound with these
            // attributes, and vibration; only the id, label and description differ. Once a channel
            // exists, the system keeps its importance, sound and vibration as they are, so
            // changing these values later does not alter a channel already created on a device.
            val importance = NotificationManager.IMPORTANCE_DEFAULT

            val newFollowerChannel = NotificationChannel(newFollowerNotificationChannel, getString(R.string.notification_settings_new_followers_label), importance)
            newFollowerChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            newFollowerChannel.enableVibration(true)
            newFollowerChannel.description = getString(R.string.notification_settings_new_followers_desc)

            val newFollowRequestChannel = NotificationChannel(newFollowRequestChannelId, getString(R.string.notification_settings_new_follow_request_label), importance)
            newFollowRequestChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            newFollowRequestChannel.enableVibration(true)
            newFollowRequestChannel.description = getString(R.string.notification_settings_new_follow_request_desc)

            val acceptFollowRequestChannel = NotificationChannel(acceptFollowRequestChannelId, getString(R.string.notification_settings_accept_request_label), importance)
            acceptFollowRequestChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            acceptFollowRequestChannel.enableVibration(true)
            acceptFollowRequestChannel.description = getString(R.string.notification_settings_accept_request_desc)

            val markedRequestNotificationChannel = NotificationChannel(markedRequestChannel, getString(R.string.notification_settings_mark_request_label), importance)
            markedRequestNotificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            markedRequestNotificationChannel.enableVibration(true)
            markedRequestNotificationChannel.description = getString(R.string.notification_settings_mark_request_desc)

            val newRequestNotificationChannel = NotificationChannel(newRequestChannel, getString(R.string.notification_settings_new_song_request_label), importance)
            newRequestNotificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            newRequestNotificationChannel.enableVibration(true)
            newRequestNotificationChannel.description = getString(R.string.notification_settings_new_song_request_desc)

            val newBoxNotificationChannel = NotificationChannel(boxChannel, getString(R.string.notification_settings_new_box_label), importance)
            newBoxNotificationChannel.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION), followAudioAttributes)
            newBoxNotificationChannel.enableVibration(true)
            newBoxNotificationChannel.description = getString(R.string.notification_settings_new_box_desc)

            // Register the channel with the system
            val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            // Registering an id that already exists does not make a duplicate; only its name and
            // description are updated, so repeating this on every launch leaves existing channels
            // in place.
            notificationManager.createNotificationChannel(newFollowerChannel)
            notificationManager.createNotificationChannel(newFollowRequestChannel)
            notificationManager.createNotificationChannel(acceptFollowRequestChannel)
            notificationManager.createNotificationChannel(markedRequestNotificationChannel)
            notificationManager.createNotificationChannel(newRequestNotificationChannel)
            notificationManager.createNotificationChannel(newBoxNotificationChannel)
        }
    }

    override fun onTerminate() {
        super.onTerminate()
        // Removes open_box_id so that no box id outlives the process; showNotification drops new
        // song request notifications while this key holds a value.
        val prefs = getSharedPreferences(
            "rb_shared_preference",
            Context.MODE_PRIVATE
        )
        // Putting null removes the key, and commit writes synchronously, so the removal is on disk
        // before the method returns.
        prefs.edit().putString("open_box_id", null).commit()
    }
}
