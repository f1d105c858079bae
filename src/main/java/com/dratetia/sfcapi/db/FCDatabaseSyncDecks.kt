/*
 * Keeps per-user sync timestamps and a queue of pending deck actions in Realm. updateSyncDetails
 * creates or updates a user's timestamp row, and getSyncDetails returns it as a detached copy.
 * addSyncActivityDeck merges a new deck action into any record already held for that deck.
 * getSyncActivityDecks and getSyncActivityDeck read these records back as unmanaged copies, and
 * deleteSyncActivityDeck removes one. Each method closes its Realm before returning, so no live
 * Realm objects escape.
 */
package com.dratetia.sfcapi.db

import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck
import com.dratetia.sfcapi.db.models.sync.SyncDetails
import com.dratetia.sfcapi.util.bl.BLCommon

import io.realm.Realm

/**
 * Every method opens its own default Realm instance.
 */
object FCDatabaseSyncDecks {
    fun updateSyncDetails(userId: String, currentServerTime: Long, currentMobileTime: Long) {
        var mRealm = Realm.getDefaultInstance()

        // Only the first matching row is read or changed; when none exists, a new row is created
        // instead.
        var syncDetailsList = mRealm.where(SyncDetails::class.java).equalTo("userId", userId).findAll()
        if (syncDetailsList.size == 0) {
            mRealm.executeTransaction { realm -> val syncDetails = SyncDetails()
                syncDetails.lastUpdatedTime = currentServerTime
                syncDetails.mobileTime = currentMobileTime
                syncDetails.serverTime = currentServerTime
                syncDetails.userId = userId
                realm.copyToRealm(syncDetails)}
        }
        else{
            // Managed objects may only be changed inside a transaction; the server time fills both
            // lastUpdatedTime and serverTime, as in the insert branch.
            mRealm.executeTransaction { realm ->
                syncDetailsList[0].lastUpdatedTime = currentServerTime
                syncDetailsList[0].mobileTime = currentMobileTime
                syncDetailsList[0].serverTime = currentServerTime
            }
        }

        mRealm.close()
    }

    fun getSyncDetails(userId: String):SyncDetails ?{
        var mRealm = Realm.getDefaultInstance()
        var syncDetailsList = mRealm.where(SyncDetails::class.java).equalTo("userId", userId).findAll()
        if (syncDetailsList.size > 0){
            // Fields are copied into an unmanaged object because the managed row can no longer be
            // used once this Realm is closed.
            var syncDetails = SyncDetails()
            syncDetails.serverTime = syncDetailsList[0].serverTime
            syncDetails.lastUpdatedTime = syncDetailsList[0].lastUpdatedTime
            syncDetails.mobileTime = syncDetailsList[0].mobileTime
            syncDetails.userId = syncDetailsList[0].userId
            mRealm.close()
            return syncDetails
        }
        mRealm.close()
        // Null means no sync details have been stored for this user.
        return null

    }

    fun addSyncActivityDeck(userId: String, deckId: String, activityType: String) {
        var mRealm = Realm.getDefaultInstance()
        // The lookup is by deckId alone, not by user, and only the first match is examined.
        var syncActivityDeckList = mRealm.where(SyncActivityDeck::class.java).equalTo("deckId",deckId).findAll()
        val records =  syncActivityDeckList.size
        if (records > 0){
            // A delete after a pending edit becomes a pending delete, while a delete after a
            // pending add removes the record altogether. Any other case, such as an add or edit
            // over an existing record or a repeated delete, leaves the record unchanged.
            if (activityType == SyncActivityDeck.ACTIVITY_TYPE_DELETE_DECK){
                if (syncActivityDeckList[0].activityType == SyncActivityDeck.ACTIVITY_TYPE_EDIT_DECK){
                    mRealm.executeTransaction { realm ->
                        syncActivityDeckList[0].activityType = SyncActivityDeck.ACTIVITY_TYPE_DELETE_DECK
                    }
                }
                else if(syncActivityDeckList[0].activityType == SyncActivityDeck.ACTIVITY_TYPE_ADD_DECK){
                    mRealm.executeTransaction { realm -> syncActivityDeckList[0].deleteFromRealm() }
                }
            }
        }
        else{
            // The id joins a prefix, the user and the local clock; for example, user u1 at 1000 ms
            // gives ACD-u1-1000, so two calls in the same millisecond produce the same id.
            var activityId: String = "ACD-" + userId + "-" + System.currentTimeMillis()
            // activityTime uses the computed server time, not the local clock used in the id.
            var currentServerTime: Long = BLCommon.getCurrentServerTimeCalculated()
            var syncActivityDeck = SyncActivityDeck()
            syncActivityDeck.userId = userId
            syncActivityDeck.activityId = activityId
            syncActivityDeck.activityType = activityType
            syncActivityDeck.deckId = deckId
            syncActivityDeck.activityTime = currentServerTime
            mRealm.executeTransaction {
                realm -> realm.copyToRealm(syncActivityDeck)
            }
        }
        mRealm.close()
    }

    fun getSyncActivityDecks(userId: String): MutableList<SyncActivityDeck> {
        val mRealm = Realm.getDefaultInstance()
        val syncActivityDeckList = mRealm.where(SyncActivityDeck::class.java).equalTo("userId", userId).findAll()
        // copyFromRealm detaches the results so they stay readable after the Realm is closed.
        val syncActivityDecks = mRealm.copyFromRealm(syncActivityDeckList).toMutableList()
        mRealm.close()
        return syncActivityDecks
    }

    fun getSyncActivityDeck(deckId: String): MutableList<SyncActivityDeck> {
        val mRealm = Realm.getDefaultInstance()
        val syncActivityDeckList = mRealm.where(SyncActivityDeck::class.java).equalTo("deckId", deckId).findAll()
        val syncActivityDecks = mRealm.copyFromRealm(syncActivityDeckList).toMutableList()
        mRealm.close()
        return syncActivityDecks
    }

    fun deleteSyncActivityDeck(deckId: String) {
        var mRealm = Realm.getDefaultInstance()
        var syncActivityDeckList = mRealm.where(SyncActivityDeck::class.java).equalTo("deckId", deckId).findAll()
        if (syncActivityDeckList.size > 0) {
            // Only the first record for this deck is removed.
            mRealm.executeTransaction { realm -> syncActivityDeckList[0].deleteFromRealm() }
        }
        mRealm.close()
    }
}
