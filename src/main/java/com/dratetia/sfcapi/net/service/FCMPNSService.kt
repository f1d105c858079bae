/*
 * Registers and removes a push-notification token with the aggregation service over Retrofit. Each
 * operation runs in two steps: a public method first gets an auth token from PIAuthLib, then hands
 * that token and the request data to a method that enqueues the HTTP call. Every outcome reaches
 * the caller only through the FCCallbackRegisterMpnsToken, as onSuccess or as onFailure with an
 * FCError. The FCError code tells an auth failure, a non-2xx reply and a transport failure apart.
 * Each instance builds its own Retrofit client in init, so the api field is set before any method
 * can run.
 */
package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.models.mpns.RegisterTokenRequest
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

class FCMPNSService {
    /**
     * Lenient Gson tolerates slightly malformed JSON, such as unquoted names, and this instance is
     * the one handed to the Gson converter below.
     */
    private val gson: Gson = GsonBuilder().setLenient().create()
    private val api: FlashCardsApi
    init {
        // BASIC logs only the request and response lines with status, size and timing, never
        // headers or bodies.
        val interceptor= HttpLoggingInterceptor()
        interceptor.level= HttpLoggingInterceptor.Level.BASIC

        val client : OkHttpClient.Builder= OkHttpClient.Builder()
        client.addInterceptor(interceptor)

        // Retrofit uses the first factory that accepts a type, so strings and primitives go
        // through the scalars converter and objects such as RegisterTokenRequest fall through to
        // Gson, while ResponseBody replies bypass both.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client.build())
            .build()
        api = retrofit.create(FlashCardsApi::class.java)
    }

    /**
     * Fetches the auth token, then registers the MPNS token from the request
     *
     * @param activity Activity
     * @param request RegisterTokenRequest
     * @param callback FCCallbackRegisterMpnsToken
     */
    fun requestRegisterMPNSToken(activity: Activity, request: RegisterTokenRequest, callback: FCCallbackRegisterMpnsToken) {
        // Nothing is sent until this callback fires, and on failure the registration call is never
        // made and the library's message is dropped in favour of the not-authorized code.
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                registerMPNSToken(token, request, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }

        })
    }


    /**
     * Registers MPNS token using AuthToken
     *
     * @param authToken String
     * @param request RegisterTokenRequest
     * @param callback FCCallbackRegisterMpnsToken
     */
    fun registerMPNSToken(authToken: String, request: RegisterTokenRequest, callback: FCCallbackRegisterMpnsToken) {
        // The content type is passed as its own argument, and enqueue returns at once, with
        // Retrofit on Android delivering the callbacks later on the main thread.
        val call: Call<ResponseBody?> = api.mpnsRegisterToken(request, "application/json", authToken)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                // isSuccessful means a status from 200 to 299, and the body is never read, so any
                // reply in that range counts as registered while every other status becomes the
                // server code.
                if (response.isSuccessful) {
                    callback.onSuccess()
                } else {
                    callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_SERVER))
                }
            }

            // Reached when no HTTP reply arrives, for example on a connection or timeout error,
            // and also when the request cannot be built or the reply converted.
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_NETWORK))
            }
        })
    }

    /**
     * Unregister MPNS token using the given details
     *
     * @param activity Activity
     * @param firebaseToken String
     * @param platform String
     * @param callback FCCallbackRegisterMpnsToken
     */
    fun unregisterMPNSToken(activity: Activity, firebaseToken: String, platform: String,
                            callback: FCCallbackRegisterMpnsToken) {
        // Removal follows the same two steps as registration and only starts once PIAuthLib
        // supplies a token.
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                deleteMPNSToken(token,firebaseToken,platform,callback)
            }
            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }


    /**
     * Removes MPNS token using Auth-Token, FirebaseToken and Platform
     *
     * @param authToken String
     * @param firebaseToken String
     * @param platform String
     * @param callback FCCallbackRegisterMpnsToken
     */
    private fun deleteMPNSToken(authToken: String, firebaseToken: String, platform: String,
                                callback: FCCallbackRegisterMpnsToken) {
        // Arguments reach the API method as token, platform, Firebase token, the reverse of this
        // method's own last two parameters, so keep them aligned when changing either signature.
        val call: Call<ResponseBody?> = api.deleteMPNSToken(authToken,platform,firebaseToken)
        call.enqueue(object : Callback<ResponseBody?> {
            override fun onResponse(call: Call<ResponseBody?>, response: Response<ResponseBody?>) {
                if (response.isSuccessful) {
                    callback.onSuccess()
                } else {
                    callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_SERVER))
                }
            }
            override fun onFailure(call: Call<ResponseBody?>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_REGISTER_MPNS_TOEKN, FCError.ERROR_CODE_NETWORK))
            }
        })
    }
}
