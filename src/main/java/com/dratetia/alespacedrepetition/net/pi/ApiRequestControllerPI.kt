/*
 * Obtains a login token from the PI endpoint. A Retrofit client is built once, when the object is
 * first used. authenticate() sends the fixed client id and grant type along with the user's
 * credentials. The asynchronous reply becomes either onSuccess with the parsed
 * LoginSuccessResponse or onFailure with a PLAErrorEvent.
 */
package com.dratetia.alespacedrepetition.net.pi

import com.dratetia.alespacedrepetition.callback.CallbackLoginComplete
import com.dratetia.alespacedrepetition.model.pi.LoginSuccessResponse
import com.dratetia.alespacedrepetition.net.APIEndPoints
import com.dratetia.alespacedrepetition.net.ApiRequestControllerBase
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiRequestControllerPI : ApiRequestControllerBase() {

    private val API_URL = APIEndPoints.getPiURL()

    private lateinit var request: ApiRequestsPI

    /**
     * Properties and the init block run in text order, so these timeouts must stay above init;
     * declared below it, they would still read 0 when the client is built.
     */
    private var CONNECTION_TIMEOUT_IN_SECONDS = 7L
    private var READ_TIMEOUT_IN_SECONDS = 7L
    private var WRITE_TIMEOUT_IN_SECONDS = 120L

    var CLIENT_ID = "YOUR_CLIENT_ID"
        private set

    var GRANT_TYPE = "password"
        private set

    init {
        try {
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(API_URL)
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create())
            // Connect and read time out after 7 seconds and writes after 120; BASIC logging
            // records only the request and response lines.
            retrofitBuilder.client(getLoggingHttpClient(
                    HttpLoggingInterceptor.Level.BASIC,
                    CONNECTION_TIMEOUT_IN_SECONDS, READ_TIMEOUT_IN_SECONDS, WRITE_TIMEOUT_IN_SECONDS).build())
            val retrofit = retrofitBuilder.build()
            request = retrofit.create(ApiRequestsPI::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The call is queued rather than executed, so this returns at once and the callback is invoked
     * later.
     */
    fun authenticate(username: String, password: String, callback: CallbackLoginComplete) {
        val call = request.requestToken(
                CLIENT_ID,
                GRANT_TYPE,
                username,
                password)

        call.enqueue(object : Callback<LoginSuccessResponse> {
            override fun onFailure(call: Call<LoginSuccessResponse>, t: Throwable) {
                // No response arrived, for example after a timeout, so there is no status to
                // report and HTTP_ERROR_CODE_NA is used instead.
                callback.onFailure(PLAErrorEvent(
                        PLAErrorEvent.ERROR_CODE_GET_PI_TOKEN,
                        PLAErrorEvent.ERROR_CATEGORY_HTTP,
                        "",
                        PLAErrorEvent.HTTP_ERROR_CODE_NA))

            }

            override fun onResponse(call: Call<LoginSuccessResponse>, response: Response<LoginSuccessResponse>) {
                // isSuccessful means a 2xx status; a 401, for example, reaches onFailure with the
                // server category and code 401.
                if (response.isSuccessful) {
                    callback.onSuccess(response.body()!!)
                } else{
                    callback.onFailure(PLAErrorEvent(
                            PLAErrorEvent.ERROR_CODE_GET_PI_TOKEN,
                            PLAErrorEvent.ERROR_CATEGORY_SERVER,
                            "",
                            response.code()))
                }

            }
        })
    }

}
