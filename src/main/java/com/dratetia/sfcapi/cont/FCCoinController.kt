/*
 * Keeps a user's coin balance, saving each award as a local pending row first and sending rows to
 * the server in batches. saveCoins stores a row stamped with the current time and can start
 * syncOfflineCoins at once. syncOfflineCoins sends a fixed snapshot of pending rows; on success it
 * writes the server totals into the stored summary and deletes only the rows it sent.
 * getCoinsSummary adds any rows still pending on top of the stored summary. A per-deck
 * keep-practice history stores the last time of two practice events and limits those awards to
 * once per day window.
 */
package com.dratetia.sfcapi.cont

import android.app.Activity
import android.content.Context
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseCoins
import com.dratetia.sfcapi.db.models.coin.CoinEvent
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.coin.CoinSummary
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory
import com.dratetia.sfcapi.models.coins.FCCoinsResponse
import com.dratetia.sfcapi.models.coins.FCCoinsSyncItem
import com.dratetia.sfcapi.models.coins.FCCoinsSyncRequest
import com.dratetia.sfcapi.net.service.FCCoinsService
import com.dratetia.sfcapi.util.bl.BLCommon
import java.util.Date

object FCCoinController {

    //Sync and Get coins
    fun syncAndGetCoins(activity: Activity, database: FCDatabase, userId: String) {
        // Both calls write the coin summary when they succeed, so the server totals are fetched
        // only when no pending rows exist; otherwise the sync response supplies them.
        if (FCDatabaseCoins.getCoinsOffline(database, userId).isEmpty())
            updateCoinsSummary(activity, database, userId)
        // With no pending rows, the snapshot is empty and no request is sent, so only
        // updateCoinsSummary writes the summary in that case.
        syncOfflineCoins(activity, database, userId)
    }

    /**
     * Caches the server's event definitions; getCoinsForEvent reads their points before using the
     * built-in table. A failed request leaves the cached events as they were.
     */
    fun syncCoinsEvents(activity: Activity, database: FCDatabase) {
        FCCoinsService.requestGetCoinEvents(activity, object : FCCallback<List<CoinEvent>> {
            override fun onSuccess(severTime: Long, response: FCResponse<List<CoinEvent>>) {
                val list = response.data()
                FCDatabaseCoins.addUpdateCoinEvents(database, list)
            }

            override fun onFailure(error: FCError) {

            }
        })
    }

    //Combine the stored summary with coins not yet synced
    fun getCoinsSummary(context: Context, database: FCDatabase, userId: String): CoinSummary {
        // A new object is returned and the stored summary is never modified, so pending coins
        // added here are not written back.
        val summary = CoinSummary()
        val coinsSummary = FCDatabaseCoins.getCoinsSummary(database, userId)
        // A missing stored summary counts as zero. Example: stored total 100 and today 5, with
        // pending rows of 10 from this morning and 3 from yesterday, gives total 113 and today 15.
        var todayCoins = coinsSummary?.todayCoins ?: 0
        var totalCoins = coinsSummary?.totalCoins ?: 0
        for (coinOffline in FCDatabaseCoins.getCoinsOffline(database, userId)) {
            totalCoins += coinOffline.numberOfCoins
            //Only coins earned within the current day count as today's coins
            if ((coinOffline.eventDateTime.after(BLCommon.getCurrentDateWith12(true)) ||
                            (coinOffline.eventDateTime.equals(BLCommon.getCurrentDateWith12(true)))) &&
                    coinOffline.eventDateTime.before(BLCommon.getCurrentDateWith12(false))) {
                // The window includes the getCurrentDateWith12(true) bound and excludes the
                // getCurrentDateWith12(false) bound. The helper is called again for each check.
                todayCoins += coinOffline.numberOfCoins
            }
        }
        summary.totalCoins = totalCoins
        summary.todayCoins = todayCoins
        return summary
    }

    //Save/Update local coins database with server coins database
    fun updateCoinsSummary(activity: Activity, database: FCDatabase, userId: String) {
        // Replaces the stored totals with the server's. Rows not yet sent cannot be in these
        // totals, so getCoinsSummary still adds them on top.
        FCCoinsService.requestGetCoins(activity, object : FCCallback<FCCoinsResponse> {
            override fun onSuccess(severTime: Long, response: FCResponse<FCCoinsResponse>) {
                val coinsResponse = response.data()
                val todayCoins = coinsResponse.todayCoins
                val totalCoins = coinsResponse.totalCoins
                FCDatabaseCoins.updateCoinSummary(database, userId, todayCoins, totalCoins)
            }

            // On failure the stored summary keeps its old values.
            override fun onFailure(error: FCError) {

            }
        })
    }

    //Save coins offline only and sync them with server if required
    fun saveCoins(activity: Activity, database: FCDatabase,
                  eventKey: String, noOfCoins: Int, needToSync: Boolean, userId: String) {
        // Uses the given count and skips any event lookup.
        saveCoinsImpl(activity, database, eventKey, noOfCoins, needToSync, userId)
    }

    fun saveCoins(activity: Activity, database: FCDatabase,
                  eventKey: String, needToSync: Boolean, userId: String) {
        // An event key found in neither the cache nor the table gives 0, and a zero-coin row is
        // still stored and later sent.
        val coins = getCoinsForEvent(eventKey, database)
        saveCoinsImpl(activity, database, eventKey, coins, needToSync, userId)
    }

    private fun saveCoinsImpl(activity: Activity, database: FCDatabase,
                  event: String, coins: Int, needsToSyncOnline: Boolean, userId: String) {
        val coinOffline = CoinOffline()
        coinOffline.numberOfCoins = coins
        coinOffline.eventName = event
        // This timestamp decides whether getCoinsSummary counts the row as today's, and it becomes
        // the utcTime sent during sync.
        coinOffline.eventDateTime = Date()
        coinOffline.userId = userId
        // The row is stored before any request, so it counts in getCoinsSummary even if the sync
        // fails or is never run.
        FCDatabaseCoins.addCoinsOffline(database, coinOffline)

        //Check if new coins offline has to store in server immediately or not
        if (needsToSyncOnline)
            syncOfflineCoins(activity, database, userId)
    }

    //Get coins for given eventKey
    fun getCoinsForEvent(eventKey: String, database: FCDatabase): Int =
        FCDatabaseCoins.getCoinsEvent(database, eventKey)?.points ?: getCoinsForEventLocal(eventKey)

    /**
     * Used only when no cached event exists for the key. Any key not listed here gives 0.
     */
    private fun getCoinsForEventLocal(event: String) =
            when (event) {
                CoinOffline.CREATOR.EVENT_DECK_CREATION ->         CoinOffline.CREATOR.EVENT_DECK_CREATION_COINS
                CoinOffline.CREATOR.EVENT_DECK_CREATION_INCLUDING_DATE  -> CoinOffline.CREATOR.EVENT_DECK_CREATION_INCLUDING_DATE_COINS
                CoinOffline.CREATOR.EVENT_DECK_ADDING_DATE -> CoinOffline.CREATOR.EVENT_DECK_ADDING_DATE_COINS
                CoinOffline.CREATOR.EVENT_DECK_PURCHASE_FREE -> CoinOffline.CREATOR.EVENT_DECK_PURCHASE_FREE_COINS
                CoinOffline.CREATOR.EVENT_DECK_PURCHASE_PRICED -> CoinOffline.CREATOR.EVENT_DECK_PURCHASE_PRICED_COINS
                CoinOffline.CREATOR.EVENT_BUNDLE_PURCHASE_FREE ->  CoinOffline.CREATOR.EVENT_BUNDLE_PURCHASE_FREE_COINS
                CoinOffline.CREATOR.EVENT_BUNDLE_PURCHASE_PRICED ->   CoinOffline.CREATOR.EVENT_BUNDLE_PURCHASE_PRICED_COINS
                CoinOffline.CREATOR.EVENT_SUMMARY_PRACTICE -> CoinOffline.CREATOR.EVENT_SUMMARY_PRACTICE_COINS
                CoinOffline.CREATOR.EVENT_SUMMARY_PRACTICE_KEEP -> CoinOffline.CREATOR.EVENT_SUMMARY_PRACTICE_KEEP_COINS
                CoinOffline.CREATOR.EVENT_PRACTICE_CONFIDENCE_CORRECTLY ->  CoinOffline.CREATOR.EVENT_PRACTICE_CONFIDENCE_CORRECTLY_COINS
                CoinOffline.CREATOR.EVENT_PRACTICE_MCQ_CORRECTLY -> CoinOffline.CREATOR.EVENT_PRACTICE_MCQ_CORRECTLY_COINS
                CoinOffline.CREATOR.EVENT_PRACTICE_FILL_IN_CORRECTLY -> CoinOffline.CREATOR.EVENT_PRACTICE_FILL_IN_CORRECTLY_COINS
                CoinOffline.CREATOR.EVENT_APPLY_SKIN ->   CoinOffline.CREATOR.EVENT_APPLY_SKIN_COINS
                else -> 0
            }

    //Sync offline coins with server
    fun syncOfflineCoins(activity: Activity, database: FCDatabase, userId: String) {
        // A fixed list: the live results would also take in rows saved while the request runs.
        val coinsOfflineList = FCDatabaseCoins.getCoinsOffline(database, userId).toList()
        // When nothing is pending, no request is made and the stored summary is not touched.
        if (coinsOfflineList.size > 0) {
            val coinItems: MutableList<FCCoinsSyncItem> = ArrayList()
            for (coinOffline in coinsOfflineList) {
                val coinItem = FCCoinsSyncItem()
                coinItem.eventCoins = coinOffline.numberOfCoins
                coinItem.eventType = coinOffline.eventName
                // The user id sent comes from FCUserController.currentUserId as text, while the
                // rows were selected using the userId argument.
                coinItem.userId = FCUserController.currentUserId.toString()
                // Sends the time the coins were earned, not the time of the sync.
                coinItem.utcTime = BLCommon.getFormattedUTCTime(coinOffline.eventDateTime)
                coinItems.add(coinItem)
            }

            val payload = FCCoinsSyncRequest()
            payload.events = coinItems

            // The callback runs later; other rows may have been saved, or these rows deleted,
            // before it arrives.
            FCCoinsService.requestSyncCoins(activity, payload, object : FCCallback<FCCoinsResponse> {
                override fun onSuccess(severTime: Long, response: FCResponse<FCCoinsResponse>) {
                    val coinsResponse = response.data()
                    val todayCoins = coinsResponse.todayCoins
                    val totalCoins = coinsResponse.totalCoins
                    // The new totals already include the sent rows, so those rows must be removed
                    // below, or getCoinsSummary would count them twice.
                    FCDatabaseCoins.updateCoinSummary(database, userId, todayCoins, totalCoins)
                    // Sent rows are cleared only after the server accepts them. On failure they stay
                    // and go out again with the next sync. Rows saved meanwhile are kept.
                    database.realmInstance.executeTransaction {
                        // isValid skips rows that were already deleted, for example by an
                        // overlapping sync that finished first. Realm's deleteFromRealm fails on
                        // an object that is no longer valid.
                        for (sent in coinsOfflineList) if (sent.isValid) sent.deleteFromRealm()
                    }
                }

                // Both the rows and the summary stay, so the next call sends the same rows again.
                override fun onFailure(error: FCError) {

                }
            })
        }
    }

    //Save keep practice history
    fun saveKeepPracticeHistory(database: FCDatabase,
                                decId: String, event: Int) {
        var keepPracticeHistory = FCDatabaseCoins.getKeepPracticeHistory(database, decId)

        if (keepPracticeHistory == null) {
            keepPracticeHistory = KeepPracticeHistory()
            keepPracticeHistory.deckId = decId
        } else {
            // Changes go to a copy rather than the object that was read; the write happens in
            // addUpdateKeepPracticeHistory.
            keepPracticeHistory = keepPracticeHistory.copy()
        }

        // Only the date for the given event is replaced, and the other date is kept. An unknown
        // event code still saves the record, unchanged or new with only its deck id.
        if (event == KeepPracticeHistory.EVENT_KEEP_PRACTICE_MATCHING_GAME) {
            keepPracticeHistory.matchingGame = Date()
        } else if (event == KeepPracticeHistory.EVENT_KEEP_PRACTICE_FLASHCARD) {
            keepPracticeHistory.practice = Date()
        }
        // The record is passed as a one-element list.
        FCDatabaseCoins.addUpdateKeepPracticeHistory(database, mutableListOf(keepPracticeHistory))
    }

    //Check if coins can be granted or not
    fun isEligibleForKeepPracticeCoins(database: FCDatabase,
                                       decId: String, event: Int): Boolean {
        // This method only reads; callers must call saveKeepPracticeHistory after granting coins,
        // or this check keeps returning true.
        var keepPracticeHistory = FCDatabaseCoins.getKeepPracticeHistory(database, decId)
        if (keepPracticeHistory != null) {
            var date: Date? = null
            if (event == KeepPracticeHistory.EVENT_KEEP_PRACTICE_FLASHCARD) {
                date = keepPracticeHistory.practice
            } else if (event == KeepPracticeHistory.EVENT_KEEP_PRACTICE_MATCHING_GAME) {
                date = keepPracticeHistory.matchingGame
            }
            // A date that was never set, or an event code that matches neither branch, leaves date
            // null and the result true.
            if (date != null) {
                // Uses the same day window as getCoinsSummary. A flashcard practice stored within
                // today's window returns false; one from before the window returns true.
                if ((date.after(BLCommon.getCurrentDateWith12(true)) ||
                                (date.equals(BLCommon.getCurrentDateWith12(true)))) &&
                        date.before(BLCommon.getCurrentDateWith12(false))) {
                    return false
                }
            }
        }
        return true
    }
}
