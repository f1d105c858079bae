/*
 * Runs Google Play in-app purchases for decks and bundles, and passes each paid or failed payment
 * to the store server, the local purchase database, the event bus and an optional UI listener.
 * init connects the BillingClient, queries the SKU list from mySKUs, marks purchasing ready and
 * consumes every token in the purchase history. startPurchase builds an IABRecord and calls
 * purchase, which unlocks free items at once. For paid items it checks Firestore for a payment
 * record; with none, initPurchase gets a transaction id from the server and purchaseItem launches
 * the Play billing flow. onPurchasesUpdated then stores the payment and consumes it, and after
 * consumption unlockDeck or unlockBundle asks the server to grant the content, with
 * productInProgress linking these asynchronous steps.
 */
package com.dratetia.smartflashcards.inapp

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.SkuDetails
import com.android.billingclient.api.SkuDetailsParams
import com.google.firebase.database.DatabaseReference
import com.google.firebase.database.FirebaseDatabase
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.models.purchase.FCPurchaseInitResponse
import com.dratetia.sfcapi.models.purchase.FcPurchaseInitRequest
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.CallBackFireStoreRead
import com.dratetia.smartflashcards.cont.FireStoreController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.activity.store.InterfacePurchase

/**
 * A single shared instance; init registers it with setListener(this), so every Play purchase
 * result for the app is delivered to onPurchasesUpdated here.
 */
object BillingController : PurchasesUpdatedListener
{
    var SKU_FREE_DECK = "com.dratetia.smartflashcardsmvp.expertdecktier0"
        private set
    var SKU_FREE_BUNDLE = "com.dratetia.smartflashcardsmvp.bundletier0"
        private set
    private var TAG = "PREP_BILLING"

    // Assigned only in init; calling querySKUs, purchaseItem, consumeItem or restorePurchases
    // before init throws UninitializedPropertyAccessException.
    private lateinit var mBillingClient: BillingClient
    // Becomes true only after the SKU query returns a non-null list, and false on failed setup or
    // disconnect; nothing in this object reads it, it is exposed through isPurchaseReady().
    private var isPurchaseReady: Boolean = false
    // Set by purchaseItem when a billing flow starts, matched by sku in onPurchasesUpdated and by
    // purchaseToken in consumeItem; while non-null, purchaseItem will not launch another flow.
    private var productInProgress: ItemProduct? =null

    // Replaced as a whole by querySKUs; it stays empty until that query answers, so getSKUDetails
    // returns null before then.
    var availableProducts = ArrayList<SkuDetails>()
    // Every notification goes through a safe call, so with no listener set only BusManager
    // subscribers see purchase updates.
    private var interfacePurchaseIns: InterfacePurchase? = null

    // Play callback for the flow launched in purchaseItem; on OK, each returned purchase whose sku
    // equals the product in progress is stored as complete, consumed and logged to Firestore, and
    // other skus are ignored. Any other response code clears productInProgress and stores a
    // payment error chosen by the code.
    override fun onPurchasesUpdated(responseCode: Int, purchases: MutableList<Purchase>?)
    {
        Log.d(TAG, "PurchaseUpdate Response"+purchases)
        Log.d(TAG, "PurchaseUpdate Code"+ responseCode.toString())
        if (responseCode == BillingClient.BillingResponse.OK && purchases != null)
        {
            for (purchase in purchases) {
                // With no product in progress the safe call yields null, so the comparison is
                // false for any non-null sku and the purchase is skipped.
                if (productInProgress?.skuid.equals(purchase.sku)) {
                    // Kept on the product so consumeItem can match the token returned by
                    // consumeAsync to this purchase.
                    productInProgress?.purchaseToken = purchase.purchaseToken
                    // paymentComplete returns a nullable record and the !! throws if it returns
                    // null; consumeItem only starts an async consume, and the unlock happens in
                    // its callback.
                    var record = IABDatabase.paymentComplete(purchase.orderId, purchase.purchaseToken, purchase.purchaseTime.toString())
                    consumeItem(record!!)
                    //Add record to firestore
                    FireStoreController.addPaymentRecord(record.parentID.toString(), FCUserController.getCurrentUserId().toString(),record.type.toString(),record.purchaseToken.toString(),record.orderID.toString(),record.transactionId.toString())
                }
            }
        }
        else
        {
            // Map the billing response to the payment error stored in the database
            when (responseCode)
            {
                // Each error branch clears productInProgress so purchaseItem accepts the next
                // purchase, then posts the record from paymentError if one is returned; a
                // cancelled flow, for example, arrives as USER_CANCELED and stores
                // paymentError(3).
                BillingClient.BillingResponse.ITEM_ALREADY_OWNED ->
                {
                    productInProgress = null
                    val record = IABDatabase.paymentError(4)
                    if (record != null) {
                        BusManager.post(record)
                        interfacePurchaseIns?.onPurchaseStatusChanged(record)
                    }
                }

                BillingClient.BillingResponse.USER_CANCELED ->
                {
                    productInProgress = null
                    val record = IABDatabase.paymentError(3)
                    if (record != null)
                    {
                        BusManager.post(record)
                        interfacePurchaseIns?.onPurchaseStatusChanged(record)
                    }
                }
                else -> {
                    productInProgress = null
                    val record = IABDatabase.paymentError(5)
                    if (record != null)
                    {
                        BusManager.post(record)
                        interfacePurchaseIns?.onPurchaseStatusChanged(record)
                    }
                }
            }
        }
        // Checked apart from the response code branches above, whenever Play delivers no purchase
        // list.
        if(purchases == null)
        {
            productInProgress = null
            IABDatabase.paymentError(5)

        }
    }


    fun isPurchaseReady(): Boolean {
        return isPurchaseReady
    }


    fun setPurchaseReady(purchaseReady: Boolean) {
        isPurchaseReady = purchaseReady
    }


    fun getProductInProgress(): ItemProduct? {
        return productInProgress
    }


    fun setProductInProgress(productInProgress: ItemProduct?) {
        BillingController.productInProgress = productInProgress
    }


    fun getInterfacePurchaseIns(): InterfacePurchase? {
        return interfacePurchaseIns
    }


    fun setInterfacePurchaseIns(interfacePurchaseIns: InterfacePurchase?) {
        BillingController.interfacePurchaseIns = interfacePurchaseIns
    }


    // startConnection is asynchronous, so SKU details and purchase history are fetched only once
    // setup reports OK; a failed setup or a later disconnect only clears the ready flag.
    fun init(context: Context)
    {
        mBillingClient = BillingClient.newBuilder(context).setListener(this).build()
        mBillingClient.startConnection(object : BillingClientStateListener
        {
            override fun onBillingSetupFinished(billingResponseCode: Int)
            {
                if (billingResponseCode == BillingClient.BillingResponse.OK)
                {
                    Log.d(TAG, "Billing setup success")
                    querySKUs(mySKUs())
                }
                else
                {
                    Log.d(TAG, "Billing setup failed")
                    setPurchaseReady(false)
                }
            }


            override fun onBillingServiceDisconnected()
            {
                Log.d(TAG, "Billing  disconnected")
                setPurchaseReady(false)
            }
        })
    }


    // The callback does not check responseCode; any non-null list marks purchasing ready, replaces
    // availableProducts and then consumes the history through restorePurchases.
    internal fun querySKUs(skuList: ArrayList<String>)
    {
        val builder = SkuDetailsParams.newBuilder()
        builder.setSkusList(skuList).setType(BillingClient.SkuType.INAPP)
        mBillingClient.querySkuDetailsAsync(builder.build()
        ) { responseCode, skuDetailsList ->
            if (skuDetailsList != null)
            {
                BillingController.setPurchaseReady(true)
                availableProducts = skuDetailsList as ArrayList<SkuDetails>
                Log.d(TAG, skuDetailsList.toString())
                restorePurchases()
            }
        }
    }


    // Linear, case-sensitive search of the last query result; returns null for an id not in mySKUs
    // or before the query has answered.
    fun getSKUDetails(sku: String): SkuDetails?
    {
        for (skuDetails in availableProducts)
        {
            if (skuDetails.sku.equals(sku, ignoreCase = false))
            {
                return skuDetails
            }
        }
        return null
    }


    // The type is "bundle" for ItemBundle, "deck" for ItemDeck and stays empty for any other
    // ItemProduct, which later code treats like a bundle. The record is saved as in progress and
    // announced to the bus and listener before purchase decides how to proceed.
    fun startPurchase(activity: Activity, product: ItemProduct)
    {
        var type = ""
        if (product is ItemBundle)
        {
            SFCAnalyticsManager.pushPurchaseBundle(activity,product)
            type = "bundle"
        }
        else if (product is ItemDeck)
        {
            SFCAnalyticsManager.pushPurchaseExpertDeck(activity,product)
            type = "deck"
        }
        val record = IABRecord()
        record.parentID = product.id
        record.sku = product.skuid
        record.type = type
        record.inProgress = true
        record.userName = PIAuthLib.getUserName(activity)
        record.userId = PIAuthLib.getUserId(activity)
        record.subject = product.category
        record.author = product.bookAuthor.toString()
        record.title = product.title
        record.isFree = product.isFree
        IABDatabase.startPurchase(record)
        BusManager.post(record)
        interfacePurchaseIns?.onPurchaseStatusChanged(record)
        purchase(activity, product, record)
    }


    // Free products are unlocked directly. Paid ones first look up a Firestore payment record for
    // this content and user: none means a fresh purchase through initPurchase; an Android record
    // is reused to unlock without paying again; a record from another platform or a failed lookup
    // reports a verify error to the listener.
    private fun purchase(activity: Activity, product: ItemProduct, record: IABRecord)
    {
        if (product.isFree)
        {
            IABDatabase.startPurchase(record)
            unlockItem(record)
        }
        else
        {
            FireStoreController.signInAndGetPaymentRecord(activity, record.parentID.toString(),
                    FCUserController.getCurrentUserId().toString(),
                    object : CallBackFireStoreRead {
                        override fun onSuccess(documentMap: Map<String, Any>?) {
                            if (documentMap == null) {
                                initPurchase(activity, product, record)
                                SFCAnalyticsManager.pushPurchaseAttempt(activity,product);
                            } else {
                                FireStoreController.updateAttempts(record.parentID.toString(), FCUserController.getCurrentUserId().toString())
                                SFCAnalyticsManager.pushPurchaseAttempt(activity,product);
                                // Compared with ==, which uses equals, so a missing platform entry
                                // (null) falls to the error branch.
                                val platform = documentMap.get(FireStoreController.KEY_PLATFORM)
                                if (platform == FireStoreController.PLATFORM_ANDROID) {
                                    val purchaseTokenFS = documentMap.get(FireStoreController.KEY_RECEIPT)
                                    val orderIdFS = documentMap.get(FireStoreController.KEY_ORDER_ID)
                                    val transactionIdFS = documentMap.get(FireStoreController.KEY_TRANSACTION_ID)
                                    // A missing map entry turns into the text "null" through
                                    // toString rather than a null field.
                                    record.purchaseToken = purchaseTokenFS.toString()
                                    record.orderID = orderIdFS.toString()
                                    record.transactionId = transactionIdFS.toString()
                                    unlockItem(record)
                                }
                                else {
                                    val error = FCError(FCError.ERROR_ID_DECK_PURCHASE_VERIFY, FCError.ERROR_CODE_SERVER)
                                    interfacePurchaseIns?.onPurchaseError(error)
                                }
                            }
                        }

                        override fun onFail() {
                            val error = FCError(FCError.ERROR_ID_DECK_PURCHASE_VERIFY, FCError.ERROR_CODE_SERVER)
                            interfacePurchaseIns?.onPurchaseError(error)
                            Log.d("FireStore", "Record fail")
                        }



                    })



        }
    }


    // The server type is "Deck" only for record type "deck"; anything else, an empty type
    // included, is sent as "Bundle". The transaction id from the server is stored on the record
    // before purchaseItem launches billing; on failure the record is saved with verifiedPurchase
    // and no billing flow starts.
    internal fun initPurchase(activity: Activity, product: ItemProduct, record: IABRecord)
    {
        var type = "";
        if(record.type == "deck"){
            type = "Deck"
        }
        else{
            type = "Bundle"
        }
        val fcPurchaseInitRequest: FcPurchaseInitRequest = FcPurchaseInitRequest()
        fcPurchaseInitRequest.contentId = record.parentID
        fcPurchaseInitRequest.type = type;
        fcPurchaseInitRequest.platform = "Android";
        fcPurchaseInitRequest.userId = PIAuthLib.getUserId(activity);

        FCStoreController.initPurchase(fcPurchaseInitRequest, object : FCCallback<FCPurchaseInitResponse> {
            override fun onSuccess(severTime: Long, responce: FCResponse<FCPurchaseInitResponse>) {
                record.transactionId = responce.data().transactionId;
                purchaseItem(activity, product, record)
            }

            override fun onFailure(error: FCError) {
                IABDatabase.verifiedPurchase(record)
                BusManager.post(error)
                interfacePurchaseIns?.onPurchaseError(error)
            }

        })

    }


    // Passes true for isFree, so on server success verifiedPurchase is skipped and only
    // contentUnlocked is written.
    internal fun unlockItem(record: IABRecord)
    {
        if (record.type == "deck")
        {
            unlockDeck(record, true)
        }
        else
        {
            unlockBundle(record, true)
        }
    }


    // Launches Play billing only when no other product is in progress; otherwise the request is
    // just logged, and the listener is not told. The outcome arrives later in onPurchasesUpdated.
    internal fun purchaseItem(activity: Activity, product: ItemProduct, record: IABRecord)
    {
        if (productInProgress == null)
        {
            productInProgress = product
            record.status = 1
            IABDatabase.startPurchase(record)
            val purchaseParams = BillingFlowParams.newBuilder().setSku(product.skuid).setType(BillingClient.SkuType.INAPP).build()
            mBillingClient.launchBillingFlow(activity, purchaseParams)
        }
        else
        {
            Log.d(TAG, "Purchase in progress")
        }
    }


    // Unlike unlockBundle, the record is posted and the listener notified before the server call
    // as well as after it. On success status becomes 9 and verifiedPurchase is written only for
    // paid items; on failure the error code picks the status and the record is saved either way.
    internal fun unlockDeck(record: IABRecord, isFree: Boolean)
    {
        BusManager.post(record)
        interfacePurchaseIns?.onPurchaseStatusChanged(record)

        FCStoreController.purchaseDeck(record, object : FCCallback<IABRecord> {
            override fun onSuccess(severTime: Long, responce: FCResponse<IABRecord>) {
                record.status = 9
                if (!isFree)
                    IABDatabase.verifiedPurchase(record)
                IABDatabase.contentUnlocked(record);
                BusManager.post(record)
                interfacePurchaseIns?.onPurchaseStatusChanged(record);
            }
            override fun onFailure(error: FCError) {
                // The error has one code, so at most one of these three checks sets the status;
                // any other code leaves the status as it was.
                if(error.code()==FCError.ERROR_CODE_INVALID_PURCHASE)
                {
                    record.status = 8
                }

                if(error.code()== FCError.ERROR_CODE_NETWORK)
                {
                    record.status = 11
                }

                if(error.code()==FCError.ERROR_CODE_SERVER)
                {
                    record.status = 10
                }

                IABDatabase.verifiedPurchase(record)
                BusManager.post(error)
                interfacePurchaseIns?.onPurchaseError(error);

            }


        })
    }

    // Same server flow and status mapping as unlockDeck, but without the notification before the
    // server call.
    internal fun unlockBundle(record: IABRecord, isFree: Boolean)
    {
        FCStoreController.purchaseBundle(record, object : FCCallback<IABRecord> {
            override fun onSuccess(severTime: Long, responce: FCResponse<IABRecord>) {
                record.status = 9
                if (!isFree)
                    IABDatabase.verifiedPurchase(record);
                IABDatabase.contentUnlocked(record);
                BusManager.post(record)
                interfacePurchaseIns?.onPurchaseStatusChanged(record);
            }

            override fun onFailure(error: FCError) {
                if(error.code()==FCError.ERROR_CODE_INVALID_PURCHASE)
                {
                    record.status = 8
                }

                if(error.code()== FCError.ERROR_CODE_NETWORK)
                {
                    record.status = 11
                }

                if(error.code()==FCError.ERROR_CODE_SERVER)
                {
                    record.status = 10
                }
                IABDatabase.verifiedPurchase(record)
                BusManager.post(error)
                interfacePurchaseIns?.onPurchaseError(error);

            }

        })
    }


    // Consuming lets the same INAPP product be bought again. Content is unlocked only if
    // consumption succeeds and the returned token equals the product in progress, so a token from
    // an earlier or cleared purchase unlocks nothing; productInProgress is cleared in every case.
    private fun consumeItem(record : IABRecord)
    {
        mBillingClient.consumeAsync(record.purchaseToken) { responseCode, outToken ->
            Log.d(TAG, "Response : $outToken")
            Log.d(TAG, "Code : $responseCode")

            if (responseCode == BillingClient.BillingResponse.OK)
            {
                if (outToken == productInProgress?.purchaseToken)
                {
                    // purchaseConsumed returns a nullable record and the !! throws if none comes
                    // back; the unlock works on that returned record with isFree false, so success
                    // also writes verifiedPurchase.
                    val paymentRecord = IABDatabase.purchaseConsumed(record)!!
                    IABDatabase.startVerification(paymentRecord)

                    if (paymentRecord.type == "deck")
                    {
                        unlockDeck(paymentRecord, false)
                    }
                    else
                    {
                        unlockBundle(paymentRecord, false)
                    }
                    // Marks the ItemProduct object itself, so any screen holding the same instance
                    // sees it as verified after the reference here is dropped.
                    productInProgress?.isVerified = true
                }
                productInProgress = null
            }
            else {
                productInProgress = null
            }
        }
    }


    // Used only for purchase history: the result is logged, with no database update or unlock.
    private fun consumeItem(token : String)
    {
        mBillingClient.consumeAsync(token) { responseCode, outToken ->
            Log.d(TAG, "Response : $outToken")
            Log.d(TAG, "Code : $responseCode")
        }
    }


    // Called once SKU details arrive; every token in the INAPP purchase history is sent to
    // consumeAsync. Only a null list is checked, not the response code.
    internal fun restorePurchases()
    {
        mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP) { responseCode, purchasesList ->
            if (purchasesList != null)
            {
                Log.d(TAG, "Response : " + purchasesList.toString())
                Log.d(TAG, "Code : $responseCode")

                for (purchase in purchasesList)
                {
                    consumeItem(purchase.purchaseToken)
                }
            }
        }
    }

    // The activity is handed to FCStoreController first, then each failed record from IABDatabase
    // is retried through the server unlock with isFree false, working on the record returned by
    // getCopy.
    fun restoreFailedPurchases(activity: Activity)
    {
        FCStoreController.setActivity(activity)

        for (record in IABDatabase.getFailedPurchases())
        {
            val paymentRecord = IABDatabase.getCopy(record)
            if (paymentRecord.type == "deck")
            {
                unlockDeck(paymentRecord, false)
            }
            else
            {
                unlockBundle(paymentRecord, false)
            }
        }
    }
    // The fixed list of 20 product ids queried at startup; getSKUDetails can only find ids listed
    // here, and neither SKU_FREE_DECK nor SKU_FREE_BUNDLE is among them, so a new paid product
    // needs its id added here.
    internal fun mySKUs(): ArrayList<String>
    {
        val skuList = ArrayList<String>()
        skuList.add("com.dratetia.smartflashcards.expert.advanced")
        skuList.add("com.dratetia.smartflashcards.expert.elementary")
        skuList.add("com.dratetia.smartflashcards.expert.intermediate")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier1")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier2")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier3")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier4")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier5")
        skuList.add("com.dratetia.smartflashcardsmvp.expertdecktier6")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier3")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier4")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier6")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier8")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier10")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier13")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier15")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier16")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier18")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier20")
        skuList.add("com.dratetia.smartflashcardsmvp.bundletier25")
        return skuList
    }




    private fun saveToFireBase(record : IABRecord)
    {
        val database: FirebaseDatabase?
        val databaseRef: DatabaseReference?
        database = FirebaseDatabase.getInstance()
        databaseRef = database.getReference("Purchases_Android")
        var envRef = databaseRef.child(FlashCards.analyticsEnvironment)
        if(record.type == "deck")
        {
            envRef = envRef.child("deck")
        }
        else{
            envRef = envRef.child("bundle")
        }
        val userID = databaseRef.push().key;
        envRef = envRef.child(userID ?: "")
        envRef.child("purchaseTime").setValue(record.purchaseTime);
        envRef.child("platform").setValue("Android")
        envRef.child("userName").setValue(record.userName)
        envRef.child("userId").setValue(record.userId)
        envRef.child("orderId").setValue(record.orderID)
        envRef.child("purchaseToken").setValue(record.purchaseToken)
        envRef.child("skuId").setValue(record.sku)
        envRef.child("type").setValue(record.type)
        envRef.child("deckId").setValue(record.parentID)

    }

}
