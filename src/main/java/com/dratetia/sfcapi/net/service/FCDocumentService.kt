/*
 * Both requests go through one Retrofit client, built once per service instance against
 * ApiEndPoints.baseAggregationServiceURL. Each request first asks PIAuthLib for a token. Only
 * after the token arrives does it enqueue the API call, passing the document, a JSON content type
 * and the token. Every outcome reaches the caller's callback as success or as an FCError whose
 * code tells the stage that failed: token lookup (not authorized), transport or parsing (network),
 * or a non-success reply (server). The cloud-document path hands back the returned questions,
 * while the text path reports success only.
 */
package com.dratetia.sfcapi.net.service

import androidx.appcompat.app.AppCompatActivity

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallbackCardsFromText
import com.dratetia.sfcapi.callbacks.FCCallbackCloud
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.models.clipperdocument.FCDocument
import com.dratetia.sfcapi.models.cloudupload.QuestionResponse
import com.dratetia.sfcapi.models.document.FCCloudDocument
import com.dratetia.sfcapi.net.ApiEndPoints
import com.dratetia.sfcapi.net.FlashCardsApi

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * Asks the server to make cards from a cloud document or from a clipped text.
 */
class FCDocumentService {
    /**
     * Lenient parsing lets Gson accept slightly malformed JSON, such as unquoted names, that
     * strict mode would reject.
     */
    private val gson: Gson = GsonBuilder().setLenient().create()
    private val api: FlashCardsApi
    init {
        val interceptor = HttpLoggingInterceptor()
        // BASIC logs only the request line and the response status, time and size, never headers
        // or bodies.
        interceptor.level = HttpLoggingInterceptor.Level.BASIC

        val client: OkHttpClient.Builder = OkHttpClient.Builder()
        client.addInterceptor(interceptor)

        // Retrofit tries converter factories in the order they are added, so String and primitive
        // bodies are handled as plain text and everything else falls through to Gson.
        val retrofit = Retrofit.Builder()
            .baseUrl(ApiEndPoints.baseAggregationServiceURL)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(client.build())
            .build()
        // The proxy is created once here and reused by every request this instance makes.
        api = retrofit.create(FlashCardsApi::class.java)
    }

    /**
     * Fetches the auth token, then asks the server to make cards from the cloud document
     *
     * @param activity AppCompatActivity
     * @param document FCCloudDocument
     * @param callback FCCallbackCloud
     */
    fun requestCreateCardsFromCloudDocs(activity: AppCompatActivity, document: FCCloudDocument, callback: FCCallbackCloud) {
        // No token is kept between calls, so each request runs its own token lookup first.
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                // The call is built inside the token callback, so a failed lookup never reaches
                // the network.
                val call = api.createCardsCloudUpload(document, "application/json", token)
                call.enqueue(object : Callback<List<QuestionResponse>> {
                    override fun onResponse(call: Call<List<QuestionResponse>>, response: Response<List<QuestionResponse>>) {
                        val body = response.body()
                        // A 2xx reply with no body, such as a 204, gives a null body and is
                        // reported as a server error, not as an empty list.
                        if (response.isSuccessful && body != null) {
                            // toMutableList copies the parsed list into a new mutable list for the
                            // callback.
                            callback.onSuccess(body.toMutableList())
                        } else {
                            callback.onFailure(FCError(FCError.ERROR_ID_CLOUD_DOCUMENT_UPLOAD, FCError.ERROR_CODE_SERVER))
                        }
                    }

                    // Retrofit calls this for I/O errors and also when the body cannot be
                    // converted, so a malformed reply surfaces here as a network error.
                    override fun onFailure(call: Call<List<QuestionResponse>>, t: Throwable) {
                        callback.onFailure(FCError(FCError.ERROR_ID_CLOUD_DOCUMENT_UPLOAD, FCError.ERROR_CODE_NETWORK))
                    }
                })
            }

            override fun onFailed(message: String) {
                // The message from the auth library is dropped; the caller only sees the
                // not-authorized code.
                callback.onFailure(FCError(FCError.ERROR_ID_CLOUD_DOCUMENT_UPLOAD, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }

    /**
     * Fetches the auth token, then asks the server to make cards from the text
     *
     * @param activity AppCompatActivity
     * @param document FCDocument
     * @param callback FCCallbackCardsFromText
     */
    fun requestCreateCardsFromText(activity: AppCompatActivity, document: FCDocument, callback: FCCallbackCardsFromText) {
        PIAuthLib.getAuthToken(activity, object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                val call = api.createCardsFromText(document, "application/json", token)
                call.enqueue(object : Callback<List<QuestionResponse>> {
                    override fun onResponse(call: Call<List<QuestionResponse>>, response: Response<List<QuestionResponse>>) {
                        // The reply body is ignored here: any 2xx status counts as success, even
                        // one with no body.
                        if (response.isSuccessful) {
                            callback.onSuccess()
                        } else {
                            callback.onFailure(FCError(FCError.ERROR_ID_CREATE_CARDS_FROM_TEXTS, FCError.ERROR_CODE_SERVER))
                        }
                    }

                    override fun onFailure(call: Call<List<QuestionResponse>>, t: Throwable) {
                        callback.onFailure(FCError(FCError.ERROR_ID_CREATE_CARDS_FROM_TEXTS, FCError.ERROR_CODE_NETWORK))
                    }
                })
            }

            override fun onFailed(message: String) {
                // The text path maps a failed token lookup to the same not-authorized code as the
                // cloud path, under its own error id.
                callback.onFailure(FCError(FCError.ERROR_ID_CREATE_CARDS_FROM_TEXTS, FCError.ERROR_CODE_USER_NOT_AUTHORIZED))
            }
        })
    }
}
