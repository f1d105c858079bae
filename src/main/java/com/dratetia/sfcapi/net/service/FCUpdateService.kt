/*
 * Checks the update service for new versions of an app on a platform through a single shared
 * Retrofit client. It reuses the user id and auth token already held in FCUserController, so a
 * token must have been stored earlier, for example by FCSyncService's sync requests. If either
 * value is missing, it fails at once without a network call. The response arrives as raw text and
 * is converted to UpdateData, then handed to the caller with the status code and a timestamp from
 * the headers.
 */
package com.dratetia.sfcapi.net.service

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_CODE_SERVER
import com.dratetia.sfcapi.callbacks.FCError.Companion.ERROR_CODE_USER_NOT_AUTHORIZED
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.models.update.UpdateData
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

object FCUpdateService {

    private val gson: Gson = GsonBuilder().setLenient().create()

    private val api: FlashCardsApi = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(OkHttpClient.Builder().also { client ->
                val logging = HttpLoggingInterceptor()
                // Level NONE makes the interceptor log nothing, and no timeouts are set, so
                // OkHttp's 10-second defaults apply.
                logging.level = HttpLoggingInterceptor.Level.NONE
                client.addInterceptor(logging)
            }.build())
            .build()
            .create(FlashCardsApi::class.java)

    fun checkForUpdates(appName: String, platform: String, callback: FCCallback<UpdateData>) {
        val userId = FCUserController.currentUserId
        val authToken = FCUserController.authToken
        // A missing user id and a missing token both end here with the same not-authorised error,
        // and no request is sent.
        if (userId == null) {
            callback.onFailure(FCError(ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // The endpoint returns raw JSON text, parsed here with the lenient Gson instance
        api.checkForUpdates(appName, platform, authToken).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>?, response: Response<String>) {
                if (response.isSuccessful) {
                    val updateData = gson.fromJson(response.body(), UpdateData::class.java)
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), FCResponse(updateData, response.code()))
                } else {
                    callback.onFailure(FCError(ERROR_CODE_SERVER))
                }
            }

            override fun onFailure(call: Call<String>?, t: Throwable?) {
                // Network failures are reported as ERROR_CODE_SERVER here, while FCSyncService
                // uses ERROR_CODE_NETWORK for the same case.
                callback.onFailure(FCError(ERROR_CODE_SERVER))
            }
        })
    }

}
