/*
 * Handles account creation on a separate base URL through the same PIAuthApi interface.
 * requestEscrow obtains the ticket that isUserNameValid and createNewUser must be given. This
 * client registers only the Gson converter, so responses arrive as model objects rather than raw
 * strings. requestEscrow, isUserNameValid and passwordReset block the calling thread.
 * createNewUser is asynchronous and reports through NewUserCallback. Failures are reduced to null,
 * false or a NewUserResponseError, and no exception is thrown to callers.
 */
package com.dratetia.authlib.net.service

import android.util.Log

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.account.Constants
import com.dratetia.authlib.callback.NewUserCallback
import com.dratetia.authlib.net.models.NewUserRequest
import com.dratetia.authlib.net.models.NewUserResponseError
import com.dratetia.authlib.net.models.NewUserResponseSuccess

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object PiAccountCreateService {
    private val gson: Gson
    private val api: PIAuthApi

    init {
        // Used only to parse error bodies in createNewUser, because successful bodies are
        // converted by Retrofit.
        gson = GsonBuilder()
            .setLenient()
            .create()

        //use this logging interceptor to log network communication
        val logging = HttpLoggingInterceptor()
        logging.level = HttpLoggingInterceptor.Level.BASIC
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(logging)

        //init retrofit api client
        api = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAccountCreateURL)
            .addConverterFactory(GsonConverterFactory.create())
            .client(httpClient.build())
            .build()
            .create(PIAuthApi::class.java)
    }

    /**
     * Requests an escrow ticket; returns null when none could be obtained.
     */
    fun requestEscrow(): String? {

        val call = api.requestTicket()

        return try {
            val response = call.execute()
            // Both checks are required, so a 2xx other than 200 yields null, the same as a missing
            // ticket or an exception.
            if (response.isSuccessful && response.code() == 200) {
                response.body()?.data?.ticket
            } else {
                null
            }
        } catch (ex: Exception) {
            null
        }
    }

    /**
     * @param ticket required tool to start service, generate using requestEscrow
     * @param username for create new
     */
    fun isUserNameValid(ticket: String, username: String): Boolean? {
        val call = api.requestUserNameAvailability(ticket, username)
        return try {
            val response = call.execute()
            if (response.isSuccessful) {
                // isExists is inverted, so an existing name returns false, meaning not available.
                // If isExists is null, the cast throws and the catch returns false.
                !(response.body()!!.data?.isExists as Boolean)
            } else {
                false
            }
        } catch (ex: Exception) {
            Log.d(Constants.TAG, "Username Validation Error : ${ex.localizedMessage}")
            false
        }
    }

    /**
     * @param clientId registered client id for service
     * @param emailAddress registered emailAddress (email address)
     */
    fun passwordReset(clientId: String, emailAddress: String): Boolean {

        val call =
            api.requestResetPassword(clientId, clientId, emailAddress)

        return try {
            val response = call.execute()
            // Any 2xx status counts as success. The response body is not read.
            return if (response.isSuccessful) {
                response.isSuccessful
            } else {
                false
            }
        } catch (ex: Exception) {
            Log.d(Constants.TAG, "Password reset fail : ${ex.localizedMessage}")
            false
        }
    }


    /**
     * @param userRequest user details for service
     */
    fun createNewUser(
        ticket: String,
        userRequest: NewUserRequest,
        callback: NewUserCallback
    ) {
        // The ticket from requestEscrow must be obtained first and passed here with the user
        // details.
        api.createNewUser(ticket, userRequest)
            .enqueue(object : Callback<NewUserResponseSuccess?> {
                override fun onResponse(
                    call: Call<NewUserResponseSuccess?>?,
                    responseSuccess: Response<NewUserResponseSuccess?>?
                ) {
                    responseSuccess?.apply {
                        when (code()) {
                            // Only 201 is treated as created. Every other status, including 200,
                            // goes to the error branch.
                            201 -> {
                                callback.onResponse(body()!!)
                            }
                            else -> {
                                // If the error body is empty, unparseable, or parses to null, the
                                // fallback uses the HTTP reason phrase, so callback.onError always
                                // receives a non-null error.
                                val resData = try {
                                    gson.fromJson(
                                        responseSuccess.errorBody()?.string(),
                                        NewUserResponseError::class.java
                                    )
                                } catch (ex: Exception) {
                                    Log.d(Constants.TAG, "New User Error : ${ex.message}")
                                    null
                                } ?: NewUserResponseError().apply {
                                    message = responseSuccess.message()
                                }
                                callback.onError(resData)
                            }
                        }
                    }
                }

                // Network failures are logged and passed on with only the throwable's message
                // filled in.
                override fun onFailure(call: Call<NewUserResponseSuccess?>?, t: Throwable?) {
                    Log.d(Constants.TAG, "New User Error : ${t?.message}")
                    callback.onError(NewUserResponseError().apply {
                        message = t?.message
                    })
                }
            })
    }

}
