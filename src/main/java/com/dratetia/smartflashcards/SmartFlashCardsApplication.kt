/*
 * Process-wide setup for the app, plus a small cache of the user's selected deck and card.
 * onCreate starts crash reporting and configures the auth, flash-card and PLA services for
 * production. It then turns on the Stetho inspector with Realm browsing, initialises billing and
 * Apptentive, and registers this class for foreground/background callbacks. The companion keeps
 * the selected deck and card in memory and also writes their ids to shared preferences. After the
 * process is recreated, the getters reload them from FCDatabase by those ids. Each time the app
 * returns to the foreground, a delayed check of remote config can show a server-maintenance dialog
 * over the activity then in front.
 */
package com.dratetia.smartflashcards

import android.app.Activity
import android.app.Application
import android.content.Context
import android.os.Handler
import android.util.Log

import com.apptentive.android.sdk.Apptentive
import com.apptentive.android.sdk.ApptentiveConfiguration
import com.crashlytics.android.Crashlytics
import com.facebook.stetho.Stetho
import com.dratetia.alespacedrepetition.net.PLAEnvironment
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.authlib.conf.PIAuthEnvironment
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.FlashCardsEnvironment
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.util.bl.SharedPreferenceHelper
import com.dratetia.smartflashcards.util.ui.ApplicationLifecycleHelper
import com.uphyca.stetho_realm.RealmInspectorModulesProvider

import io.fabric.sdk.android.Fabric

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.smartflashcards.util.bl.FireBaseRemoteConfigUtil
import com.dratetia.smartflashcards.view.dialog.DialogServerMaintenanceAlert

class SmartFlashCardsApplication : Application() , ApplicationLifecycleHelper.Listener {

    companion object {
        /**
         * Used as the log tag in the lifecycle callbacks.
         */
        val TAG = SmartFlashCardsApplication::class.java.name
        /**
         * The five environment tags are handed to FlashCards in initEnvironments; only the
         * production tag is public.
         */
        const val ENVIRONMENT_TAG_PROD = "prd"
        private const val ENVIRONMENT_TAG_STG = "stg"
        private const val ENVIRONMENT_TAG_QA = "qa"
        private const val ENVIRONMENT_TAG_NFT = "nft"
        private const val ENVIRONMENT_TAG_DEV = "dev"
        /**
         * Shared-preference keys under which the selected ids survive process death.
         */
        private const val SP_TAG_SELECTED_DECK_ID = "selected_deck_id"
        private const val SP_TAG_SELECTED_CARD_ID = "selected_card_id"

        /**
         * @property selectedDeck - Maintaining currently selected deck track in order to minimize db query.
         * @property selectedCard - Maintaining currently selected card track in order to minimize db query.
         */
        private var selectedDeck: Deck? = null
        /**
         * These caches live in the companion, so every activity sees the same selection until the
         * process dies.
         */
        private var selectedCard: Card? = null

        /**
         * AuthLib Client Id
         */
        private const val PI_CLIENT_ID_STAGING = "YOUR_PI_CLIENT_ID_STAGING"
        /**
         * initEnvironments picks one of these two by the auth environment.
         */
        private const val PI_CLIENT_ID_PROD = "YOUR_PI_CLIENT_ID_PROD"

        /**
        * Set currently selected deck
        * @param context: Activity context EX: current class.this OR getActivity()
        * @param deck: Selected deck
        */
        fun setCurrentlySelectedDeck(context: Context, deck: Deck?) {
            selectedDeck = deck
            // A null deck is stored as the text "null", and the getter later passes that text to
            // getDeck as the id.
            SharedPreferenceHelper.setSharedPreferenceString(context, SP_TAG_SELECTED_DECK_ID, deck?.id.toString())
        }

        /**
         * Set currently selected card
         * @param context: Activity context EX: current class.this OR getActivity()
         * @param card: Selected card
         */
        fun setCurrentlySelectedCard(context: Context, card: Card) {
            selectedCard = card
            SharedPreferenceHelper.setSharedPreferenceString(context, SP_TAG_SELECTED_CARD_ID, card.id.toString())
        }

        /**
         * Get currently selected deck
         * @param context: Activity context EX: current class.this OR getActivity()
         */
        fun getCurrentlySelectedDeck(context: Context) : Deck? {
            // The cache is empty in a fresh process or after a null deck was set; then the stored
            // id is looked up and the result is cached.
            if (selectedDeck == null) {
                val selectedDeckId = SharedPreferenceHelper.getSharedPreferenceString(context, SP_TAG_SELECTED_DECK_ID, "")
                selectedDeck = FCDatabase.getAInstance(context).getDeck(selectedDeckId!!)
            }
            return selectedDeck
        }

        /**
         * Get currently selected card
         * @param context: Activity context EX: current class.this OR getActivity()
         */
        fun getCurrentlySelectedCard(context: Context) : Card? {
            // The same lazy reload as for the deck, using the card id that
            // setCurrentlySelectedCard persisted.
            if (selectedCard == null) {
                val selectedCardId = SharedPreferenceHelper.getSharedPreferenceString(context, SP_TAG_SELECTED_CARD_ID, "")
                selectedCard = FCDatabase.getAInstance(context).getCard(selectedCardId!!)
            }
            return selectedCard
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Crash reporting starts first so that it is already running during the rest of the setup.
        Fabric.with(this, Crashlytics())
        // All three services are pinned to production here; the other branches in initEnvironments
        // run only when other values are passed.
        initEnvironments(FlashCardsEnvironment.PRODUCTION, PIAuthEnvironment.PRODUCTION, PLAEnvironment.PRODUCTION)

        /** -----  Stetho methods calling ------**/
        val initializerBuilder = Stetho.newInitializerBuilder(this)
        // This provider supplies inspector modules that let the Stetho web inspector browse Realm
        // databases.
        val preparedRealm = RealmInspectorModulesProvider.builder(this).build()
        initializerBuilder.enableDumpapp(Stetho.defaultDumperPluginsProvider(this)).enableWebKitInspector(preparedRealm)
        Stetho.initialize(initializerBuilder.build())
        BillingController.init(this)

        val apptentiveConfig = ApptentiveConfiguration("YOUR_APPTENTIVE_KEY", "YOUR_APPTENTIVE_SIGNATURE")
        Apptentive.register(this, apptentiveConfig)
        // init must run before get(); if get() still returns null, the safe call skips registering
        // this listener.
        ApplicationLifecycleHelper.init(this)
        ApplicationLifecycleHelper.get()?.addApplicationLifecycleHelperListener(this)
    }

    /**
     * This method will configure and initialise PIAUTH, FS and PLA_SDK
     */
    private fun initEnvironments(fsAggregationEnvironment: FlashCardsEnvironment, piEnvironment: PIAuthEnvironment, plaEnvironment: PLAEnvironment) {

        // Auth environments other than staging and production get an empty client id.
        val clientId: String = when (piEnvironment) {
            PIAuthEnvironment.STAGING -> PI_CLIENT_ID_STAGING
            PIAuthEnvironment.PRODUCTION -> PI_CLIENT_ID_PROD
            else -> ""
        }

        // Every branch sets the same four tags. Firebase config uses the dev tag for every
        // non-production environment, while QE and NFT keep dev analytics but have their own MPNS
        // and Firestore tags.
        when (fsAggregationEnvironment) {
            FlashCardsEnvironment.DEV -> {
                FlashCards.setAnalyticsEnvironment(ENVIRONMENT_TAG_DEV)
                FlashCards.setMpnsEnvironment(ENVIRONMENT_TAG_DEV)
                FlashCards.firebaseConfigEnvironment = ENVIRONMENT_TAG_DEV
                FlashCards.fireStoreConfigEnvironment = ENVIRONMENT_TAG_DEV
            }
            FlashCardsEnvironment.QE -> {
                FlashCards.setAnalyticsEnvironment(ENVIRONMENT_TAG_DEV)
                FlashCards.setMpnsEnvironment(ENVIRONMENT_TAG_QA)
                FlashCards.firebaseConfigEnvironment = ENVIRONMENT_TAG_DEV
                FlashCards.fireStoreConfigEnvironment = ENVIRONMENT_TAG_QA
            }
            FlashCardsEnvironment.NFT -> {
                FlashCards.setAnalyticsEnvironment(ENVIRONMENT_TAG_DEV)
                FlashCards.setMpnsEnvironment(ENVIRONMENT_TAG_NFT)
                FlashCards.firebaseConfigEnvironment = ENVIRONMENT_TAG_DEV
                FlashCards.fireStoreConfigEnvironment = ENVIRONMENT_TAG_NFT
            }
            FlashCardsEnvironment.STAGING -> {
                FlashCards.setAnalyticsEnvironment(ENVIRONMENT_TAG_STG)
                FlashCards.setMpnsEnvironment(ENVIRONMENT_TAG_STG)
                FlashCards.firebaseConfigEnvironment = ENVIRONMENT_TAG_DEV
                FlashCards.fireStoreConfigEnvironment = ENVIRONMENT_TAG_STG
            }
            FlashCardsEnvironment.PRODUCTION -> {
                FlashCards.setAnalyticsEnvironment(ENVIRONMENT_TAG_PROD)
                FlashCards.setMpnsEnvironment(ENVIRONMENT_TAG_PROD)
                FlashCards.firebaseConfigEnvironment = ENVIRONMENT_TAG_PROD
                FlashCards.fireStoreConfigEnvironment = ENVIRONMENT_TAG_PROD
            }
            else -> { }
        }

        // Auth is initialised with the client id chosen above; FlashCards.environment is assigned
        // only after its tags are set.
        PIAuthLib.init(clientId, piEnvironment)
        FlashCards.environment = fsAggregationEnvironment

        PLAService.init(plaEnvironment)
    }

    override fun onApplicationBecameForeground(activity: Activity?) {
        Log.d(TAG, "[SmartFlashCardsApplication:onApplicationBecameForeground] Foreground Activity: ${activity?.componentName?.className}")
        // A no-argument Handler posts to the looper of the calling thread.
        val handler = Handler()
        // After the 1000 ms delay the current activity is read again, so the dialog attaches to
        // whatever activity is in front then, not to the one passed in.
        handler.postDelayed({
            // Nothing is shown if no message is returned or its isMessageEnable flag is false; a
            // null title or body shows as empty text.
            FireBaseRemoteConfigUtil.fetchServerDownTimeMessage()?.let {
                if(it.isMessageEnable) {
                    val title = it.title ?: ""
                    val body = it.body ?: ""
                    ApplicationLifecycleHelper.get()?.currentActivity?.let { activity ->
                        DialogServerMaintenanceAlert.show((activity as AppCompatActivity).supportFragmentManager, title, body)
                    }
                }
            }
        }, 1000)
    }

    /**
     * Going to the background only logs.
     */
    override fun onApplicationBecameBackground(activity: Activity?) {
        Log.d(TAG, "[SmartFlashCardsApplication:onApplicationBecameBackground] Background Activity: ${activity?.componentName?.className}")
    }
}
