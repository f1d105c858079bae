/*
 * Handles Firebase Cloud Messaging events for the app. A refreshed token is sent to the backend
 * together with the current user's auth token and user id. A message with a data payload becomes a
 * local notification, but only while the app is in the foreground. The notification takes its
 * title, body and deck id from the data map, not from the notification payload, and tapping it
 * opens MainActivity with that deck id. On Android O and later, a high-importance channel is
 * created on first use and reused after that.
 */
package com.dratetia.smartflashcards.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.media.RingtoneManager
import android.os.Build
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.content.ContextCompat

import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCMPNSController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.view.activity.MainActivity

class SFCFirebaseMessagingService : FirebaseMessagingService() {

    companion object {

        /**
         * The class's simple name, used as the log tag for the token and message logs.
         */
        private val TAG = SFCFirebaseMessagingService::class.java.simpleName
    }

    /**
     * Called when a new FCM token is generated; forwards it to the server.
     */
    override fun onNewToken(refreshedToken: String) {
        super.onNewToken(refreshedToken)

        Log.d(TAG, "RefreshedToken:" + refreshedToken)

        sendRegistrationToServer(refreshedToken)
    }

    /**
     * Called when message is received.
     *
     * @param remoteMessage Object representing the message received from Firebase Cloud Messaging.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        Log.d(TAG, "From:" + remoteMessage.from)

        // Check if message contains a notification payload.
        if (remoteMessage.notification != null) {
            // The body is null when a notification payload has no body.
            Log.d(TAG, "Notification Body: " + remoteMessage.notification!!.body)
        }

        // Check if message contains a data payload.
        if (remoteMessage.data.isNotEmpty()) {
            Log.d(TAG, "Data Payload: " + remoteMessage.data.toString())
            // Only a non-empty data map leads to a notification. A message that has only a
            // notification payload is logged here and nothing more.
            handleNotification(remoteMessage)
        }
    }

    /**
     * Shows a notification for the message only while the app is in the foreground.
     */
    private fun handleNotification(remoteMessage: RemoteMessage) {
        if (!BLCommon.isAppIsInBackground(applicationContext)) {
            Log.e("Notification", "App is in foreground")
            createNotification(remoteMessage)
        } else {
            Log.e("Notification", "App is in background")
        }
    }

    /**
     * Builds and posts the notification from the message's data map. The "title", "body" and "id"
     * keys may each be absent, and a missing one gives a null value.
     */
    fun createNotification(remoteMessage: RemoteMessage) {
        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        var notifyBuilder: NotificationCompat.Builder? = null

        val defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)

        val intent = Intent(this, MainActivity::class.java)
        intent.putExtra(MainActivity.KEY_PUSH_NOTIFICATION_DECK_ID, remoteMessage.data["id"])
        // If MainActivity is already in the task, the activities above it are cleared and the
        // existing instance receives this intent.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        // Request code 0 plus FLAG_UPDATE_CURRENT means every notification reuses one
        // PendingIntent and overwrites its deck id extra with the latest one. FLAG_ONE_SHOT lets
        // it fire only once.
        val pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_UPDATE_CURRENT)

        var autoCancelNotification = true
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel_id = "pearson_prep"
            val channel_name = "Pearson Prep Channel"
            val channel_description = "Pearson Prep First Channel"


            val importance = NotificationManager.IMPORTANCE_HIGH
            // The channel is created only when it does not already exist. Editing the importance
            // or vibration settings below has no effect on a channel that is already registered on
            // the device.
            if (notificationManager.getNotificationChannel(channel_id) == null) {


                val notificationChannel = NotificationChannel(channel_id, channel_name, importance)
                notificationChannel.description = channel_description
                notificationChannel.enableVibration(true)
                // The values alternate between off and on durations in milliseconds, starting with
                // a 100 ms delay before the first vibration.
                notificationChannel.vibrationPattern = longArrayOf(100, 200, 300, 400, 500, 400, 300, 200, 400)
                notificationManager.createNotificationChannel(notificationChannel)
            }
            notifyBuilder = NotificationCompat.Builder(this, channel_id).setAutoCancel(autoCancelNotification)
                    .setContentTitle(remoteMessage.data["title"])
                    .setContentText(remoteMessage.data["body"])
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setColorized(true)
                    .setColor(ContextCompat.getColor(this, R.color.colorAccent))
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
        } else {
            // Before Android O, the builder takes no channel id and is not colorized.
            notifyBuilder = NotificationCompat.Builder(this).setAutoCancel(autoCancelNotification)
                    .setContentTitle(remoteMessage.data["title"])
                    .setContentText(remoteMessage.data["body"])
                    .setSmallIcon(R.mipmap.ic_launcher)
                    .setContentIntent(pendingIntent)
                    .setSound(defaultSoundUri)
        }
        // The fixed id 1002 makes each new notification replace the previous one instead of
        // stacking.
        notificationManager.notify(1002, notifyBuilder.build())
    }

    /**
     * Registers the FCM token with the backend for the current user.
     *
     * @param token The new token.
     */
    private fun sendRegistrationToServer(token: String) {
        Log.e(TAG, "sendRegistrationToServer: " + token)

        // Success and failure are only logged. This code does not retry and does not record a
        // registered flag.
        FCMPNSController.callRegisterMPNSToken(FCUserController.getAuthToken().toString(), FCUserController.getCurrentUserId().toString(), token, object : FCCallbackRegisterMpnsToken {
            override fun onSuccess() {
                Log.e(TAG, "sendRegistrationToServer-Success")
            }

            override fun onFailure(error: FCError) {
                Log.e(TAG, "sendRegistrationToServer-Fail")
            }
        })
    }
}
