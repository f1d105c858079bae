/*
 * Reads and writes the coin summary, offline coin, coin event and keep-practice records kept in
 * FCDatabase's shared Realm instance. Every write runs inside executeTransaction, and the
 * insertOrUpdate calls replace a stored row with the same primary key instead of adding a second
 * one. Lookups return managed objects or null, and those objects stay tied to that Realm instance
 * and its thread.
 */
package com.dratetia.sfcapi.db

import com.dratetia.sfcapi.db.models.coin.CoinEvent
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.coin.CoinSummary
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory
import io.realm.RealmResults

object FCDatabaseCoins {

    fun updateCoinSummary(database: FCDatabase, userId: String, todayCoins: Int, totalCoins: Int) {

        val coinSummary = CoinSummary()
        coinSummary.userId = userId
        coinSummary.todayCoins = todayCoins
        coinSummary.totalCoins = totalCoins

        database.realmInstance.executeTransaction {
            database.realmInstance.insertOrUpdate(mutableListOf(coinSummary))
        }
    }

    /**
     * Only the first match is returned, and an empty result gives null.
     */
    fun getCoinsSummary(database: FCDatabase, userId: String): CoinSummary? {
        val result = database.realmInstance.where(CoinSummary::class.java)
                .equalTo("userId", userId).findAll()

        if (result.size > 0) {
            return result[0]
        }
        return null
    }

    fun getCoinsOffline(database: FCDatabase, userId: String): RealmResults<CoinOffline> {
        return database.realmInstance.where(CoinOffline::class.java)
                .equalTo("userId", userId).findAll()
    }


    /**
     * copyToRealm adds the object as a new row, unlike the insertOrUpdate writes in this object.
     */
    fun addCoinsOffline(database: FCDatabase, coinsOffline: CoinOffline) {
        database.realmInstance.executeTransaction {
            database.realmInstance.copyToRealm(coinsOffline)
        }
    }

    fun clearCoinsOffline(database: FCDatabase, userId: String) {

        database.realmInstance.executeTransaction {
            // Only rows for this userId are removed, so other users' offline coins stay.
            database.realmInstance.where(CoinOffline::class.java).equalTo("userId", userId).findAll().deleteAllFromRealm()
        }
    }

    //Coin Events
    fun addUpdateCoinEvents(database: FCDatabase, listCoinEvents: List<CoinEvent>) {
        database.realmInstance.executeTransaction {
            database.realmInstance.insertOrUpdate(listCoinEvents)
        }
    }

    fun getCoinsEvent(database: FCDatabase, eventKey: String): CoinEvent? {
        // eventKey is matched against the eventType field, and findFirst yields null when no event
        // matches.
        return database.realmInstance.where(CoinEvent::class.java).equalTo("eventType", eventKey).findFirst()
    }

    //Keep Practice
    fun getKeepPracticeHistory(database: FCDatabase, deckId: String): KeepPracticeHistory? {

        // Uses the same first-match-or-null lookup as getCoinsSummary, keyed by deckId.
        val result = database.realmInstance.where(KeepPracticeHistory::class.java)
                .equalTo("deckId", deckId).findAll()

        if (result.size > 0) {
            return result[0]
        }
        return null
    }

    fun addUpdateKeepPracticeHistory(database: FCDatabase, listHistory: List<KeepPracticeHistory>) {
        database.realmInstance.executeTransaction {
            database.realmInstance.insertOrUpdate(listHistory)
        }
    }
}
