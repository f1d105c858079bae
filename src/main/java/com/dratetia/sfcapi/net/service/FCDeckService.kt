package com.dratetia.sfcapi.net.service

import android.app.Activity

import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCDeckResponse
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi
import com.dratetia.sfcapi.util.bl.BLCommon

import okhttp3.OkHttpClient
import okhttp3.ResponseBody
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * This class consists operations performed on decks.
 */
class FCDeckService {

    private val SERVER_TIME = "servertime"
    private val api: FlashCardsApi

    init {
        val interceptor = HttpLoggingInterceptor()
        // NONE level keeps request and response lines, headers and bodies of calls made through
        // this client out of the device log.
        interceptor.level = HttpLoggingInterceptor.Level.NONE

        val builder = OkHttpClient.Builder()
        builder.addInterceptor(interceptor)

        // Each FCDeckService builds its own client and Retrofit instance, all against the
        // aggregation service base URL.
        api = Retrofit.Builder()
                .baseUrl(ApiEndPoints.baseAggregationServiceURL)
                .addConverterFactory(ScalarsConverterFactory.create())
                .addConverterFactory(GsonConverterFactory.create())
                .client(builder.build())
                .build()
                .create<FlashCardsApi>(FlashCardsApi::class.java)
    }

    /**
     * Call this method to request the list of decks changed since the last sync.

     * @param activity An Activity which is from where this method is called.
     * *
     * @param lastUpdatedAt last synced time.
     * *
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should be implemented
     * * to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestDeckList(activity: Activity, lastUpdatedAt: Long?, callback: FCCallback<FCDeckResponse>) {
        // Failing to obtain a token ends the request here with not-authorized; the failure message
        // is not passed on to the caller.
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // The token must be stored before the next call, because getDeckList reads it back
                // from FCUserController rather than taking it as an argument.
                FCUserController.setAuthToken(token)
                getDeckList(lastUpdatedAt, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Call this method to retrieve the list of decks changed since the last sync.
     *
     * @param lastUpdatedAt last synced time.
     * *
     * @param callback      A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    private fun getDeckList(lastUpdatedAt: Long?, callback: FCCallback<FCDeckResponse>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        // A missing user id or token fails at once with the same not-authorized error, so no
        // request is queued.
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        api.getDecks(userId, lastUpdatedAt, authToken).enqueue(object : Callback<List<FCDeck>> {
            override fun onResponse(call: Call<List<FCDeck>>, response: Response<List<FCDeck>>) {
                if (response.isSuccessful) {
                    val deckResponse = FCDeckResponse()
                    deckResponse.deckList.addAll(response.body()!!)
                    // The server time comes from the response headers; it is stored in the deck
                    // response and also passed as the first argument of onSuccess.
                    deckResponse.serverTime = BLCommon.getResponseDateTime(response.headers())
                    val fcr = FCResponse(deckResponse, response.code())

                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), fcr)
                } else {
                    // A reply with a non-2xx status is reported as a server error, while a call
                    // that got no reply at all goes to onFailure below as a network error.
                    callback.onFailure(FCError(FCError.ERROR_ID_REQUEST_DECK_LIST, FCError.ERROR_CODE_SERVER))
                }
            }

            override fun onFailure(call: Call<List<FCDeck>>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_ID_REQUEST_DECK_LIST, FCError.ERROR_CODE_NETWORK))
            }
        })
    }

    /**
     * Call this method to request the initial deck list.

     * @param activity An Activity which is from where this method is called.
     * *
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should be implemented
     * * to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestInitialDeckList(activity: Activity, callback: FCCallback<FCDeckResponse>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                // getInitialDeckList is public, so it can also be called directly with a token
                // already stored, skipping the token fetch.
                getInitialDeckList(callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Call this method to retrieve the initial deck list.

     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should be implemented
     * * to interact with caller activity. These callback methods should be overridden by user.
     */
    fun getInitialDeckList(callback: FCCallback<FCDeckResponse>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        api.getInitialDecks(userId, authToken).enqueue(object : Callback<List<FCDeck>> {
            override fun onResponse(call: Call<List<FCDeck>>, response: Response<List<FCDeck>>) {
                if (response.isSuccessful) {
                    val deckResponse = FCDeckResponse()
                    deckResponse.deckList.addAll(response.body()!!)
                    // The initial list always records a server time of 0, while the changed-since
                    // request stores the response date, so the two results can be told apart by
                    // that field.
                    deckResponse.serverTime = 0
                    val fcr = FCResponse(deckResponse, response.code())

                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), fcr)
                } else {
                    // Any non-2xx status on the initial list is reported as no decks found,
                    // whatever the actual code.
                    callback.onFailure(FCError(FCError.ERROR_NO_DECKS_FOUND))
                }
            }

            override fun onFailure(call: Call<List<FCDeck>>, t: Throwable) {
                // Unlike getDeckList, no request id is attached to these errors.
                callback.onFailure(FCError(FCError.ERROR_CODE_NETWORK))
            }
        })
    }


    /**
     * Call this method to create new deck.
     *
     * @param activity The Activity context.
     * @param deck     deck info which has to create
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestCreateDeck(activity: Activity, deck: FCDeck, callback: FCCallback<FCDeck>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                createDeck(deck, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }

        })
    }

    /**
     * Call this method to create new deck.
     *
     * @param deck     deck info which has to create
     *
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    private fun createDeck(deck: FCDeck, callback: FCCallback<FCDeck>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // Only the auth token is sent with the deck; the user id is checked but not included in
        // the request.
        api.createDeck(deck, authToken).enqueue(object : Callback<FCDeck> {
            override fun onResponse(call: Call<FCDeck>, responseSuccess: Response<FCDeck>) {
                if (responseSuccess.isSuccessful) {
                    val response = FCResponse(responseSuccess.body(), responseSuccess.code())

                    callback.onSuccess(BLCommon.getResponseDateTime(responseSuccess.headers()), response)
                } else {
                    // A non-2xx status on create is reported as invalid parameters.
                    callback.onFailure(FCError(FCError.ERROR_INVALID_PARAMETERS))
                }
            }

            override fun onFailure(call: Call<FCDeck>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_CODE_NETWORK))
            }
        })
    }


    /**
     * Call this method to update existing deck.
     *
     * @param activity The Activity context.
     * @param deck     deck info which has to update
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestUpdateDeck(activity: Activity, deck: FCDeck, callback: FCCallback<FCDeck>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                updateDeck(deck, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }

        })
    }

    /**
     * Call this method to update existing deck.
     * @param deck     deck info which has to update
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    private fun updateDeck(deck: FCDeck, callback: FCCallback<FCDeck>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        // The deck must already have an id; a null id throws a NullPointerException here, before
        // any request is sent and without reaching the callback.
        api.updateDeck(deck.id!!, deck, authToken).enqueue(object : Callback<FCDeck> {
            override fun onResponse(call: Call<FCDeck>, responseSuccess: Response<FCDeck>) {
                if (responseSuccess.isSuccessful) {
                    val response = FCResponse(responseSuccess.body(), responseSuccess.code())

                    callback.onSuccess(BLCommon.getResponseDateTime(responseSuccess.headers()), response)
                } else {
                    callback.onFailure(FCError(FCError.ERROR_INVALID_PARAMETERS))
                }
            }

            override fun onFailure(call: Call<FCDeck>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_CODE_NETWORK))
            }
        })
    }


    /**
     * Call this method to delete existing deck.
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestDeleteDeck(activity: Activity, deckID: String, callback: FCCallback<String>) {
        // Unlike the other request methods, this one does not fetch a token first; it uses
        // whatever token an earlier call stored and fails as not authorized when there is none.
        val authToken = FCUserController.getAuthToken()
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        api.deleteDeck(authToken, deckID).enqueue(object : Callback<ResponseBody> {
            override fun onResponse(call: Call<ResponseBody>, response: Response<ResponseBody>) {
                if (response.isSuccessful) {
                    // Delete returns no payload, so success delivers an empty string with the
                    // status code.
                    val fcr = FCResponse("", response.code())

                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), fcr)
                } else {
                    callback.onFailure(FCError(FCError.ERROR_INVALID_PARAMETERS))
                }
            }

            override fun onFailure(call: Call<ResponseBody>, t: Throwable) {
                callback.onFailure(FCError(FCError.ERROR_CODE_NETWORK))
            }
        })
    }


    /**
     * Call this method to copy existing deck.

     * @param activity The Activity context.
     * *
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    fun requestCopyDeck(activity: Activity, sourceDeckId: String, sourceParentDeckId: String?,
                        destinationDeckId: String, isExpertDeck: Boolean, callback: FCCallback<String>) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.setAuthToken(token)
                copyDeck(sourceDeckId, sourceParentDeckId, destinationDeckId, isExpertDeck, callback)
            }

            override fun onFailed(message: String) {
                callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }

        })
    }

    /**
     * Call this method to copy existing deck.
     * @param callback A FCCallback type of interface with the methods onSuccess and onFailure that should
     * * be implemented to interact with caller activity. These callback methods should be overridden by user.
     */
    private fun copyDeck(sourceDeckId: String, sourceParentDeckId: String?, destinationDeckId: String,
                         isExpertDeck: Boolean, callback: FCCallback<String>) {
        val userId = FCUserController.getCurrentUserId()
        val authToken = FCUserController.getAuthToken()
        // For an expert deck the parent deck is copied and the source deck is sent as the child
        val deckId: String
        var parent: String? = null
        if (isExpertDeck) {
            // For an expert deck with source "A" and parent "P", the request copies deck "P" with
            // "A" as parent; otherwise it copies "A" and parent stays null.
            deckId = sourceParentDeckId.toString()
            parent = sourceDeckId
        } else {
            deckId = sourceDeckId
        }


        // The deck ids are worked out before these checks, but nothing is sent unless both user id
        // and token are present.
        if (userId == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }
        if (authToken == null) {
            callback.onFailure(FCError(FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            return
        }

        api.copyDeck(deckId, destinationDeckId, sourceDeckId, parent, authToken, sourceDeckId).enqueue(object : Callback<String> {
            override fun onResponse(call: Call<String>, response: Response<String>) {
                if (response.isSuccessful) {
                    val fcr = FCResponse(response.body(), response.code())
                    callback.onSuccess(BLCommon.getResponseDateTime(response.headers()), fcr)
                } else {
                    // A non-2xx status on copy is reported as a copy failure; the body returned on
                    // success is passed through unchanged as the String payload.
                    callback.onFailure(FCError(FCError.ERROR_COPY_FAILED))
                }
            }

            override fun onFailure(call: Call<String>, t: Throwable) {
                // A copy that gets no reply is reported with the server error code rather than the
                // network code.
                callback.onFailure(FCError(FCError.ERROR_CODE_SERVER))
            }
        })
    }
}
