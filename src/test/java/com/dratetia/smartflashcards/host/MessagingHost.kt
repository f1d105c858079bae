package com.dratetia.smartflashcards.host

import android.app.ActivityManager
import android.content.Intent
import android.os.Bundle
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/**
 * The host's part of Firebase Cloud Messaging, done on a device by Google Play services: it
 * creates the app's messaging service (the one the manifest registers for MESSAGING_EVENT) and
 * hands it a new token or a message that came in. ActivityManager reports the app's task, with
 * the activity on screen on top.
 */
object MessagingHost {
    fun newToken(token: String) = service().onNewToken(token)

    fun deliver(data: Map<String, String>) {
        val task = ActivityManager.RunningTaskInfo().apply { topActivity = Host.top().componentName }
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ActivityManager::class.java)).setTasks(listOf(task))
        service().onMessageReceived(RemoteMessage(Bundle().apply { data.forEach { (key, value) -> putString(key, value) } }))
    }

    private fun service(): FirebaseMessagingService {
        val application = RuntimeEnvironment.getApplication()
        val event = Intent("com.google.firebase.MESSAGING_EVENT").setPackage(application.packageName)
        val name = application.packageManager.queryIntentServices(event, 0).single().serviceInfo.name
        @Suppress("UNCHECKED_CAST")
        return Robolectric.buildService(Class.forName(name) as Class<FirebaseMessagingService>, event).create().get()
    }
}
