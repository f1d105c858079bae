package com.dratetia.smartflashcards

import android.app.Activity
import android.widget.Button
import android.widget.EditText
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.authlib.activity.ActivityLogin
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.util.ui.ApplicationLifecycleHelper
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.google.gson.JsonElement
import com.google.gson.JsonParser
import io.realm.Realm
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Each test starts the app as a new process would find it: the stand-in server running and
 * empty, nobody signed in, an empty database.
 */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    val context get() = RuntimeEnvironment.getApplication()

    @Before
    fun newProcess() {
        Host.dalvik()
        StandInServer.start()
        StandInServer.reset()
        Host.reset()
        // Robolectric keeps one class loader for all tests: what a process would lose goes here
        FCUserController.authToken = null
        FCUserController.currentUserId = null
        FCUserController.currentUserName = null
        FCDatabase.getAInstance(context)
        SyncManager.clearAll(context)
        Realm.getDefaultInstance().executeTransaction { it.deleteAll() }
        PLAService.clearDB()
    }

    /**
     * Singletons that the app's next process starts without (its Application is made before
     * newProcess runs).
     */
    @After
    fun processEnds() {
        ApplicationLifecycleHelper::class.java.getDeclaredField("instance").run {
            isAccessible = true
            set(null, null)
        }
        // Remote config's stored configs, read from the files of the application they were made for
        ConfigCacheClient.clearInstancesForTest()
        ConfigStorageClient.clearInstancesForTest()
    }

    /**
     * Launches the app and signs in on its login screen as a user the server knows.
     */
    fun launchSignedIn(userName: String = "ann", password: String = "secret1A"): Activity {
        StandInServer.addUser(userName, password)
        val login = Host.launch(Host.launcherIntent()) as ActivityLogin
        return signIn(login, userName, password)
    }

    fun signIn(login: Activity, userName: String, password: String): Activity {
        login.findViewById<EditText>(R.id.editTextUserName).setText(userName)
        login.findViewById<EditText>(R.id.editTextPassword).setText(password)
        login.findViewById<Button>(R.id.buttonSignIn).performClick()
        return Host.run()
    }

    /** A request to the stand-in server as the user, as another of the user's devices sends it. */
    fun server(method: String, path: String, body: String? = null, user: String = "ann"): JsonElement {
        val connection = URL(StandInServer.start() + path).openConnection() as HttpURLConnection
        connection.requestMethod = method
        connection.setRequestProperty("X-Authorization", StandInServer.tokenFor(user))
        if (body != null) {
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json")
            connection.outputStream.use { it.write(body.toByteArray()) }
        }
        return connection.inputStream.use { JsonParser().parse(it.reader()) }
    }
}
