/*
 * Sends learning-analytics activity posts and recommendation requests to the aggregation service.
 * One Retrofit client, built on first use of the object, backs both methods. Each method takes the
 * caller's auth token and a request body, queues the call, and reports through its own callback.
 * Replies follow one rule: a transport failure becomes an HTTP-category PLAErrorEvent with no
 * status, a non-2xx reply becomes a server-category event carrying the status, and a 2xx reply
 * hands the parsed body to onSuccess.
 */
package com.dratetia.alespacedrepetition.net.plaaggregation

import com.google.gson.GsonBuilder
import com.dratetia.alespacedrepetition.callback.CallbackActivityPost
import com.dratetia.alespacedrepetition.callback.CallbackGetRecomendation
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.request.ActivityPostRequest
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.response.ActivityPostResponse
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.request.RecomendationRequest
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.RecomendationResponse
import com.dratetia.alespacedrepetition.net.APIEndPoints
import com.dratetia.alespacedrepetition.net.ApiRequestControllerBase
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiRequestControllerPLAA : ApiRequestControllerBase() {

    private val API_URL = APIEndPoints.getSfcAggregationURL()

    private lateinit var request: ApiRequestsPLAA

    /**
     * These are declared above init so their values are already set when the client is built
     * there.
     */
    private var CONNECTION_TIMEOUT_IN_SECONDS = 7L
    private var READ_TIMEOUT_IN_SECONDS = 7L
    private var WRITE_TIMEOUT_IN_SECONDS = 120L

    init {
        try {
            val retrofitBuilder = Retrofit.Builder()
            retrofitBuilder.baseUrl(API_URL)
            // Gson reads and writes Date fields with this pattern: millisecond precision and a
            // numeric zone offset such as +0100. A timestamp in another shape makes conversion
            // throw, which Retrofit reports through onFailure, so it surfaces as an HTTP-category
            // error.
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ").create()))
            retrofitBuilder.client(getLoggingHttpClient(
                    HttpLoggingInterceptor.Level.BASIC,
                    CONNECTION_TIMEOUT_IN_SECONDS, READ_TIMEOUT_IN_SECONDS, WRITE_TIMEOUT_IN_SECONDS).build())
            val retrofit = retrofitBuilder.build()
            request = retrofit.create(ApiRequestsPLAA::class.java)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun postActivity(authToken: String, requestBody: ActivityPostRequest, callback: CallbackActivityPost) {
        // The token goes into the X-Authorization header unchanged, and the content type is set
        // explicitly to JSON.
        val call = request.postActivity(authToken, "application/json", requestBody)

        call.enqueue(object : Callback<ActivityPostResponse> {
            override fun onFailure(call: Call<ActivityPostResponse>, t: Throwable) {
                callback.onFailure(PLAErrorEvent(
                        PLAErrorEvent.ERROR_CODE_POST_ACTIVITY,
                        PLAErrorEvent.ERROR_CATEGORY_HTTP,
                        "",
                        PLAErrorEvent.HTTP_ERROR_CODE_NA))
            }

            override fun onResponse(call: Call<ActivityPostResponse>, response: Response<ActivityPostResponse>) {
                if (response.isSuccessful) {
                    callback.onSuccess(response.body()!!)
                } else{
                    // A 500 reply, for example, arrives here as ERROR_CODE_POST_ACTIVITY with the
                    // server category and code 500.
                    callback.onFailure(PLAErrorEvent(
                            PLAErrorEvent.ERROR_CODE_POST_ACTIVITY,
                            PLAErrorEvent.ERROR_CATEGORY_SERVER,
                            "",
                            response.code()))
                }
            }
        })
    }

    /**
     * Errors from this call are tagged ERROR_CODE_LOAD_SESSION rather than a
     * recommendation-specific code, so callers that tell errors apart will see them as
     * session-loading failures.
     */
    fun getRecomendation(authToken: String, requestBody: RecomendationRequest, callback: CallbackGetRecomendation) {
        val call = request.getRecomendation(authToken, "application/json", requestBody)

        call.enqueue(object : Callback<RecomendationResponse> {

            override fun onFailure(call: Call<RecomendationResponse>, t: Throwable) {
                callback.onFailure(PLAErrorEvent(
                        PLAErrorEvent.ERROR_CODE_LOAD_SESSION,
                        PLAErrorEvent.ERROR_CATEGORY_HTTP,
                        "",
                        PLAErrorEvent.HTTP_ERROR_CODE_NA))
            }

            override fun onResponse(call: Call<RecomendationResponse>, response: Response<RecomendationResponse>) {
                if (response.isSuccessful) {
                    callback.onSuccess(response.body()!!)
                } else{
                    callback.onFailure(PLAErrorEvent(
                            PLAErrorEvent.ERROR_CODE_LOAD_SESSION,
                            PLAErrorEvent.ERROR_CATEGORY_SERVER,
                            "",
                            response.code()))
                }

            }
        })
    }



}
