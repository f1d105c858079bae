/*
 * Synchronises decks and cards with the aggregation service in two asynchronous stages: each
 * public request method asks PIAuthLib for a token, and only inside that token callback stores it
 * in FCUserController.authToken and calls the matching private method, which enqueues the Retrofit
 * call. Results reach the caller through onSuccess or onFailure on the supplied callback. On
 * success, BLCommon derives a timestamp from the response headers. Failures are split into
 * not-authorised (token), server (non-2xx status or empty body) and network (Retrofit failure),
 * each tagged with the deck or card error id.
 */
package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallbackSyncCards
import com.dratetia.sfcapi.callbacks.FCCallbackSyncDecks
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_CODE_NETWORK
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_CODE_SERVER
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_CODE_USER_NOT_AUTHORIZED
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_ID_SYNC_CARDS
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_ID_SYNC_DECKS
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.sync.FCSyncCardsRequest
import com.dratetia.sfcapi.models.sync.FCSyncCardsResponse
import com.dratetia.sfcapi.models.sync.FCSyncDecksRequest
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi
import com.dratetia.sfcapi.util.bl.BLCommon

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class FCSyncService {

    /**
     * Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names, when
     * converting bodies.
     */
    private val gson: Gson = GsonBuilder().setLenient().create()

    /**
     * All three timeouts are 180 seconds, far above OkHttp's 10-second defaults, so a large sync
     * can run up to three minutes per phase before Retrofit reports a network failure.
     */
    private val connectionTimeOutInSeconds = 180L
    private val readTimeOutInSeconds = 180L
    private val writeTimeOutInSeconds = 180L

    /**
     * Scalars is registered before Gson, and Retrofit uses the first factory that accepts a type,
     * so plain String bodies stay raw text while the request lists, List<FCDeck> and
     * FCSyncCardsResponse go through Gson.
     */
    private val api: FlashCardsApi = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(OkHttpClient.Builder().also { client ->
                val logging = HttpLoggingInterceptor()
                // BASIC logs only the request and response lines with size and timing, not headers
                // or bodies.
                logging.level = HttpLoggingInterceptor.Level.BASIC
                client.addInterceptor(logging)
                client.connectTimeout(connectionTimeOutInSeconds, TimeUnit.SECONDS)
                client.readTimeout(readTimeOutInSeconds, TimeUnit.SECONDS)
                client.writeTimeout(writeTimeOutInSeconds, TimeUnit.SECONDS)
            }.build())
            .build()
            .create(FlashCardsApi::class.java)

    // Obtains a fresh auth token first, then performs the sync request with it
    fun requestSyncDecks(activity: Activity, listActivities: List<FCSyncDecksRequest>, callback: FCCallbackSyncDecks) {
        val callbackGetAuthToken = object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // Stored before the call so other code, such as FCUpdateService.checkForUpdates,
                // can reuse the token without asking PIAuthLib again.
                FCUserController.authToken = token
                callSyncDecks(token, listActivities, callback)
            }

            override fun onFailed(message: String) {
                // The auth library's message is dropped, and only the error id and code reach the
                // caller.
                callback.onFailure(FCError(ERROR_ID_SYNC_DECKS, ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        }

        PIAuthLib.getAuthToken(activity, callbackGetAuthToken)
    }

    private fun callSyncDecks(authToken: String, listActivities: List<FCSyncDecksRequest>, callbackSyncDecks: FCCallbackSyncDecks) {
        val callbackApi = object : Callback<List<FCDeck>> {
            override fun onResponse(call: Call<List<FCDeck>>, response: Response<List<FCDeck>>) {
                val body = response.body()
                // isSuccessful means a 2xx status, so a 2xx with no body, for example 204, is
                // still reported as a server error.
                if (response.isSuccessful && body != null) {
                    callbackSyncDecks.onSuccess(BLCommon.getResponseDateTime(response.headers()), body)
                } else {
                    callbackSyncDecks.onFailure(FCError(ERROR_ID_SYNC_DECKS, ERROR_CODE_SERVER))
                }
            }

            override fun onFailure(call: Call<List<FCDeck>>, t: Throwable) {
                // Retrofit also calls this when the request can't be built or the body fails to
                // convert, so those cases are reported as network errors too.
                callbackSyncDecks.onFailure(FCError(ERROR_ID_SYNC_DECKS, ERROR_CODE_NETWORK))
            }
        }

        api.syncDecks(authToken, listActivities).enqueue(callbackApi)
    }

    /**
     * Follows the same token-then-request flow as requestSyncDecks, but tags failures with
     * ERROR_ID_SYNC_CARDS.
     */
    fun requestSyncCards(activity: Activity, listActivities: List<FCSyncCardsRequest>, callback: FCCallbackSyncCards) {
        val callbackGetAuthToken = object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.authToken = token
                callSyncCards(token, listActivities, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(ERROR_ID_SYNC_CARDS, ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        }

        PIAuthLib.getAuthToken(activity, callbackGetAuthToken)
    }

    private fun callSyncCards(authToken: String, listActivities: List<FCSyncCardsRequest>, callback: FCCallbackSyncCards) {
        val callbackApi = object : Callback<FCSyncCardsResponse> {
            override fun onResponse(call: Call<FCSyncCardsResponse>, response: Response<FCSyncCardsResponse>) {
                val body = response.body()
                if (response.isSuccessful && body != null) {
                    // Only the questions list is forwarded, and any other fields of
                    // FCSyncCardsResponse are dropped.
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), body.questions)
                } else {
                    callback.onFailure(FCError(ERROR_ID_SYNC_CARDS, ERROR_CODE_SERVER))
                }
            }

            override fun onFailure(call: Call<FCSyncCardsResponse>, t: Throwable) {
                callback.onFailure(FCError(ERROR_ID_SYNC_CARDS, ERROR_CODE_NETWORK))
            }
        }

        api.syncCards(authToken, listActivities).enqueue(callbackApi)
    }

}
