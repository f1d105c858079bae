/*
 * Startup screen that gets an auth token and then decides which screen the user sees next.
 * onCreate asks PIAuthLib for the token, with this activity as the callback, and registers it on
 * the event bus. onSuccess stores the user in FCUserController, starts store and coin syncing, and
 * checks for an app update. If no forced update dialog appears, redirectHomeOrClipper builds
 * intentWelcome. Shared plain text launches it at once; otherwise decks are synced and
 * onDeckSyncFinished launches it when the bus reports that the sync is done.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.update.UpdateData
import com.dratetia.sfcapi.net.service.FCUpdateService
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.view.dialog.DialogForceUpdate
import com.squareup.otto.Subscribe

class MainActivity : AppCompatActivity(), PIAuthLib.PITokenCallback {

    /**
     * Set by redirectHomeOrClipper and launched there or in onDeckSyncFinished. Until it is set,
     * the safe calls on it do nothing.
     */
    var intentWelcome: Intent? = null

    /**
     * Called back by PIAuthLib.getAuthToken. The token and user details are stored before any sync
     * call runs, and checkForUpdates then drives navigation.
     */
    override fun onSuccess(token: String) {
        FCUserController.authToken = token
        FCUserController.currentUserId = PIAuthLib.getUserId(this)
        FCUserController.currentUserName = PIAuthLib.getUserName(this)
        checkForUpdates()
        FCStoreController.getCategories(this, FCDatabase.getAInstance(this))
        FCCoinController.syncCoinsEvents(this, FCDatabase.getAInstance(this))
        FCCoinController.syncAndGetCoins(this, FCDatabase.getAInstance(this), FCUserController.currentUserId.toString())
        // The !! throws if getUserId returned null.
        SFCAnalyticsManager.pushLoginEvent(this, FCUserController.currentUserId!!, "success")
    }

    override fun onFailed(message: String) {
        // User cancelled the login, so close this screen
        if (message == Constants.ERROR_USER_CANCELLED) finish()

        // This runs on every failure, cancellation included, because finish() does not return from
        // the method.
        SFCAnalyticsManager.pushLoginEvent(this, "Not Set", "failed")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        // Called only to create the database instance early; the result is discarded.
        FCDatabase.getAInstance(this)

        try {
            // The token arrives through onSuccess or onFailed. Setting the user id here makes it
            // available before that callback fires. Exceptions from either call go to
            // BLCommon.handleException.
            PIAuthLib.getAuthToken(this, this)
            FCUserController.currentUserId = PIAuthLib.getUserId(this)
        } catch (ex: Exception) {
            BLCommon.handleException(ex)
        }

        // Register to Event Bus
        BusManager.register(this)
    }

    override fun onDestroy() {
        // Unregister to Event Bus
        BusManager.unregister(this)

        super.onDestroy()
    }


    /**
     * A versionCode above 10000500 shows DialogForceUpdate and stops navigation. Anything else
     * continues to redirectHomeOrClipper, including a network failure, a missing versionCode or a
     * conversion error.
     */
    fun checkForUpdates() {
        FCUpdateService.checkForUpdates("prep", "android", object : FCCallback<UpdateData> {
            override fun onSuccess(serverTime: Long, response: FCResponse<UpdateData>) {
                try {
                    // Throwing here sends a missing versionCode into the catch below, where it is
                    // handled like a failed check.
                    val appVersionCode = response.data().versionCode?.toInt() ?: throw NullPointerException()
                    if (appVersionCode > 10000500) {
                        DialogForceUpdate.show(this@MainActivity)// App needs update
                    } else {
                        redirectHomeOrClipper()
                    }
                } catch (ex: Exception) {
                    redirectHomeOrClipper()
                }
            }

            override fun onFailure(error: FCError) {
                redirectHomeOrClipper()
            }
        })
    }

    /**
     * Example: an ACTION_SEND of type text/plain with EXTRA_TEXT "hello" opens ActivityWelcome
     * with the clipper flag and "hello". With no text, it opens without those extras. Any launch
     * other than ACTION_SEND goes to getInitialDecks. The intent is created before the branch so
     * that setupIntent can add to it.
     */
    fun redirectHomeOrClipper() {
        val action = intent.action
        val type = intent.type

        intentWelcome = Intent(this, ActivityWelcome::class.java)
        if (Intent.ACTION_SEND == action && type != null) {
            if ("text/plain" == type) {
                Log.e("Clipper", "Clipper loaded")
                val sharedText = intent.getStringExtra(Intent.EXTRA_TEXT)
                sharedText?.let {
                    intentWelcome?.putExtra(ActivityWelcome.KEY_IS_LOADING_FROM_CLIPPER, true)
                    intentWelcome?.putExtra(ActivityWelcome.KEY_CLIPPED_TEXT, sharedText)
                }
                startActivity(intentWelcome!!)
                finish()
            }
        } else getInitialDecks()
    }

    /**
     * Onboarding decks are assigned once per user id. The assignment is recorded only after
     * syncInitialDeck succeeds, so a failure retries on the next launch. Both paths end in
     * syncDecks, whose completion comes back as SyncFinishEventSyncAllDecks.
     */
    private fun getInitialDecks() {
        setupIntent()
        if (BLCommon.hasOBDecksAssigned(this, FCUserController.currentUserId.toString())) {
            SyncManager.syncDecks(this, true)
        } else {
            SyncManager.syncInitialDeck(this, object : FCCallback<Boolean> {
                override fun onSuccess(severTime: Long, response: FCResponse<Boolean>) {
                    BLCommon.setAssignedOBDecks(this@MainActivity, FCUserController.currentUserId.toString())
                    SyncManager.syncDecks(this@MainActivity, true)
                }

                override fun onFailure(error: FCError) {
                    SyncManager.syncDecks(this@MainActivity, true)
                }
            })
        }
    }


    var pushNotiDeckID: String? = null
    /**
     * Copies the deck id extra from the launching intent onto intentWelcome. The value may be null
     * when the extra is absent.
     */
    fun setupIntent() {
        pushNotiDeckID = intent.getStringExtra(KEY_PUSH_NOTIFICATION_DECK_ID)
        intentWelcome?.putExtra(KEY_PUSH_NOTIFICATION_DECK_ID, pushNotiDeckID)
    }

    /**
     * Otto delivers this only while the activity is registered, from onCreate until onDestroy.
     */
    @Subscribe
    fun onDeckSyncFinished(event: SyncFinishEventSyncAllDecks) {
        intentWelcome?.let { ContextCompat.startActivity(this, (it), null) }
        finish()
    }

    companion object {
        /**
         * The same key is read from the launching intent and written to intentWelcome.
         */
        var KEY_PUSH_NOTIFICATION_DECK_ID = "id"
            private set
    }
}
