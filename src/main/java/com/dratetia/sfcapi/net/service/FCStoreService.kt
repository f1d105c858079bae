/*
 * Wraps the flash-card store's REST calls behind FCCallback results. Each request* method fetches
 * a token through PIAuthLib, stores it in FCUserController, then calls a worker. The worker reads
 * the user id and token back, fails early if either is null, and enqueues a Retrofit call. Answers
 * are mapped by fcCallback, which hands on the decoded body, or by refusableCallback, which hands
 * back caller-given data and treats 4xx as a refusal. Request methods taking no Activity read
 * mActivity, so it must be set first, while hasQuestions blocks instead of enqueuing.
 */
package com.dratetia.sfcapi.net.service

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import android.util.Log

import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.inapp.ReceiptData
import com.dratetia.sfcapi.models.categories.FCCategory
import com.dratetia.sfcapi.models.categories.FCCategoryResponse
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.sfcapi.models.purchase.FCPurchaseInitResponse
import com.dratetia.sfcapi.models.purchase.FcPurchaseInitRequest
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi
import com.dratetia.sfcapi.util.bl.BLCommon

import java.io.IOException
import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Each instance builds its own Retrofit client, but the auth token and user id are not held here:
 * they are written to and read from FCUserController.
 */
class FCStoreService {
    private val SERVER_TIME: String = "servertime"
    /**
     * Set by setActivity, requestCategories, requestGetResultsFromKeyword and
     * requestGetProductsForCategory. It is read by requestPurchaseDeck,
     * requestPreValidatePurchase, requestInitPurchase and requestPurchaseBundle. Being lateinit,
     * reading it before any setter has run throws UninitializedPropertyAccessException.
     */
    private lateinit var mActivity: Activity
    /**
     * Each of the three limits is 180 seconds, that is three minutes, and applies separately to
     * the connect, read and write phases.
     */
    private val connectionTimeOutInSeconds: Long = 180
    private val readTimeOutInSeconds: Long = 180
    private val writeTimeOutInSeconds: Long = 180
    /**
     * Converter factories are tried in the order added. The scalars one takes String and primitive
     * bodies, such as the Call<String> answers read by refusableCallback, and Gson decodes the
     * rest into model classes. The client is built once, when the service is constructed.
     */
    private val api: FlashCardsApi = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(OkHttpClient.Builder().apply {
                connectTimeout(connectionTimeOutInSeconds, TimeUnit.SECONDS)
                readTimeout(readTimeOutInSeconds, TimeUnit.SECONDS)
                writeTimeout(writeTimeOutInSeconds, TimeUnit.SECONDS)
                // BASIC logs the request and response lines (method, URL, status, size), without
                // headers or bodies.
                val interceptor = HttpLoggingInterceptor()
                interceptor.level = HttpLoggingInterceptor.Level.BASIC
                addInterceptor(interceptor)
            }.build())
            .build()
            .create(FlashCardsApi::class.java)

    /**
     * Fetches a fresh token, then loads categories. A token failure is reported under
     * ERROR_ID_CATEGORY_GET.
     */
    fun requestCategories(activity: Activity, callback: FCCallback<FCCategoryResponse>) {
        mActivity = activity
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // The token must be stored before the worker runs, because the worker reads it
                // back from FCUserController rather than taking it as an argument.
                FCUserController.setAuthToken(token)
                getCategories(callback)
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_CATEGORY_GET, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Requires both user id and token but sends only the token. It builds its own response handler
     * instead of using fcCallback.
     */
    private fun getCategories(callback: FCCallback<FCCategoryResponse>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        // These early failures use the one-argument FCError, so they carry no operation id, unlike
        // the failures raised after the request is sent.
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        api.getCategories(authToken).enqueue(object : Callback<List<FCCategory>> {
            override fun onFailure(call: Call<List<FCCategory>>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_CATEGORY_GET, FCError.ERROR_CODE_NETWORK))
            }

            override fun onResponse(call: Call<List<FCCategory>>, response: Response<List<FCCategory>>) {
                if (response.isSuccessful) {
                    val fcCategoryResponse = FCCategoryResponse()
                    fcCategoryResponse.categoryList.addAll(response.body()!!)
                    // The header-derived server time is stored on the response object and also
                    // passed on to onSuccess.
                    fcCategoryResponse.serverTime = BLCommon.getResponseDateTime(response.headers())
                    val fcResponse = FCResponse(fcCategoryResponse, response.code())
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), fcResponse)
                } else {
                    // Every non-2xx status, for example 401 or 500, is reported alike as a server
                    // error.
                    callback.onFailure(FCError(FCError.ERROR_ID_CATEGORY_GET, FCError.ERROR_CODE_SERVER))
                }
            }
        })
    }

    /**
     * Searches products by keyword after a token refresh. Both a token failure and a failed search
     * use ERROR_ID_SEARCH_PRODUCTS.
     */
    fun requestGetResultsFromKeyword(activity: Activity, keyword: String, callback: FCCallback<FCProduct>) {
        mActivity = activity
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                getProductsFromKeyword(keyword, callback)           //API Call  Get list of decks for keyword
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_SEARCH_PRODUCTS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }


    /**
     * The keyword argument is passed on as the category name. A token failure is reported with
     * ERROR_ID_SEARCH_PRODUCTS, while a failure of the request itself uses
     * ERROR_ID_PRODUCTS_FOR_CATEGORY through productsForCategoryCallback.
     */
    fun requestGetProductsForCategory(activity: Activity, keyword: String, callback: FCCallback<FCProduct>) {
        mActivity = activity
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                getProductsForCategory(keyword, callback)           //API Call  Get list of decks for category
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_SEARCH_PRODUCTS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }


    /**
     * Does not record the Activity in mActivity, so this call does not make the mActivity-based
     * request methods usable.
     */
    fun requestGetDecksOfBundle(activity: Activity, bundleID: String, callback: FCCallback<List<FCDeck>>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                getDecksOfBundle(bundleID, callback)           //API Call  Get list of decks for bundleID
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_GET_DECKS_OF_BUNDLE,
                        FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    private fun getDecksOfBundle(bundleID: String, callback: FCCallback<List<FCDeck>>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        // Sends the token, user id and bundle id. fcCallback hands on the decoded list of decks.
        val call = api.getDecksOfBundle(authToken, userId, bundleID)
        Log.e("aaaaaaa","bbbbbbbbbbbbbbbbbb")
        call.enqueue(decksOfBundleCallback(callback))
    }

    private fun getProductsFromKeyword(keyword: String, callback: FCCallback<FCProduct>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        val call = api.getResults(authToken, userId, keyword)
        call.enqueue(productsFromKeywordCallback(callback))
    }

    /**
     * Takes a plain id and expects an FCDeck body back, unlike purchaseDeck(IABRecord), which
     * sends a receipt and echoes the record. No request* method wraps it, so a token must already
     * be in FCUserController.
     */
    @Suppress("unused")
    fun purchaseDeck(id: String?, callback: FCCallback<FCDeck>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        val call = api.purchaseDeck(authToken, userId, id)
        call.enqueue(purchaseDeckCallback(callback))
    }

    /**
     * Public and without a token refresh: it uses whatever token FCUserController holds, which
     * requestGetProductsForCategory sets just before calling it.
     */
    fun getProductsForCategory(categoryName: String, callback: FCCallback<FCProduct>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        api.getProducts(authToken, userId, categoryName).enqueue(productsForCategoryCallback(callback))
    }

    /**
     * Uses mActivity for the token request, so an Activity must have been recorded beforehand.
     */
    fun requestPurchaseDeck(record: IABRecord, callback: FCCallback<IABRecord>) {
        PIAuthLib.getAuthToken(mActivity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                purchaseDeck(record, callback)
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_DECK_PURCHASE_VERIFY, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Public, so a caller whose token is already current can skip the refresh done by
     * requestPurchaseDeck.
     */
    fun purchaseDeck(record: IABRecord, callback: FCCallback<IABRecord>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // The receipt combines the store environment and the platform tag with the order id,
        // purchase token and transaction id taken from the billing record.
        val receiptData = ReceiptData()
        receiptData.environment = FlashCards.storeEnvironment
        receiptData.mobilePlatform = "Android"
        receiptData.orderId = record.orderID
        receiptData.receiptData = record.purchaseToken
        receiptData.transactionId = record.transactionId

        // record.parentID goes where the other overload sends its id. On success the same record
        // is handed back instead of a server body. A 4xx answer becomes
        // ERROR_CODE_INVALID_PURCHASE.
        val call = api.purchaseDeck(authToken, userId, record.parentID, receiptData)
        call.enqueue(purchaseDeckRecordCallback(record, callback))
    }

    fun requestPreValidatePurchase(type: String, id: String, callback: FCCallback<Boolean>) {
        // The type picks the operation id. "deck" gives ERROR_ID_PRE_VALIDATE_DECK_PURCHASE and
        // "bundle" gives ERROR_ID_PRE_VALIDATE_BUNDLE_PURCHASE. Anything else keeps -1, including
        // "Deck", because equals is case-sensitive.
        var errorId = -1
        if (type.equals("deck")) {
            errorId = FCError.ERROR_ID_PRE_VALIDATE_DECK_PURCHASE
        } else if (type.equals("bundle")) {
            errorId = FCError.ERROR_ID_PRE_VALIDATE_BUNDLE_PURCHASE
        }
        PIAuthLib.getAuthToken(mActivity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                // The chosen errorId is passed on, so token, server and network failures all
                // report the same operation id.
                preValidatePurchase(type, id, errorId, callback)
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(errorId, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    fun preValidatePurchase(type: String, id: String, errorId: Int, callback: FCCallback<Boolean>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // The user id is checked but not sent, only the token, type and id. onSuccess always
        // receives true, and a 4xx answer becomes ERROR_CODE_INVALID_PRODUCT_FOR_PURCHASE.
        val call = api.preValidatePurchase(authToken, type, id)
        call.enqueue(preValidatePurchaseCallback(callback, errorId))
    }

    fun requestInitPurchase(request: FcPurchaseInitRequest, callback: FCCallback<FCPurchaseInitResponse>) {
        PIAuthLib.getAuthToken(mActivity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                initPurchase(request, callback)
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_PURCHASE_INIT, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    private fun initPurchase(request: FcPurchaseInitRequest, callback: FCCallback<FCPurchaseInitResponse>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // The request object is sent ahead of the token. fcCallback hands on the decoded
        // FCPurchaseInitResponse.
        val call = api.initPurchase(request, authToken)
        call.enqueue(initPurchaseCallback(callback))
    }

    /**
     * The bundle counterpart of requestPurchaseDeck. A token failure is reported under
     * ERROR_ID_BUNDLE_PURCHASE_VERIFY.
     */
    fun requestPurchaseBundle(record: IABRecord, callback: FCCallback<IABRecord>) {
        PIAuthLib.getAuthToken(mActivity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                purchaseBundle(record, callback)
            }

            override fun onFailed(error: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_BUNDLE_PURCHASE_VERIFY, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    fun purchaseBundle(record: IABRecord, callback: FCCallback<IABRecord>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        val receiptData = ReceiptData()
        receiptData.environment = FlashCards.storeEnvironment
        receiptData.mobilePlatform = "Android"
        receiptData.orderId = record.orderID
        receiptData.receiptData = record.purchaseToken
        receiptData.transactionId = record.transactionId

        // Receipt and record handling match purchaseDeck(IABRecord), but the call goes to the
        // bundle endpoint and failures use ERROR_ID_BUNDLE_PURCHASE_VERIFY.
        val call = api.purchaseBundle(authToken, userId, record.parentID, receiptData)
        call.enqueue(purchaseBundleCallback(record, callback))
    }

    /**
     * Synchronous: getAuthTokenBlocking and execute both block the calling thread until they
     * finish. The declared exceptions let callers catch authentication and I/O failures.
     */
    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun hasQuestions(activity: Activity, deckId: String): Boolean {
        var hasQuestions = false
        // If no token comes back, the run branch throws NullPointerException instead of returning
        // false.
        PIAuthLib.getAuthTokenBlocking(activity)?.let {
            val call = api.getNoOfQuestions(it, deckId)
            // A network failure of the request is rethrown as IOException; any other failure is
            // swallowed and yields false.
            try {
                val response = call.execute()
                if (response.isSuccessful) {
                    // Example: a questionCount of 3 yields true, while 0, a null count, a null
                    // body or a non-2xx status leave the result false.
                    val count = response.body()?.questionCount
                    count?.let {
                        if (it > 0) {
                            hasQuestions = true
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is IOException) throw e
            }
        } ?: run {
            throw NullPointerException()
        }
        return hasQuestions
    }

    /**
     * Records the Activity that the four request methods without an Activity parameter use for
     * token requests.
     */
    fun setActivity(activity: Activity) {
        mActivity = activity
    }


    /**
     * Turns a Retrofit callback into FCCallback calls: a 2xx body goes on with the server time,
     * any other status is a server error and no answer at all a network error.
     */
    private fun <T> fcCallback(errorId: Int, callback: FCCallback<T>): Callback<T> = object : Callback<T> {
        override fun onResponse(call: Call<T>, response: Response<T>) {
            val body = response.body()
            // A 2xx answer with no body, such as 204, is still reported as a server error because
            // body is null.
            if (response.isSuccessful && body != null) {
                callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), FCResponse(body, response.code()))
            } else {
                callback.onFailure(FCError(errorId, FCError.ERROR_CODE_SERVER))
            }
        }

        override fun onFailure(call: Call<T>, t: Throwable) {
            callback.onFailure(FCError(errorId, FCError.ERROR_CODE_NETWORK))
        }
    }

    /**
     * Like fcCallback, for answers whose body is not read: success hands on the given data, and a
     * 4xx answer, the server refusing what was asked, gives refusedCode.
     */
    private fun <T> refusableCallback(data: T, errorId: Int, refusedCode: Int, callback: FCCallback<T>): Callback<String> = object : Callback<String> {
        override fun onResponse(call: Call<String>, response: Response<String>) {
            when {
                response.isSuccessful -> callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), FCResponse(data, response.code()))
                // Example: 404 gives refusedCode, 500 gives the generic server error, and 201
                // counts as success.
                response.code() in 400..499 -> callback.onFailure(FCError(errorId, refusedCode))
                else -> callback.onFailure(FCError(errorId, FCError.ERROR_CODE_SERVER))
            }
        }

        override fun onFailure(call: Call<String>, t: Throwable) {
            callback.onFailure(FCError(errorId, FCError.ERROR_CODE_NETWORK))
        }
    }

    /**
     * Each helper below fixes the operation id reported on failure. The ones taking an IABRecord
     * echo that record on success.
     */
    private fun decksOfBundleCallback(callback: FCCallback<List<FCDeck>>) = fcCallback(FCError.ERROR_ID_GET_DECKS_OF_BUNDLE, callback)

    private fun productsFromKeywordCallback(callback: FCCallback<FCProduct>) = fcCallback(FCError.ERROR_ID_SEARCH_PRODUCTS, callback)

    private fun productsForCategoryCallback(callback: FCCallback<FCProduct>) = fcCallback(FCError.ERROR_ID_PRODUCTS_FOR_CATEGORY, callback)

    private fun purchaseDeckCallback(callback: FCCallback<FCDeck>) = fcCallback(FCError.ERROR_ID_DECK_PURCHASE_VERIFY, callback)

    private fun initPurchaseCallback(callback: FCCallback<FCPurchaseInitResponse>) = fcCallback(FCError.ERROR_ID_PURCHASE_INIT, callback)

    private fun purchaseDeckRecordCallback(record: IABRecord, callback: FCCallback<IABRecord>) =
            refusableCallback(record, FCError.ERROR_ID_DECK_PURCHASE_VERIFY, FCError.ERROR_CODE_INVALID_PURCHASE, callback)

    private fun purchaseBundleCallback(record: IABRecord, callback: FCCallback<IABRecord>) =
            refusableCallback(record, FCError.ERROR_ID_BUNDLE_PURCHASE_VERIFY, FCError.ERROR_CODE_INVALID_PURCHASE, callback)

    /**
     * The data is the constant true, so a successful pre-validation always reports true.
     */
    private fun preValidatePurchaseCallback(callback: FCCallback<Boolean>, errorId: Int) =
            refusableCallback(true, errorId, FCError.ERROR_CODE_INVALID_PRODUCT_FOR_PURCHASE, callback)
}
