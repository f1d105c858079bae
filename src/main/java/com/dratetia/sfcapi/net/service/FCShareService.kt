/*
 * Shares content and resolves shared items through the aggregation service. Each operation pairs a
 * public method that gets an auth token from PIAuthLib with an internal method that enqueues the
 * Retrofit call using that token. Before the call starts, the token is also written to
 * FCUserController.authToken, state that other code shares. Results reach the caller through
 * FCCallback: onSuccess gets a value BLCommon derives from the response headers plus an FCResponse
 * holding the body and status code. onFailure gets an FCError telling an auth failure, a non-2xx
 * reply and a transport failure apart. As a Kotlin object, its Retrofit client is built once, on
 * first access, and is shared by every caller.
 */
package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.models.share.resolve.ResolveRequest
import com.dratetia.sfcapi.models.share.resolve.ResolveResponseDTO
import com.dratetia.sfcapi.models.share.resolve.ShareRequest
import com.dratetia.sfcapi.models.share.resolve.ShareResponse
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

object FCShareService {
    private val gson: Gson = GsonBuilder().setLenient().create()
    private val api: FlashCardsApi
    init {

        val interceptor = HttpLoggingInterceptor()
        // BASIC logging keeps headers and bodies out of the log, writing only request and response
        // lines.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client : OkHttpClient.Builder= OkHttpClient.Builder()
        client.addInterceptor(interceptor)

        // Scalars is tried first, so ShareRequest, ResolveRequest and the reply DTOs, which are
        // not plain strings or primitives, are converted by the lenient Gson.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client.build())
            .build()
        api = retrofit.create(FlashCardsApi::class.java)
    }

    /**
     * Fetches the auth token, then requests sharing of the content.
     *
     * @param activity Activity
     * @param shareRequest ShareRequest
     * @param callback FCCallback<ShareResponse>
     */
    fun requestShareContent(activity: Activity, shareRequest: ShareRequest,
                            callback: FCCallback<ShareResponse>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // Storing the token first keeps FCUserController.authToken at the newest value for
                // other code, and the value passed on is read back from it as a String.
                FCUserController.authToken = token
                callShareContent(FCUserController.authToken.toString(), shareRequest, callback)
            }
            // On an auth failure no share call is made, and the library's message is dropped in
            // favour of the not-authorized code.
            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_SHARE_CONTENT, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }


    /**
     * Sharing content Using User auth token and Share request
     *
     * @param authToken String
     * @param request ShareRequest
     * @param callback FCCallback<ShareResponse>
     */
    internal fun callShareContent(authToken: String?, request: ShareRequest?,
                                  callback: FCCallback<ShareResponse>) {
        // Being internal, this lets code in the same module skip the token fetch by passing a
        // token directly, and a null token or request is handed to the API method as it is.
        val call: Call<ShareResponse?> = api.shareContent(request, authToken)
        call.enqueue(object : Callback<ShareResponse?> {
            override fun onResponse(call: Call<ShareResponse?>, response: Response<ShareResponse?>) {
                if (response.isSuccessful) {
                    // On a 2xx reply the header-derived value and the body go back together, with
                    // the Int status code widened to Long for FCResponse, so for example 201
                    // becomes 201L.
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()),
                        FCResponse(response.body()!!, response.code().toLong()))
                } else {
                    // For a non-2xx reply the error body is ignored and only the share id with the
                    // server code is reported.
                    callback.onFailure(
                        FCError(
                            FCError.ERROR_ID_SHARE_CONTENT, FCError.ERROR_CODE_SERVER
                        )
                    )
                }
            }

            // Covers connection and timeout errors as well as failures to build the request or
            // convert the reply.
            override fun onFailure(call: Call<ShareResponse?>, t: Throwable) {
                callback.onFailure(
                    FCError(
                        FCError.ERROR_ID_SHARE_CONTENT, FCError.ERROR_CODE_NETWORK
                    )
                )
            }
        })
    }

    /**
     * Fetches the auth token, then requests resolving of the shared content.
     *
     * @param activity Activity
     * @param sharedItemId String
     * @param resolveRequest ResolveRequest
     * @param callback FCCallback<ResolveResponseDTO>
     */
    fun requestResolveSharedContent(activity: Activity, sharedItemId: String,
                                    resolveRequest: ResolveRequest,
                                    callback: FCCallback<ResolveResponseDTO>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // As with sharing, the shared token is refreshed before the resolve call so both
                // paths leave FCUserController holding the same kind of value.
                FCUserController.authToken = token
                callResolveSharedContent(FCUserController.authToken.toString(), sharedItemId, resolveRequest, callback)
            }
            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_ID_RESOLVE_SHARE_CONTENT, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Resolve shared content Using User auth token and Resolve request
     *
     * @param authToken String
     * @param sharedItemId String
     * @param resolveRequest ResolveRequest
     * @param callback FCCallback<ResolveResponseDTO>
     */
    internal fun callResolveSharedContent(authToken: String?, sharedItemId: String,
                                          resolveRequest: ResolveRequest?,
                                          callback: FCCallback<ResolveResponseDTO>) {
        // The API method receives the request first, then the token, then sharedItemId, which is
        // the order it is passed here.
        val call: Call<ResolveResponseDTO?> = api.resolveSharedContent(resolveRequest,authToken,sharedItemId)
        call.enqueue(object : Callback<ResolveResponseDTO?> {
            override fun onResponse(call: Call<ResolveResponseDTO?>, response: Response<ResolveResponseDTO?>) {
                if (response.isSuccessful) {
                    // Success has the same shape as sharing: any 200 to 299 status yields the
                    // header-derived value and an FCResponse with body and code.
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()),
                        FCResponse(response.body()!!, response.code().toLong()))
                } else {
                    // Failures here carry the resolve id rather than the share id, so callers can
                    // tell the two operations apart.
                    callback.onFailure(
                        FCError(
                            FCError.ERROR_ID_RESOLVE_SHARE_CONTENT, FCError.ERROR_CODE_SERVER
                        )
                    )
                }
            }

            override fun onFailure(call: Call<ResolveResponseDTO?>, t: Throwable) {
                callback.onFailure(
                    FCError(
                        FCError.ERROR_ID_RESOLVE_SHARE_CONTENT, FCError.ERROR_CODE_NETWORK
                    )
                )
            }
        })
    }
}
