/*
 * Wraps a Retrofit client for flash-card question endpoints: listing questions and preview cards,
 * and creating, updating, deleting and archiving cards. Listing and preview calls use the token
 * already held by FCUserController. Every write first asks PIAuthLib for a token and stores it
 * with FCUserController.setAuthToken. Only then does a private method read that token back and
 * enqueue the HTTP call, so those private methods rely on that order. Each Retrofit callback turns
 * a 2xx response into an FCResponse holding the body and HTTP status, plus the server time taken
 * from the response headers. Non-2xx responses and transport failures become an FCError passed to
 * the caller's onFailure.
 */
package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.models.question.FCArchiveRequest
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCMultiCardRequest
import com.dratetia.sfcapi.models.question.FCPreviewCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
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

/**
 * Each instance builds its own OkHttp client and Retrofit proxy in init, so repeated construction
 * repeats that setup; the only state shared across instances here is the token kept by
 * FCUserController.
 */
class FCCardService {
    private val api: FlashCardsApi

    init {
        val httpLoggingInterceptor = HttpLoggingInterceptor()
        // The interceptor is installed but set to NONE, so it logs nothing; raising the level
        // would start writing request and response traffic to the log.
        httpLoggingInterceptor.level = HttpLoggingInterceptor.Level.NONE
        val httpClient = OkHttpClient.Builder()
        httpClient.addInterceptor(httpLoggingInterceptor)
        // Lenient mode lets Gson accept loosely formed JSON that strict parsing would reject.
        val gson = GsonBuilder()
                .setLenient()
                .create()
        // Retrofit tries converter factories in the order added, so the scalars converter handles
        // plain String bodies, such as the delete and archive responses, before Gson would try to
        // parse them as JSON.
        val retrofit = Retrofit.Builder()
                .baseUrl(ApiEndPoints.baseAggregationServiceURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(httpClient.build())
                .build()
        api = retrofit.create(FlashCardsApi::class.java)
    }

    /**
     * Uses the stored token without refreshing it first, so a token must already have been set,
     * for example by an earlier write request.
     */
    fun requestQuestionList(deckId: String, parentDeckId: String?, isExpertDeck: Boolean,
                            lastUpdated: Long?,
                            callback: FCCallback<FCQuestionResponse>) {

        val authToken = FCUserController.getAuthToken()

        // For a normal deck "d1" the request goes out with parentId "d1" and batchId null; for an
        // expert deck "d1" under parent "p1" it becomes parentId "p1" and batchId "d1".
        var parentId: String = deckId
        var batchId: String? = null

        // Expert decks are fetched through their parent deck, with the deck itself as the batch
        if(isExpertDeck) {
            // parentDeckId is only read for expert decks; Kotlin's toString on a null value yields
            // the text "null", which would then be sent as the parent id.
            parentId = parentDeckId.toString()
            batchId = deckId
        }
        api.getQuestions(parentId = parentId,
                batchId = batchId,
                deckId = deckId,
                archived = false,
                token = authToken.toString(),
                userId = deckId,
                lastUpdated = lastUpdated
        ).enqueue(object : Callback<FCQuestionResponse> {
            override fun onResponse(call: Call<FCQuestionResponse>, response: Response<FCQuestionResponse>) {
                if (response.isSuccessful) {
                    val mQuestionResponse = response.body()
                    // A 2xx response with an empty body still reaches onSuccess, just with null
                    // data inside the FCResponse.
                    if (mQuestionResponse != null) {
                        // The header date is stamped onto the response object itself, and the same
                        // value is read again below for the callback's serverTime argument.
                        val serverDate = BLCommon.getResponseDateTime(response.headers())
                        mQuestionResponse.serverTime = serverDate
                    }
                    val result = FCResponse<FCQuestionResponse>(mQuestionResponse, response.code())

                    val serverTime = BLCommon.getResponseDateTime(response.headers())
                    callback.onSuccess(serverTime, result)
                } else {
                    // Every non-2xx status, whatever the code, is reported as no questions found.
                    val error = FCError(FCError.ERROR_NO_QUESTIONS_FOUND)
                    callback.onFailure(error)
                }
            }

            override fun onFailure(call: Call<FCQuestionResponse>, t: Throwable) {
                // Transport failures here use the server error code rather than the network code
                // used by the other read method.
                val error = FCError(FCError.ERROR_CODE_SERVER)
                callback.onFailure(error)
            }
        })

    }

    /**
     * Like the question list, this sends the stored token without refreshing it; bundleId is
     * passed to the API as pearsonUserId.
     */
    fun requestPreviewCardsList(activity: Activity, fcPreviewCardRequest: FCPreviewCardRequest, bundleId: String,
                                callback: FCCallback<FCQuestionResponse>) {
        val authToken = FCUserController.getAuthToken()
        api.getPreviewCards(fcPreviewCardRequest,
                token = authToken.toString(),
                pearsonUserId = bundleId
        ).enqueue(object : Callback<FCQuestionResponse> {
            override fun onResponse(call: Call<FCQuestionResponse>, response: Response<FCQuestionResponse>) {
                if (response.isSuccessful) {
                    val result = FCResponse<FCQuestionResponse>(response.body(), response.code())
                    val serverTime = BLCommon.getResponseDateTime(response.headers())
                    callback.onSuccess(serverTime, result)
                } else {
                    // These errors carry an operation id plus a code, so callers can tell a server
                    // rejection of this call apart from a network failure.
                    val error = FCError(FCError.ERROR_ID_GET_PREVIEW_CARDS, FCError.ERROR_CODE_SERVER)
                    callback.onFailure(error)
                }
            }

            override fun onFailure(call: Call<FCQuestionResponse>, t: Throwable) {
                val error = FCError(FCError.ERROR_ID_GET_PREVIEW_CARDS, FCError.ERROR_CODE_NETWORK)
                callback.onFailure(error)
            }
        })

    }

    /**
     * The create call is only made inside the token success callback, so if token retrieval fails
     * the API is never contacted and the caller gets a not-authorized error.
     */
    fun requestCreateQuestion(activity: Activity, card: FCCard, callback: FCCallback<FCCard>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                createQuestion(card, callback)
            }

            override fun onFailed(message: String) {
                val error = FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED)
                callback.onFailure(error)
            }
        })
    }


    /**
     * Follows the same token-then-request order as single creation, but tags auth failures with
     * the multi-card operation id.
     */
    fun requestCreateMultipleQuestions(activity: Activity, multiCardRequest: FCMultiCardRequest, callback: FCCallback<FCMultiCardRequest>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                createMultipleQuestions(multiCardRequest, callback)
            }

            override fun onFailed(message: String) {
                val error = FCError(FCError.ERROR_ID_MULTICARD_CRAETION,FCError.ERROR_CODE_USER_NOT_AUTHORIZED)
                callback.onFailure(error)
            }
        })
    }

    private fun createMultipleQuestions(multiCardRequest: FCMultiCardRequest, callback: FCCallback<FCMultiCardRequest>) {
        val token = FCUserController.getAuthToken()
        // The first question's deckId is sent as the deck identifier, so the request needs at
        // least one question; with an empty list, indexing throws before any call is enqueued.
        api.createMultipleQuestion(multiCardRequest, token.toString(), multiCardRequest.questions[0].deckId.toString()).enqueue(object : Callback<FCMultiCardRequest> {
            override fun onResponse(call: Call<FCMultiCardRequest>, response: Response<FCMultiCardRequest>) {
                if (response.isSuccessful) {
                    val multiCardResponse = response.body()
                    val result = FCResponse<FCMultiCardRequest>(multiCardResponse, response.code())
                    val serverTime = BLCommon.getResponseDateTime(response.headers())
                    callback.onSuccess(serverTime, result)
                } else {
                    // Server rejections and transport failures share the multi-card id and differ
                    // only in their code.
                    val error = FCError(FCError.ERROR_ID_MULTICARD_CRAETION, FCError.ERROR_CODE_SERVER)
                    callback.onFailure(error)
                }
            }

            override fun onFailure(call: Call<FCMultiCardRequest>, t: Throwable) {
                val error = FCError(FCError.ERROR_ID_MULTICARD_CRAETION ,FCError.ERROR_CODE_NETWORK)
                callback.onFailure(error)
            }
        })
    }

    /**
     * Both non-2xx responses and transport failures are reported with the server error code, so
     * callers cannot tell the two apart for this call.
     */
    private fun createQuestion(card: FCCard, callback: FCCallback<FCCard>) {
        val token = FCUserController.getAuthToken()
        api.createQuestion(card, token.toString()).enqueue(object : Callback<FCCard> {
            override fun onResponse(call: Call<FCCard>, response: Response<FCCard>) {
                if (response.isSuccessful) {
                    val mCard = response.body()
                    val result = FCResponse<FCCard>(mCard, response.code())
                    val serverTime = BLCommon.getResponseDateTime(response.headers())
                    callback.onSuccess(serverTime, result)
                } else {
                    val error = FCError(FCError.ERROR_CODE_SERVER)
                    callback.onFailure(error)
                }
            }

            override fun onFailure(call: Call<FCCard>, t: Throwable) {
                val error = FCError(FCError.ERROR_CODE_SERVER)
                callback.onFailure(error)
            }
        })
    }

    /**
     * The update runs only after a fresh token has been stored; if token retrieval fails, the
     * caller gets a not-authorized error and no request is made.
     */
    fun requestUpdateQuestion(activity: Activity, questionId: String, card: FCCard, callback: FCCallback<FCCard>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                updateQuestion(questionId, card, callback)
            }

            override fun onFailed(message: String) {
                val error = FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED)
                callback.onFailure(error)
            }
        })

    }

    private fun updateQuestion(questionId: String, card: FCCard, callback: FCCallback<FCCard>) {
        val authToken = FCUserController.getAuthToken()
        // The deck id comes from the card being sent, not from a separate argument, so the card
        // must carry the deck it belongs to.
        api.updateQuestion(questionId, card, authToken.toString(), card.deckId.toString()).enqueue(
                object : Callback<FCCard> {
                    override fun onResponse(call: Call<FCCard>, response: Response<FCCard>) {
                        if (response.isSuccessful) {
                            val mCard = response.body()
                            val result = FCResponse<FCCard>(mCard, response.code())
                            val serverTime = BLCommon.getResponseDateTime(response.headers())
                            callback.onSuccess(serverTime, result)
                        } else {
                            val error = FCError(FCError.ERROR_CODE_SERVER)
                            callback.onFailure(error)
                        }
                    }

                    override fun onFailure(call: Call<FCCard>, t: Throwable) {
                        val error = FCError(FCError.ERROR_CODE_SERVER)
                        callback.onFailure(error)
                    }
                }
        )
    }

    /**
     * The delete takes a local db Card rather than an FCCard, and is sent only after the token has
     * been refreshed.
     */
    fun requestDeleteQuestion(activity: Activity, card: Card, callback: FCCallback<String>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                deleteQuestion(card, callback)
            }

            override fun onFailed(message: String) {
                val error = FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED)
                callback.onFailure(error)
            }
        })

    }


    private fun deleteQuestion(card: Card, callback: FCCallback<String>) {
        val authToken = FCUserController.getAuthToken()
        // Both identifiers come from the local card, and a null id or deckId becomes the text
        // "null" through toString.
        api.deleteQuestion(authToken.toString(), card.deckId.toString(), card.id.toString()).enqueue(
                object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        if (response.isSuccessful) {
                            // The response body is ignored, and success always reports the fixed
                            // string "deleted".
                            val result = FCResponse<String>("deleted", response.code())
                            val serverTime = BLCommon.getResponseDateTime(response.headers())
                            callback.onSuccess(serverTime, result)
                        } else {
                            val error = FCError(FCError.ERROR_CODE_SERVER)
                            callback.onFailure(error)
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        // Transport failures are reported with the network code, unlike creation
                        // and update, which use the server code for both paths.
                        val error = FCError(FCError.ERROR_CODE_NETWORK)
                        callback.onFailure(error)
                    }
                }
        )
    }

    /**
     * The same entry point handles both archiving and unarchiving, and which one happens is
     * decided entirely by the request object.
     */
    fun requestArchive(activity: Activity, request: FCArchiveRequest, callback: FCCallback<String>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                archiveOrUnArchiveCards(request, callback)
            }

            override fun onFailed(message: String) {
                val error = FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED)
                callback.onFailure(error)
            }
        })

    }


    private fun archiveOrUnArchiveCards(request: FCArchiveRequest, callback: FCCallback<String>) {
        val authToken = FCUserController.getAuthToken()
        api.archiveOrUnArchiveCards(request, authToken.toString()).enqueue(
                object : Callback<String> {
                    override fun onResponse(call: Call<String>, response: Response<String>) {
                        if(response.isSuccessful) {
                            // Success always carries the string "deleted", whichever direction the
                            // archive request went, so callers should not branch on the payload.
                            val result = FCResponse<String>("deleted", response.code())
                            val serverTime = BLCommon.getResponseDateTime(response.headers())
                            callback.onSuccess(serverTime, result)
                        } else {
                            val error = FCError(FCError.ERROR_CODE_SERVER)
                            callback.onFailure(error)
                        }
                    }

                    override fun onFailure(call: Call<String>, t: Throwable) {
                        // Network failures keep their own code here, so a caller can retry them
                        // separately from server rejections.
                        val error = FCError(FCError.ERROR_CODE_NETWORK)
                        callback.onFailure(error)
                    }
                }
        )
    }
}
