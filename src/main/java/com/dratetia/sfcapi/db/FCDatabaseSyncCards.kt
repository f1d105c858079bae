/*
 * Keeps a per-deck queue of pending card activities as SyncActivityCard rows in the default Realm,
 * and each method opens and closes its own instance. addSyncActivityCard merges a new activity
 * with one already queued for the same deck and card. getSyncActivityCards hands out detached
 * copies. The delete and update methods drop queued entries or move them from a temporary deck id
 * to a new one.
 */
package com.dratetia.sfcapi.db

import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.sfcapi.util.bl.BLCommon
import io.realm.Realm

object FCDatabaseSyncCards {


    //SYNC ACTIVITY CARD METHODS

    fun addSyncActivityCard(deckId: String, cardId: String, activityType: String){
        val realm = Realm.getDefaultInstance()

        val syncActivityCards = realm.where(SyncActivityCard::class.java)
                .equalTo("deckId", deckId)
                .equalTo("cardId", cardId)
                .findAll()

        // Only the first match is examined. With an existing entry, only a delete changes
        // anything: an update becomes a delete, an add is removed outright so that add followed by
        // delete leaves no entry, and any other combination keeps the stored entry as it is.
        if (syncActivityCards.size > 0){
            if (activityType == SyncActivityCard.ACTIVITY_TYPE_DELETE_CARD) {
                if (syncActivityCards[0]?.activityType == SyncActivityCard.ACTIVITY_TYPE_UPDATE_CARD) {
                    realm.executeTransaction {
                        syncActivityCards[0]?.activityType = SyncActivityCard.ACTIVITY_TYPE_DELETE_CARD
                    }
                }
                else if (syncActivityCards[0]?.activityType == SyncActivityCard.ACTIVITY_TYPE_ADD_CARD) {
                    realm.executeTransaction {
                        syncActivityCards[0]?.deleteFromRealm()
                    }
                }
            }
        }
        else{
            val cardActivity = SyncActivityCard()

            // The id joins the current user id and the clock, so user u1 at 1234 ms gives
            // ACC-u1-1234.
            val activityId = "ACC-" + FCUserController.getCurrentUserId() + "-" + System.currentTimeMillis().toString()

            cardActivity.activityId = activityId
            cardActivity.activityType = activityType
            cardActivity.deckId = deckId
            cardActivity.cardId = cardId
            cardActivity.activityTime = BLCommon.currentServerTimeCalculated
            realm.executeTransaction {
                it.copyToRealm(cardActivity)
            }

        }
        realm.close()
    }

    fun getSyncActivityCards(deckId: String): MutableList<SyncActivityCard> {
        val realm = Realm.getDefaultInstance()
        val syncActivityCard = realm.where(SyncActivityCard::class.java)
            .equalTo("deckId", deckId).findAll()

        // copyFromRealm detaches the rows, so the returned list stays readable after the instance
        // is closed on the next line.
        val syncActivityCardList = realm.copyFromRealm(syncActivityCard).toMutableList()
        realm.close()
        return syncActivityCardList
    }

    fun deleteSyncActivityCard(deckId: String, cardId: String){
        val realm = Realm.getDefaultInstance()

        val syncActivityCards = realm.where(SyncActivityCard::class.java)
                .equalTo("deckId", deckId)
                .equalTo("cardId", cardId)
                .findAll()

        if (syncActivityCards.size > 0){
            realm.executeTransaction {
                // Only the first matching entry is removed.
                syncActivityCards[0]?.deleteFromRealm()
            }
        }
        realm.close()
    }

    fun deleteSyncActivityCards(deckId: String){
        val realm = Realm.getDefaultInstance()
        val syncActivityCards = realm.where(SyncActivityCard::class.java)
            .equalTo("deckId", deckId).findAll()

        if (syncActivityCards.size > 0){
            realm.executeTransaction {
                syncActivityCards.deleteAllFromRealm()
            }
        }
        realm.close()
    }

    fun updateSyncActivityCard(deckIdTemp: String, deckIdNew: String){
        val realm = Realm.getDefaultInstance()

        val syncActivityCards = realm.where(SyncActivityCard::class.java)
            .equalTo("deckId", deckIdTemp)
            .findAll()

        if (syncActivityCards.size > 0){
            realm.executeTransaction {

                for (sacard in syncActivityCards){
                    // All entries move to the new deck id in one transaction, so activities queued
                    // under deckIdTemp follow the deck to deckIdNew.
                    sacard.deckId = deckIdNew
                }

            }
        }

        realm.close()
    }

    //SYNC ACTIVITY CARD METHODS
}
