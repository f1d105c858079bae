/*
 * Wraps the authentication endpoints of PIAuthApi for password login, refresh-token login, EULA
 * retrieval, privacy policy acceptance and profile loading. One Retrofit client and one lenient
 * Gson instance are built once and shared by every call. The methods that take a callback use
 * enqueue and report through it. The other methods use execute, so they block the calling thread
 * and must run off the Android main thread. The token methods return either the access token or a
 * Constants marker string, so callers must check for those markers before using the result as a
 * token.
 */
package com.dratetia.authlib.net.service

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.callback.LoginCompleteCallback
import com.dratetia.authlib.callback.PolicyAcceptCallback
import com.dratetia.authlib.callback.RequestEulaCallback
import com.dratetia.authlib.net.RetrofitErrorCodes
import com.dratetia.authlib.net.RetrofitErrorEvent
import com.dratetia.authlib.net.models.EULAResponce
import com.dratetia.authlib.net.models.LoginErrorResponse
import com.dratetia.authlib.net.models.LoginSuccessResponse
import com.dratetia.authlib.net.models.ResponseAcceptPrivacyPolicy
import com.dratetia.authlib.net.models.policy.PolicyData
import com.dratetia.authlib.net.models.profile.ResponseUserProfile

import java.io.IOException

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * A Kotlin object, so the init block runs once, on first access, before any method can use gson or
 * api.
 */
object PIAuthService {
    private val gson: Gson
    private val api: PIAuthApi

    init {
        // Lenient parsing lets Gson accept loosely formed JSON in the raw String bodies that the
        // methods below parse by hand.
        gson = GsonBuilder()
            .setLenient()
            .create()

        //use this logging interceptor to log network communication
        val logging = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response status line, without headers or
        // bodies, so credentials sent in bodies do not reach the log.
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
        // In the Retrofit chain below, Scalars is registered before Gson, and Retrofit uses the
        // first converter that accepts a type, so Call<String> endpoints receive the raw body text
        // that this class then parses itself.
        httpClient.addInterceptor(logging)

        //init retrofit api client
        api = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAuthenticationURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()
            .create(PIAuthApi::class.java)
    }

    /**
     * @param clientID registered client id for service
     * @param grantType password
     * @param username registered username (email address)
     * @param password registered password
     */
    fun authenticate(
        clientID: String,
        grantType: String,
        username: String,
        password: String,
        callback: LoginCompleteCallback
    ) {

        // enqueue runs the request on a background thread, and on Android Retrofit delivers
        // onResponse and onFailure on the main thread.
        api.requestToken(clientID, grantType, username, password, true)
            .enqueue(object : Callback<String> {
                override fun onResponse(
                    call: Call<String>,
                    responseSuccess: Response<String>
                ) {

                    try {
                        // Only an exact 200 is a success. Any other status, including other 2xx
                        // codes, goes to the errorBody branch.
                        if (responseSuccess.code() == 200) {
                            val response = gson.fromJson(
                                responseSuccess.body().toString(),
                                LoginSuccessResponse::class.java
                            )
                            callback.onSuccess(response)
                        } else {
                            val response = gson.fromJson(
                                responseSuccess.errorBody()!!.string(),
                                LoginErrorResponse::class.java
                            )
                            callback.onFailure(response)
                        }
                    } catch (ex: Exception) {
                        // Catches bad JSON, a missing error body, and any exception thrown by
                        // callback.onSuccess itself, so a throwing success handler ends in
                        // onFailure.
                        val response = LoginErrorResponse().apply {
                            code = Constants.JSON_ERROR_CODE
                            message = Constants.JSON_ERROR
                        }
                        callback.onFailure(response)
                    }
                }

                // Reached on transport errors such as timeouts or no connection. Only the
                // throwable's message is kept, and code stays at the LoginErrorResponse default.
                override fun onFailure(call: Call<String>, t: Throwable) {
                    val response = LoginErrorResponse().apply {
                        message = t.message
                    }
                    callback.onFailure(response)
                }
            })
    }

    /**
     * @param clientID registered client id for service
     * @param grantType password
     * @param username registered username (email address)
     * @param password registered password
     */
    fun authenticate(
        clientID: String,
        grantType: String,
        username: String,
        password: String
    ): String? {
        val call =
            api.requestToken(clientID, grantType, username, password, true)

        // Only IOException is caught. Any other exception, such as a Gson parse error, propagates
        // to the caller.
        return try {
            val response = call.execute()

            if (response.isSuccessful) {
                // isSuccessful covers 200 to 299, but only 200 yields a token. A 204, for example,
                // returns Constants.UPDATE_CREDENTIALS.
                when (response.code()) {
                    200 -> {
                        val loginSuccess: LoginSuccessResponse =
                            gson.fromJson(
                                response.body(),
                                LoginSuccessResponse::class.java
                            )
                        // Returns null when data or accessToken is absent from the JSON, which is
                        // different from the marker strings.
                        loginSuccess.data?.accessToken
                    }
                    else -> Constants.UPDATE_CREDENTIALS
                }
            } else {
                Constants.UPDATE_CREDENTIALS
            }
        } catch (ex: IOException) {
            Constants.INVALID_TOKEN
        }
    }


    /**
     * Authentication using Refresh token.
     * @param refreshToken PiAuthSession.
     * @param clientId registered client id for service
     */
    fun authenticateUsingRefreshToken(refreshToken: String, clientId: String): String? {
        // The token is prefixed before sending, so "abc" is sent as "PiAuthSession=abc". The two
        // true flags are passed unchanged to the API.
        val call = api.getTokenFromRefreshToken(
            "PiAuthSession=$refreshToken",
            clientId,
            true,
            true
        )
        return try {
            val response = call.execute()
            // Uses the same result mapping as the password authenticate: 200 gives the token,
            // other statuses give UPDATE_CREDENTIALS, and IOException gives INVALID_TOKEN.
            if (response.isSuccessful) {
                when (response.code()) {
                    200 -> {
                        val loginSuccess: LoginSuccessResponse =
                            gson.fromJson(
                                response.body(),
                                LoginSuccessResponse::class.java
                            )
                        loginSuccess.data?.accessToken
                    }
                    else -> Constants.UPDATE_CREDENTIALS
                }
            } else {
                Constants.UPDATE_CREDENTIALS
            }
        } catch (ex: IOException) {
            Constants.INVALID_TOKEN
        }
    }

    /**
     * @param escrow required tool to start service, generate using requestEscrow
     */
    fun requestEULA(escrow: String, callback: RequestEulaCallback) {
        api.requestEULA(escrow).enqueue(object : Callback<String> {
            override fun onResponse(
                call: Call<String>?,
                response: Response<String>?
            ) {
                // A null response or any status other than 200 skips parsing and fails with the
                // same message that every failure path here uses.
                if (response != null && response.code() == 200) {
                    val policyData = try {
                        val responce = gson.fromJson(
                            response.body(),
                            EULAResponce::class.java
                        )
                        val data = responce?.data
                        // The EULA value is itself a JSON string and is parsed a second time. An empty or
                        // unreadable body, or a null data or value, yields no PolicyData, reported as a
                        // failure.
                        gson.fromJson(data?.value, PolicyData::class.java)
                    } catch (ex: Exception) {
                        null
                    }
                    if (policyData != null) callback.onSuccess(policyData)
                    else callback.onFailed("Please try again later")
                } else callback.onFailed("Please try again later")
            }

            override fun onFailure(call: Call<String>?, t: Throwable?) {
                callback.onFailed("Please try again later")
            }
        })
    }

    /**
     * @param escrow required tool to start service, generate using requestEscrow
     */
    fun acceptPrivacyPolicy(
        clientID: String,
        escrow: String,
        callback: PolicyAcceptCallback
    ) {
        api.acceptPrivacyPolicy(clientID, escrow)
            .enqueue(object : Callback<ResponseAcceptPrivacyPolicy> {
                override fun onResponse(
                    call: Call<ResponseAcceptPrivacyPolicy>?,
                    response: Response<ResponseAcceptPrivacyPolicy>
                ) {

                    if (response.isSuccessful) {
                        // Calling toString on a nullable value turns a missing token or userId
                        // into the text "null" instead of a Kotlin null.
                        val acceptToken = response.body()!!.data?.accessToken.toString()
                        val userId = response.body()!!.data?.userId.toString()
                        callback.onSuccess(acceptToken, userId)
                    } else {
                        // HTTP errors carry the raw error body text and the real status code under
                        // ERROR_CATEGORY_HTTP.
                        callback.onFailure(
                            RetrofitErrorEvent(
                                RetrofitErrorCodes.ACCEPT_PRIVCY_POLICY,
                                RetrofitErrorEvent.ERROR_CATEGORY_HTTP,
                                response.errorBody()?.string() as String,
                                response.code()
                            )
                        )
                    }
                }

                override fun onFailure(call: Call<ResponseAcceptPrivacyPolicy>?, t: Throwable?) {
                    // Network failures have no status, so the throwable's message is sent under
                    // ERROR_CATEGORY_OTHER with the fixed code -800.
                    callback.onFailure(
                        RetrofitErrorEvent(
                            RetrofitErrorCodes.ACCEPT_PRIVCY_POLICY,
                            RetrofitErrorEvent.ERROR_CATEGORY_OTHER,
                            t?.message.toString(),
                            -800
                        )
                    )
                }
            })
    }

    /**
     * @param userId id of the user whose profile is loaded
     * @param token access token, sent as bearer authorization
     */
    fun getProfile(
        userId: String,
        token: String
    ): ResponseUserProfile? {
        // For example, token "xyz" becomes the header value "Bearer xyz".
        val bearerToken = "Bearer $token"

        val call = api.requestProfile(bearerToken, userId)
        return try {
            val response = call.execute()
            if (response.isSuccessful) {
                // This can still be null when a successful response has an empty body.
                response.body()
            } else {
                null
            }
        } catch (ex: Exception) {
            Log.d(Constants.TAG, "User Profile Lading Fail : ${ex.localizedMessage}")
            null
        }
    }
}
