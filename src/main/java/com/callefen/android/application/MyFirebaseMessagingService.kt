/*
 * Receives Firebase Cloud Messaging pushes and turns each one that carries a notification block
 * into a system notification that opens MainActivity. onMessageReceived matches the data field
 * "type" against six string resources; each branch builds an Intent with the type and a boxId or
 * userId extra, wraps it in a PendingIntent, and hands it with a channel id to showNotification.
 * nextNotificationId and showNotification read the same SharedPreferences counter: the branch
 * reads it for the request code, then showNotification posts under that value and stores it plus
 * one, so the two reads have to stay in that order. onNewToken forwards refreshed push tokens for
 * the signed-in user.
 */
package com.callefen.android.application

import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import app.backend.AppUtils
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.callefen.android.MainActivity
import com.callefen.android.R
import logging.AppLogger

class MyFirebaseMessagingService : FirebaseMessagingService() {

    /**
     * Messages with a notification block reach this method only while the app is in the
     * foreground; in the background the system shows them itself. Here a message with data alone,
     * or whose type matches none of the six strings, is only logged.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        AppLogger.sink.log("RequestBox From: ${remoteMessage.from}")

        remoteMessage.getData().isNotEmpty()
        AppLogger.sink.log("RequestBox Message data payload: ${remoteMessage.getData()}")

        // type is null when the data map has no such key; null equals none of the strings, so
        // nothing is shown.
        val type = remoteMessage.getData().get("type")
        if (remoteMessage.getNotification() != null) {
            AppLogger.sink.log("RequestBox Message Notification Body: ${remoteMessage.getNotification()?.body}")

            if (type == getString(R.string.notification_marked_request)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                // SINGLE_TOP with CLEAR_TOP reuses a running MainActivity, removing any activities
                // above it, and hands it the new extras through onNewIntent instead of starting
                // another instance.
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )
                resultIntent.putExtra("type", getString(R.string.notification_marked_request))
                resultIntent.putExtra("boxId",  remoteMessage.getData()?.get("boxId"))


                // Each branch's request code is the id its notification gets, so each notification
                // keeps its own PendingIntent and extras; new song requests share the fixed slot 0.
                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    nextNotificationId(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )

                // This id has to match one registered in MyApplication; on Android 8.0 and later a
                // notification posted to an unknown channel is not shown.
                val CHANNEL_ID = getString(R.string.notification_channel_id_marked_request)
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            } else if (type == getString(R.string.notification_box_opened)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )

                resultIntent.putExtra("type", getString(R.string.notification_box_opened))
                resultIntent.putExtra("boxId",  remoteMessage.getData()?.get("boxId"))

                val CHANNEL_ID = getString(R.string.notification_channel_id_new_box)

                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    nextNotificationId(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            } else if (type == getString(R.string.notification_follow_user)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )

                resultIntent.putExtra("type", getString(R.string.notification_follow_user))
                // The follow-related branches put userId rather than boxId under their type.
                resultIntent.putExtra("userId",  remoteMessage.getData()?.get("userId"))

                val CHANNEL_ID = getString(R.string.notification_channel_id_new_followers)

                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    nextNotificationId(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            } else if (type == getString(R.string.notification_follow_accept)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )

                resultIntent.putExtra("type", getString(R.string.notification_follow_accept))
                resultIntent.putExtra("userId",  remoteMessage.getData()?.get("userId"))

                val CHANNEL_ID = getString(R.string.notification_channel_id_accepted_follow_requests)

                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    nextNotificationId(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            } else if (type == getString(R.string.notification_follow_request)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )

                resultIntent.putExtra("type", getString(R.string.notification_follow_request))
                resultIntent.putExtra("userId",  remoteMessage.getData()?.get("userId"))

                val CHANNEL_ID = getString(R.string.notification_channel_id_new_follow_requests)

                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    nextNotificationId(),
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            } else if (type == getString(R.string.notification_new_request)) {
                val resultIntent = Intent(this, MainActivity::class.java)
                resultIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP or Intent.FLAG_ACTIVITY_CLEAR_TOP )

                resultIntent.putExtra("type", getString(R.string.notification_new_request))
                resultIntent.putExtra("boxId",  remoteMessage.getData()?.get("boxId"))

                val CHANNEL_ID = getString(R.string.notification_channel_id_new_song_request)

                // With FLAG_UPDATE_CURRENT on the shared code 0, the extras of the earlier
                // PendingIntent are replaced, so after two new song requests the notification
                // opens with the later boxId.
                val resultPendingIntent: PendingIntent = PendingIntent.getActivity(
                    this,
                    0,
                    resultIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
                )
                showNotification(remoteMessage.getNotification()?.title!!, remoteMessage.getNotification()?.body!!, resultPendingIntent, CHANNEL_ID)
            }

        }
    }

    /**
     * Called when FCM issues a new token. With no signed-in user the token is only logged;
     * otherwise it goes with the user's uid to AppUtils.replacePushId.
     */
    override fun onNewToken(token: String) {
        AppLogger.sink.log("Push Token from service: $token")
        val currentUser = FirebaseAuth.getInstance().currentUser
        if (currentUser != null) {
            AppUtils.replacePushId(this, currentUser.uid, token)
        }
    }


    /** The id that showNotification gives the next notification that is not a new song request. */
    private fun nextNotificationId() = getSharedPreferences(getString(R.string.default_notification_channel_id),
        Context.MODE_PRIVATE).getInt(getString(R.string.notification_id_default), 1)

    /**
     * Posts one notification on CHANNEL_ID. New song requests use a fixed tag and id 0, so each
     * replaces the one before, and they are skipped while open_box_id holds a value. Every other
     * channel takes its id from the stored counter (default 1) and advances it: a stored 5 gives
     * notification 5 and stores 6, and the branch that passed nextNotificationId() as its request
     * code got 5 as well.
     */
    fun showNotification(title: String, body: String, resultPendingIntent: PendingIntent, CHANNEL_ID: String) {

        val sharedPref = getSharedPreferences(
            getString(R.string.default_notification_channel_id),
            Context.MODE_PRIVATE
        )
        var notificationId = nextNotificationId()
        // On Android 8.0 and later the channel's sound is used and this one is ignored; it applies
        // only on older versions.
        var defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        var builder = androidx.core.app.NotificationCompat.Builder(this, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_rb_notification)
            .setColor(applicationContext.getColor(R.color.colorPrimary))
            .setContentTitle(title)
            .setContentText(body)
            .setVisibility(androidx.core.app.NotificationCompat.VISIBILITY_PRIVATE)
            .setStyle(
                androidx.core.app.NotificationCompat.BigTextStyle()
                    .bigText(body)
            )
            .setAutoCancel(true)
            .setSound(defaultSoundUri)
            .setContentIntent(resultPendingIntent)
            .setGroup("rb_group")


        // Gets an instance of the NotificationManager service
        var mNotifyMgr: NotificationManager =
            getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager


        if (CHANNEL_ID == getString(R.string.notification_channel_id_new_song_request)) {
            val prefs = getSharedPreferences(
                "rb_shared_preference",
                Context.MODE_PRIVATE
            )
            // Any non-null stored open_box_id makes the method return without posting and without
            // touching the counter; MyApplication.onTerminate removes the key.
            prefs.getString("open_box_id", null)?.let {
                return
            }
            // The tag keeps this slot apart from the counter ids, and posting again with the same
            // tag and id 0 updates the notification in place.
            mNotifyMgr.notify("com.callefen.android.newrequest", 0, builder.build())
        } else {
            mNotifyMgr.notify(notificationId, builder.build())
            // commit writes synchronously, so the next message's nextNotificationId already sees
            // the new value. The counter has no upper bound; past Int.MAX_VALUE the addition wraps
            // to a negative id.
            with(sharedPref.edit()) {
                putInt(getString(R.string.notification_id_default), notificationId + 1)
                commit()
            }
        }
    }

}
