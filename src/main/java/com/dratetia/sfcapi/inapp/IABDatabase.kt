/*
 * Persists in-app purchase records to the default Realm, moving each record through numeric status
 * codes as a purchase proceeds. startPurchase saves a record and keeps it in purchaseInProgress,
 * which paymentComplete and paymentError then update; the other update methods take the record as
 * an argument instead. Every update writes the whole record with insertOrUpdate inside a
 * transaction and returns that same object. Lookups find records by parentID or by status.
 */
package com.dratetia.sfcapi.inapp

import io.realm.Realm

object IABDatabase {

    fun startPurchase(record: IABRecord) {
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        this.purchaseInProgress = record
    }

    fun invalidProduct(record: IABRecord) : IABRecord? {
        record.status = 12
        record.inProgress = false
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        return record
    }

    /**
     * Needs startPurchase called first: the record in purchaseInProgress gets the order details
     * and status 2 and is saved, then purchaseInProgress is cleared so the next purchase starts
     * fresh.
     */
    fun paymentComplete(orderId: String, purchaseToken: String, purchaseTime: String) : IABRecord {
        purchaseInProgress?.orderID = orderId
        purchaseInProgress?.purchaseToken = purchaseToken
        purchaseInProgress?.purchaseTime = purchaseTime
        purchaseInProgress?.status = 2

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(purchaseInProgress)
        }

        val retVal = purchaseInProgress
        purchaseInProgress = null
        return retVal!!
    }

    /**
     * Unlike paymentComplete, this keeps purchaseInProgress set after saving the error code as its
     * status.
     */
    fun paymentError(error: Int) : IABRecord? {
        purchaseInProgress?.status = error
        purchaseInProgress?.inProgress = false

        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(purchaseInProgress)
        }

        return purchaseInProgress
    }

    fun purchaseConsumed(record: IABRecord) : IABRecord? {
        record.status = 6
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        return record
    }

    fun startVerification(record: IABRecord) : IABRecord? {
        record.status = 7
        record.inProgress = true
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        return record
    }

    /**
     * Leaves status unchanged; it only clears inProgress and saves.
     */
    fun verifiedPurchase(record: IABRecord) : IABRecord? {
        val realm = Realm.getDefaultInstance()
        record.inProgress = false
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        return record
    }

    fun contentUnlocked(record: IABRecord) : IABRecord? {
        record.status = 9
        record.inProgress = false
        val realm = Realm.getDefaultInstance()
        realm.executeTransaction {
            realm.insertOrUpdate(record)
        }

        return record
    }

    /**
     * Checks only the last record matching parentID; false when none match.
     */
    fun isInProgress(id: String) : Boolean {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(IABRecord::class.java)
                .equalTo("parentID", id)
                .findAll()
        if (results.size > 0) {
            val record = results.last()
            return record.inProgress
        }
        return false
    }

    /**
     * Same lookup as isInProgress but returns the last match itself, so at least one record must
     * exist.
     */
    fun getRecord(id: String) : IABRecord {
        val realm = Realm.getDefaultInstance()
        val results = realm.where(IABRecord::class.java)
                .equalTo("parentID", id)
                .findAll()
        return results.last()
    }

    /**
     * Combines records with status 11 first, then status 10, into one plain list.
     */
    fun getFailedPurchases() : ArrayList<IABRecord> {
        val realm = Realm.getDefaultInstance()

        val failedVerification = realm.where(IABRecord::class.java)
                .equalTo("status", 11)
                .findAll()
        val failedGooglePlay = realm.where(IABRecord::class.java)
                .equalTo("status", 10)
                .findAll()

        val purchases = ArrayList<IABRecord>()
        purchases.addAll(failedVerification)
        purchases.addAll(failedGooglePlay)

        return purchases
    }

    fun clearAll() {
        val realm = Realm.getDefaultInstance()
        val result = realm.where(IABRecord::class.java).findAll()
        realm.executeTransaction {
            if (result.size > 0) {
                result.deleteAllFromRealm()
            }
        }
    }

    /**
     * Returns an unmanaged copy detached from Realm, so its fields can be changed outside a
     * transaction.
     */
    fun getCopy(record: IABRecord) : IABRecord {
        val realm = Realm.getDefaultInstance()
        return realm.copyFromRealm(record)
    }

    /**
     * Set by startPurchase; read and updated by paymentComplete and paymentError, and cleared only
     * by paymentComplete.
     */
    var purchaseInProgress: IABRecord? = null
}
