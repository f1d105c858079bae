package com.dratetia.smartflashcards

import android.content.Intent
import com.dratetia.smartflashcards.host.Host
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import standin.StandInServer

/**
 * The start command (see README): the host's part only. It starts the stand-in server on
 * loopback, which points the app at itself through the setting; Robolectric creates the
 * application from the manifest; then MainActivity is launched by the launcher intent (with
 * -Dshare="some text", as the share sheet would hand it in), the app runs, and what the user then
 * sees is printed.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    @Test
    fun start() {
        StandInServer.start()
        val intent = Host.launcherIntent()
        System.getProperty("share")?.let {
            intent.setAction(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, it)
        }
        val top = Host.launch(intent)
        println("Screen: " + top.javaClass.simpleName)
        Host.texts(top).forEach { println("  " + it) }
    }
}
