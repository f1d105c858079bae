package com.dratetia.sfcapi.net.service

import com.dratetia.sfcapi.models.feedback.Feedback
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi

import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object FCDataService {

    private val api: FlashCardsApi

    init {
        api = Retrofit.Builder().baseUrl(ApiEndPoints.baseAggregationServiceURL)
                .addConverterFactory(GsonConverterFactory.create())
                .build()
                .create(FlashCardsApi::class.java)
    }

    fun postUserFeedback(authToken: String, feedback: Feedback): Boolean {
        return try{
            // execute() blocks, so this must run off the main thread. True means no exception was
            // thrown and the server answered with a successful HTTP status.
            api.postFeedback(authToken, feedback).execute().isSuccessful
        }catch (e: Exception){
            false
        }

    }

}
