/*
 * Stores and reads purchase records in Cloud Firestore, one document per user and resource at
 * purchaseHistory/Environment/<environment>/<userId>/purchaseItems/<resourceId>. The environment
 * segment comes from FlashCards.getFireStoreConfigEnvironment(). Reading goes through
 * signInAndGetPaymentRecord, which signs in anonymously before it fetches and reports through
 * CallBackFireStoreRead. addPaymentRecord writes a full record whose attempts list starts with one
 * UTC timestamp, and updateAttempts later appends another timestamp to it. Every call is
 * asynchronous and returns before Firestore answers.
 */
package com.dratetia.smartflashcards.cont

import android.app.Activity
import com.google.firebase.auth.FirebaseAuth
import com.google.firebase.firestore.DocumentReference
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.FirebaseFirestore
import com.dratetia.sfcapi.FlashCards
import com.dratetia.smartflashcards.util.bl.DateTimeUtils

object FireStoreController {
    val COLLECTION_NAME_PURCHASE_BASE = "purchaseHistory"
    val COLLECTION_NAME_ENVIRONMENT = "Environment"
    val COLLECTION_NAME_PURCHASE_ITEMS = "purchaseItems"

    val KEY_RESOURCE_ID = "resId"
    val KEY_RESOURCE_TYPE = "type"
    val KEY_RECEIPT = "receipt"
    val KEY_ORDER_ID = "orderId"
    val KEY_PLATFORM = "platform"
    val KEY_TRANSACTION_ID = "transactionId"
    val KEY_ATTEMPTS = "attempts"

    val PLATFORM_ANDROID = "Android"

    /**
     * True whenever any Firebase user is signed in, anonymous users included; it does not check
     * which user that is.
     */
    val isAuthenticated: Boolean
        get() = FirebaseAuth.getInstance().currentUser != null

    fun signInAndGetPaymentRecord(
        activity: Activity,
        resourceId: String,
        userId: String,
        callbackRead: CallBackFireStoreRead
    ) {
        val mAuth = FirebaseAuth.getInstance()
        // The listener is tied to the activity, so Firebase drops it when the activity stops and
        // then neither callback fires; a failed sign-in goes straight to onFail without attempting
        // the read.
        mAuth.signInAnonymously()
            .addOnCompleteListener(activity
            ) { task ->
                if (task.isSuccessful) {
                    getPaymentRecord(resourceId, userId, callbackRead)
                } else {
                    callbackRead.onFail()
                }
            }
    }

    private fun getPaymentRecord(resourceId: String, userId: String, callbackRead: CallBackFireStoreRead) {
        val db = FirebaseFirestore.getInstance()
        // documentSnapshot.data is null when no record exists yet, so onSuccess(null) means "not
        // found" rather than an error.
        getDocumentReference(db, resourceId, userId).get()
            .addOnSuccessListener { documentSnapshot ->
                callbackRead.onSuccess(documentSnapshot.data)
            }
            .addOnFailureListener { callbackRead.onFail() }
    }

    fun addPaymentRecord(
        resourceId: String,
        userId: String,
        type: String,
        receipt: String,
        orderId: String,
        transactionId: String
    ) {
        val db = FirebaseFirestore.getInstance()
        val data = HashMap<String, Any>()
        data[KEY_RESOURCE_ID] = resourceId
        data[KEY_RESOURCE_TYPE] = type
        data[KEY_RECEIPT] = receipt
        data[KEY_ORDER_ID] = orderId
        data[KEY_PLATFORM] = PLATFORM_ANDROID
        data[KEY_TRANSACTION_ID] = transactionId
        val listAttempt = ArrayList<String>()
        listAttempt.add(DateTimeUtils.getCurrentUTCDateTimeAsString())
        data[KEY_ATTEMPTS] = listAttempt
        // Builds the same path as getDocumentReference; set replaces any document already there,
        // so writing the same resource again resets attempts to a single entry.
        db.collection(COLLECTION_NAME_PURCHASE_BASE)
            .document(COLLECTION_NAME_ENVIRONMENT)
            .collection(FlashCards.getFireStoreConfigEnvironment())
            .document(userId)
            .collection(COLLECTION_NAME_PURCHASE_ITEMS)
            .document(resourceId)
            .set(data)
    }

    fun updateAttempts(resourceId: String, userId: String) {
        val db = FirebaseFirestore.getInstance()
        // Read failures are ignored, so no timestamp is added and the caller is not told.
        getDocumentReference(db, resourceId, userId).get()
            .addOnSuccessListener { documentSnapshot ->
                updateRecord(documentSnapshot, db, resourceId, userId)
            }
            .addOnFailureListener { }
    }

    private fun updateRecord(
        document: DocumentSnapshot?,
        db: FirebaseFirestore,
        resourceId: String,
        userId: String
    ) {
        // Reads the attempts list written by addPaymentRecord and writes the whole list back with
        // the new timestamp appended; update leaves the other fields untouched.
        val attempts = document?.data?.get(KEY_ATTEMPTS) as ArrayList<String>
        attempts.add(DateTimeUtils.getCurrentUTCDateTimeAsString())
        val data = HashMap<String, Any>()
        data[KEY_ATTEMPTS] = attempts
        getDocumentReference(db, resourceId, userId).update(data)
    }

    private fun getDocumentReference(db: FirebaseFirestore, resourceId: String, userId: String): DocumentReference {
        return db.collection(COLLECTION_NAME_PURCHASE_BASE)
            .document(COLLECTION_NAME_ENVIRONMENT)
            .collection(FlashCards.getFireStoreConfigEnvironment())
            .document(userId)
            .collection(COLLECTION_NAME_PURCHASE_ITEMS)
            .document(resourceId)
    }
}
