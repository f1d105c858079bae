package com.dratetia.smartflashcards.host

import com.dratetia.smartflashcards.util.ui.ApplicationLifecycleHelper
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin

/**
 * Robolectric keeps one class loader for all tests, so the app's static state outlives a test; a
 * new process starts without it. This runs before each test's application is created, so that
 * its onCreate sets up what it sets up for this application, as in a new process.
 */
class NewProcess : TestEnvironmentLifecyclePlugin {
    override fun onSetupApplicationState() {
        // The activity lifecycle helper, which init() makes and registers with the application once
        ApplicationLifecycleHelper::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        // Remote config's stored configs, read from the files of the application they were made for
        ConfigCacheClient.clearInstancesForTest()
        ConfigStorageClient.clearInstancesForTest()
    }
}
