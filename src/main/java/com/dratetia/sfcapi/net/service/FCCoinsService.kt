/*
 * Fetches the user's coin balance, syncs coin changes and lists coin events from the aggregation
 * service. Each operation is a two-step chain: a public request method first gets an auth token
 * from PIAuthLib and stores it in FCUserController, then a private method queues the matching
 * Retrofit call with that token. Results reach the caller's FCCallback through onSuccess, with the
 * response time read from the headers plus the body and HTTP code. Failures arrive as an FCError
 * that pairs the operation's id with a code for no authorization, a non-2xx reply or a transport
 * failure. All three operations share one FlashCardsApi, built the first time the object is
 * accessed.
 */
package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.coin.CoinEvent
import com.dratetia.sfcapi.models.coins.FCCoinsResponse
import com.dratetia.sfcapi.models.coins.FCCoinsSyncRequest
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi
import com.dratetia.sfcapi.util.bl.BLCommon

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

object FCCoinsService {

    private val api : FlashCardsApi
    /**
     * Lenient parsing lets the Gson converter accept JSON that strict parsing would reject.
     */
    private val gson = GsonBuilder().setLenient().create()

    init {

        val loggingInterceptor = HttpLoggingInterceptor().apply {
            // BASIC logs only the request and response lines, not headers or bodies.
            level = HttpLoggingInterceptor.Level.BASIC
        }

        val okHttpClient = OkHttpClient.Builder().apply {
            addInterceptor(loggingInterceptor)
        }

        // Retrofit tries converter factories in the order they are added, so String and primitive
        // bodies are handled as plain text and all other types go to Gson.
        api = Retrofit.Builder().baseUrl(ApiEndPoints.baseAggregationServiceURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient.build())
                .build()
                .create(FlashCardsApi::class.java)
    }

    fun requestGetCoins(activity: Activity, callback: FCCallback<FCCoinsResponse>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(authToken: String) {
                // The shared token is overwritten on every successful token fetch, before the
                // request is sent.
                FCUserController.authToken = authToken
                // Concatenating with an empty string turns the user id into the String the API
                // expects, whatever its declared type.
                callGetCoins(authToken, "" + FCUserController.currentUserId, callback)
            }
            override fun onFailed(message: String) {
                // The message from PIAuthLib is dropped; the caller only receives the operation id
                // and the not-authorized code.
                callback.onFailure(FCError(FCError.ERROR_ID_GET_COINS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    private fun callGetCoins(authToken: String, userId: String, callback: FCCallback<FCCoinsResponse>){
        api.getCoins(authToken, userId).enqueue(object : Callback<FCCoinsResponse>{
            override fun onResponse(call: Call<FCCoinsResponse>, response: Response<FCCoinsResponse>) {
                // isSuccessful means a 2xx status; body() may still be null, and it is passed to
                // FCResponse unchecked, with the Int status widened to Long. Any other status
                // gives only the server error code, without the status.
                if (response.isSuccessful) callback.onSuccess(
                        BLCommon.getResponseDateTime(response.headers()),
                        FCResponse(response.body(), response.code().toLong()))
                else callback.onFailure(FCError(FCError.ERROR_ID_GET_COINS, FCError.ERROR_CODE_SERVER))
            }

            // Retrofit reports I/O and conversion errors here; the Throwable is discarded.
            override fun onFailure(call: Call<FCCoinsResponse>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_GET_COINS, FCError.ERROR_CODE_NETWORK))
            }

        })
    }


    fun requestSyncCoins(activity: Activity, fcCoinsSyncRequest: FCCoinsSyncRequest, callback: FCCallback<FCCoinsResponse>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(authToken: String) {
                FCUserController.authToken = authToken
                callSyncCoins(authToken, fcCoinsSyncRequest, callback)
            }
            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_SYNC_COINS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    private fun callSyncCoins(authToken: String, fcCoinsSyncRequest: FCCoinsSyncRequest, callback: FCCallback<FCCoinsResponse>){
        // Here the request body comes before the token, the reverse of the token-first order in
        // getCoins.
        api.syncCoins(fcCoinsSyncRequest, authToken).enqueue(object : Callback<FCCoinsResponse>{
            override fun onResponse(call: Call<FCCoinsResponse>, response: Response<FCCoinsResponse>) {
                if (response.isSuccessful) callback.onSuccess(
                        BLCommon.getResponseDateTime(response.headers()),
                        FCResponse(response.body(), response.code().toLong()))
                else callback.onFailure(FCError(FCError.ERROR_ID_SYNC_COINS, FCError.ERROR_CODE_SERVER))
            }

            override fun onFailure(call: Call<FCCoinsResponse>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_SYNC_COINS, FCError.ERROR_CODE_NETWORK))
            }

        })
    }


    fun requestGetCoinEvents(activity: Activity, callback: FCCallback<List<CoinEvent>>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(authToken: String) {
                FCUserController.authToken = authToken
                callGetCoinEvents(authToken, callback)
            }
            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_GET_COIN_EVENTS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    private fun callGetCoinEvents(authToken: String, callback: FCCallback<List<CoinEvent>>){
        // The whole event list is decoded from the body in one step and handed over without
        // filtering.
        api.getCoinEvents(authToken).enqueue(object : Callback<List<CoinEvent>>{
            override fun onResponse(call: Call<List<CoinEvent>>, response: Response<List<CoinEvent>>) {

                if (response.isSuccessful) callback.onSuccess(
                        BLCommon.getResponseDateTime(response.headers()),
                        FCResponse(response.body(), response.code().toLong()))
                else callback.onFailure(FCError(FCError.ERROR_ID_GET_COIN_EVENTS, FCError.ERROR_CODE_SERVER))
            }

            // As with the other calls, a network failure carries no detail beyond the error code.
            override fun onFailure(call: Call<List<CoinEvent>>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_GET_COIN_EVENTS, FCError.ERROR_CODE_NETWORK))
            }

        })
    }


}
