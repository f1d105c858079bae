/*
 * Declares the aggregation service's HTTP calls for Retrofit. The paths are relative, so they
 * resolve against the base URL the controller supplies. Each method returns an unexecuted Call
 * that the caller must enqueue or execute.
 */
package com.dratetia.alespacedrepetition.net.plaaggregation

import com.dratetia.alespacedrepetition.model.plaservice.activitypost.request.ActivityPostRequest
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.response.ActivityPostResponse
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.request.RecomendationRequest
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.RecomendationResponse
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.Session
import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path

interface ApiRequestsPLAA {
    /**
     * Both headers are filled from arguments, so callers choose the token format and content type
     * on every call.
     */
    @POST("aggregation/api/learninganalytics/activities")
    fun postActivity(@Header("X-Authorization")  token: String, @Header("Content-Type") contentType: String, @Body body: ActivityPostRequest): Call<ActivityPostResponse>

    @POST("aggregation/api/learninganalytics/recommendations")
    fun getRecomendation(@Header("X-Authorization") token: String, @Header("Content-Type") contentType: String, @Body body: RecomendationRequest): Call<RecomendationResponse>

    /**
     * Retrofit replaces {deckID} with the URL-encoded deckID argument, and the response body is
     * parsed directly as one Session.
     */
    @GET("aggregation/api/learninganalytics/content/{deckID}")
    fun getSession(@Header("X-Authorization") token: String, @Header("Content-Type") contentType: String, @Path("deckID") deckID: String): Call<Session>

}
