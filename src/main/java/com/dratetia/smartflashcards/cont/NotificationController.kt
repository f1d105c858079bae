/*
 * Saves and loads the app's default notification settings in a private SharedPreferences file,
 * with one key each for the enabled flag, the frequency and the time.
 */
package com.dratetia.smartflashcards.cont

import android.content.Context
import android.content.SharedPreferences
import com.dratetia.sfcapi.db.models.deck.NotificationSettings

object NotificationController {
    val PREF_NAME = "notification_pref"
    val PREF_KEY_IS_ENABLED = "_isNotificationEnabled"
    val PREF_KEY_FREQUENCY = "_NotificationFrequency"
    val PREF_KEY_TIME = "_NotificationTime"

    fun setDefaultNotification(context: Context, notification: NotificationSettings) {
        val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val editor = prefs.edit()
        // areNotificationsEnabled must not be null, because !! throws before anything is written;
        // commit writes synchronously, so the values are stored by the time this returns.
        editor.putBoolean(PREF_KEY_IS_ENABLED, notification.areNotificationsEnabled!!)
        editor.putString(PREF_KEY_FREQUENCY, notification.notificationFrequency)
        editor.putString(PREF_KEY_TIME, notification.notificationTime)
        editor.commit()
    }

    fun getDefaultNotification(context: Context): NotificationSettings {
        val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)
        val notificationSettings = NotificationSettings()
        // Until something has been saved, this yields notifications disabled, frequency "0" and
        // time "08:30 AM".
        notificationSettings.areNotificationsEnabled = prefs.getBoolean(PREF_KEY_IS_ENABLED, false)
        notificationSettings.notificationFrequency = prefs.getString(PREF_KEY_FREQUENCY, "0")
        notificationSettings.notificationTime = prefs.getString(PREF_KEY_TIME, "08:30 AM")
        return notificationSettings
    }
}
