/*
 * Base for store screens: it connects in-app purchase results from BillingController to the
 * visible screen and its store adapter. onCreate builds an InterfacePurchase that forwards status
 * changes and errors to handlePurchaseStatusChanged and handlePurchaseError, and registers it with
 * BillingController. Subclasses set interfaceAdapterStore to their adapter so that purchase
 * results update or refresh the list; while it is null, the adapter steps are skipped. A record
 * with status 9 sends a feedback event, awards coins by product type and price, and updates that
 * product in the adapter.
 */
package com.dratetia.smartflashcards.view.activity.store

import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.AdapterDecksOfABundle
import com.dratetia.smartflashcards.adapter.store.InterfaceAdapterStore
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.utils.UIUtils

open class ActivityStoreBase : AppCompatActivity() {
    /**
     * Set and cleared by subclasses. Read by both purchase handlers.
     */
    var interfaceAdapterStore: InterfaceAdapterStore? = null
    var interfacePurchase: InterfacePurchase? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // initInterfacePurchase already registers the new listener with BillingController, so the
        // next line registers the same object a second time.
        initInterfacePurchase()

        BillingController.setInterfacePurchaseIns(this.interfacePurchase)
    }

    /**
     * The coin event depends on type and price: a free deck uses EVENT_DECK_PURCHASE_FREE and a
     * paid deck uses EVENT_DECK_PURCHASE_PRICED, and bundles work the same way. For any other
     * type, event and coins keep their initial values (coins stays 0), and the toast and save
     * below still run.
     */
    fun handlePointsAward(record: IABRecord) {
        // event for which coins are awarded
        var event = ""
        var coins = 0

        // interpret the purchased item and add points accordingly
        if (record.type.equals("deck", ignoreCase = false)) {
            event = CoinOffline.EVENT_DECK_PURCHASE_FREE

            if (!record.isFree) {
                event = CoinOffline.EVENT_DECK_PURCHASE_PRICED
            }

            coins = FCCoinController.getCoinsForEvent(event, FCDatabase.getAInstance(this))


            SFCAnalyticsManager.pushExpertDeckPurchaseGamification(this, record, coins)

        } else if (record.type.equals("bundle", ignoreCase = false)) {
            event = CoinOffline.EVENT_BUNDLE_PURCHASE_FREE

            if (!record.isFree) {
                event = CoinOffline.EVENT_BUNDLE_PURCHASE_PRICED
            }

            coins = FCCoinController.getCoinsForEvent(event, FCDatabase.getAInstance(this))


            SFCAnalyticsManager.pushBundlePurchaseGamification(this, record, coins)
        }


        // The coin amount is part of the toast text. For example, 10 coins give "+10 coins  ".
        UIUtils.showCustomToastCoins(this, "+$coins coins  ", "Successfully added to Expert Decks", 3000)

        // save coins
        FCCoinController.saveCoins(this, FCDatabase.getAInstance(this),
                event, true, FCUserController.currentUserId.toString())
    }

    /**
     * Only starts the billing flow. The outcome comes back later through interfacePurchase.
     */
    fun purchase(product: ItemProduct) {
        BillingController.startPurchase(this, product)
    }

    fun initInterfacePurchase() {
        interfacePurchase = object : InterfacePurchase {
            override fun onPurchaseStatusChanged(record: IABRecord) {
                handlePurchaseStatusChanged(record)
            }

            override fun onPurchaseError(error: FCError) {
                handlePurchaseError(error)
            }
        }

        BillingController.setInterfacePurchaseIns(interfacePurchase)
    }


    fun handlePurchaseStatusChanged(record: IABRecord) {
        // Status 9 is the only status that awards coins and updates a single product; any other
        // status just refreshes the whole list.
        if (record.status == 9) {

            if (record.type == "deck") {
                SFCAppTentiveManager.sendEvent(this@ActivityStoreBase, SFCApptentive.EVENT_NAME_ADD_EXPERT_DECK)
            } else if (record.type == "bundle") {
                SFCAppTentiveManager.sendEvent(this@ActivityStoreBase, SFCApptentive.EVENT_NAME_ADD_BUNDLE)
            }
            handlePointsAward(record)

            if (interfaceAdapterStore != null) {
                interfaceAdapterStore!!.updateProduct(record)
            }
        } else {
            if (interfaceAdapterStore != null) {
                interfaceAdapterStore!!.refreshList()
            }
        }

        // This runs after either branch, so a decks-of-bundle adapter disables purchasing whatever
        // the status.
        if (interfaceAdapterStore != null && interfaceAdapterStore is AdapterDecksOfABundle) {
            (interfaceAdapterStore as AdapterDecksOfABundle).disablePurchase()
        }
    }

    /**
     * Error ids are sorted into deck-purchase, bundle-loading and bundle-purchase groups. Ids
     * outside these groups show no toast. The list is refreshed at the end in every case.
     */
    fun handlePurchaseError(error: FCError) {
        if (error.id == FCError.ERROR_ID_PRE_VALIDATE_DECK_PURCHASE
                || error.id == FCError.ERROR_ID_DECK_PURCHASE_VERIFY
                || error.id == FCError.ERROR_ID_PURCHASE_INIT) {
            UIUtils.showCustomToast(this, getString(R.string.dialog_message_deck_purchase_failed),
                    0)

        } else if (error.id == FCError.ERROR_ID_GET_DECKS_OF_BUNDLE) {
            var message: String = ""

            if (error.code() == FCError.ERROR_CODE_SERVER) {
                message = getString(R.string.server_error_message)
            } else if (error.code() == FCError.ERROR_CODE_NETWORK) {
                message = getString(R.string.dialog_network_error_message)
            }

            UIUtils.showCustomToast(this,
                    message, 0)
            // Only failing to load a bundle's decks closes the screen; purchase failures keep it
            // open.
            finish()
        } else if (error.id == FCError.ERROR_ID_PRE_VALIDATE_BUNDLE_PURCHASE
                || error.id == FCError.ERROR_ID_BUNDLE_PURCHASE_VERIFY) {

            UIUtils.showCustomToast(this, getString(R.string.dialog_message_bundle_purchase_failed),
                    0)
        }


        if (interfaceAdapterStore != null) {
            interfaceAdapterStore!!.refreshList()
        }
    }
}
