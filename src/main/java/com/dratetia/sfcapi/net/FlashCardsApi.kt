/*
 * Declares the Retrofit service for the flash-card backend. Each method maps to one HTTP request,
 * and calling it only builds a Call, which sends nothing until execute or enqueue. Most paths
 * start with the aggregation/ prefix and resolve against the base URL that the Retrofit instance
 * is built with. Most calls pass the auth token in the X-Authorization header. User-scoped
 * question calls also add a fixed x-Resource-Type header and put the user id in x-Resource-Id.
 * Bodies and responses are converted by whatever converter that Retrofit instance has.
 */
package com.dratetia.sfcapi.net

import com.dratetia.sfcapi.db.models.coin.CoinEvent
import com.dratetia.sfcapi.inapp.ReceiptData
import com.dratetia.sfcapi.models.categories.FCCategory
import com.dratetia.sfcapi.models.clipperdocument.FCDocument
import com.dratetia.sfcapi.models.cloudupload.QuestionResponse
import com.dratetia.sfcapi.models.coins.FCCoinsResponse
import com.dratetia.sfcapi.models.coins.FCCoinsSyncRequest
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.sfcapi.models.decks.FCQuestionCount
import com.dratetia.sfcapi.models.document.FCCloudDocument
import com.dratetia.sfcapi.models.feedback.Feedback
import com.dratetia.sfcapi.models.mpns.RegisterTokenRequest
import com.dratetia.sfcapi.models.purchase.FCPurchaseInitResponse
import com.dratetia.sfcapi.models.purchase.FcPurchaseInitRequest
import com.dratetia.sfcapi.models.question.FCArchiveRequest
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCMultiCardRequest
import com.dratetia.sfcapi.models.question.FCPreviewCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.sfcapi.models.share.resolve.ResolveRequest
import com.dratetia.sfcapi.models.share.resolve.ResolveResponseDTO
import com.dratetia.sfcapi.models.share.resolve.ShareRequest
import com.dratetia.sfcapi.models.share.resolve.ShareResponse
import com.dratetia.sfcapi.models.sync.FCSyncCardsRequest
import com.dratetia.sfcapi.models.sync.FCSyncCardsResponse
import com.dratetia.sfcapi.models.sync.FCSyncDecksRequest
import com.dratetia.sfcapi.models.user.FCUSER

import okhttp3.MultipartBody
import okhttp3.RequestBody
import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.Headers
import retrofit2.http.Multipart
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Part
import retrofit2.http.Path
import retrofit2.http.Query

interface FlashCardsApi {

    /**
     * Fetches a deck's questions. The parameter names differ from the query keys: parentId fills
     * deckId, deckId fills deck, batchId fills userDeckId and archived fills isDeleted. A null
     * batchId or lastUpdated leaves that query parameter out of the URL, so updatedAfter is sent
     * only when a time is given.
     */
    @Headers("x-Resource-Type:user")
    @GET("aggregation/api/v1/questions")
    fun getQuestions(@Query("deckId") parentId: String, @Query("userDeckId") batchId: String?,
                     @Query("deck") deckId: String, @Query("isDeleted") archived: Boolean,
                     @Header("X-Authorization") token: String,
                     @Header("x-Resource-Id") userId: String,
                     @Query("updatedAfter") lastUpdated: Long?): Call<FCQuestionResponse>

    /**
     * Unlike the other question calls, this one uses the unversioned path and sends no
     * x-Resource-Id header, only the static resource type.
     */
    @Headers("x-Resource-Type:user")
    @POST("aggregation/api/questions")
    fun createQuestion(@Body card: FCCard, @Header("X-Authorization") authToken: String): Call<FCCard>

    /**
     * Replaces one question, with its id in the path and the card as the body.
     */
    @Headers("x-Resource-Type:user")
    @PUT("aggregation/api/v1/questions/{questionId}")
    fun updateQuestion(@Path("questionId") questionID: String, @Body card: FCCard,
                       @Header("X-Authorization") token: String,
                       @Header("x-Resource-Id") userId: String): Call<FCCard>

    /**
     * Creates several questions in one request; the response is read back as the same request
     * type.
     */
    @Headers("x-Resource-Type:user")
    @POST("aggregation/api/v1/questions/multiple")
    fun createMultipleQuestion(@Body card: FCMultiCardRequest,
                       @Header("X-Authorization") token: String,
                       @Header("x-Resource-Id") userId: String): Call<FCMultiCardRequest>

    /**
     * Deletes questions in bulk; all ids travel as the single questionIds query value, so several
     * ids must already be combined into that one string.
     */
    @Headers("x-Resource-Type:user")
    @DELETE("aggregation/api/v1/questions/user/multiple")
    fun deleteQuestion(
            @Header("X-Authorization") token: String,
            @Header("x-Resource-Id") userId: String,
            @Query("questionIds") questionId: String): Call<String>

    /**
     * Copies questions from the source deck into the destination deck; a null sourceUserDeckId
     * leaves that query parameter out.
     */
    @Headers("x-Resource-Type:user")
    @POST("aggregation/api/v1/questions/copy")
    fun copyDeck(@Query("sourceDeckId") sourceDeckId: String,
                 @Query("destinationDeckId") destinationDeckId: String,
                 @Query("deckId") deckId: String,
                 @Query("sourceUserDeckId") sourceUserDeckId: String?,
                 @Header("X-Authorization") authToken: String,
                 @Header("x-Resource-Id") userId: String): Call<String>

    /**
     * Unlike the aggregation calls, the coin endpoints here sit directly under api/.
     */
    @GET("api/points")
    fun getCoinEvents(@Header("X-Authorization") token: String): Call<List<CoinEvent>>

    /**
     * Fetches a user by name and sends no auth header.
     */
    @GET("aggregation/api/users/{user}")
    fun getUser(@Path("user") username: String): Call<FCUSER>

    @GET("api/events/{userId}")
    fun getCoins(@Header("X-Authorization") token: String, @Path("userId") userId: String): Call<FCCoinsResponse>

    @POST("api/events/")
    fun syncCoins(@Body event: FCCoinsSyncRequest, @Header("X-Authorization") token: String): Call<FCCoinsResponse>

    @GET("aggregation/api/categories")
    fun getCategories(@Header("X-Authorization") authToken: String): Call<List<FCCategory>>

    /**
     * Overloads the path-based getDecks below, and Kotlin picks between them by argument types.
     * This one sends userId, createdAt and updatedAt as query strings.
     */
    @GET("aggregation/api/decks")
    fun getDecks(@Query("userId") userId: String, @Query("createdAt") createdAt: String,
                 @Query("updatedAt") updatedAt: String, @Header("X-Authorization") token: String): Call<List<FCDeck>>

    @POST("aggregation/api/decks")
    fun createDeck(@Body deck: FCDeck, @Header("X-Authorization") authToken: String): Call<FCDeck>

    @PUT("aggregation/api/decks/{id}")
    fun updateDeck(@Path("id") id: String, @Body deck: FCDeck, @Header("X-Authorization") authToken: String): Call<FCDeck>

    /**
     * Logs in by posting the username and password as a form-encoded body under the keys
     * j_username and j_password; the reply is read as a string.
     */
    @FormUrlEncoded
    @POST("aggregation/api/authentication")
    fun authenticate(@Field("j_username") username: String, @Field("j_password") password: String): Call<String>

    /**
     * Fetches a user's decks; a null last_sync_date drops updatedAfter, so no time filter is sent.
     */
    @GET("aggregation/api/decks/users/{user}")
    fun getDecks(@Path("user") user: String, @Query("updatedAfter") last_sync_date: Long?,
                 @Header("X-Authorization") authToken: String): Call<List<FCDeck>>

    @GET("aggregation/api/decks/onbording/users/{user}")
    fun getInitialDecks(@Path("user") user: String, @Header("X-Authorization") token: String): Call<List<FCDeck>>

    /**
     * Sends a list of deck sync entries in one PUT and reads back the resulting decks.
     */
    @PUT("aggregation/api/sync/decks")
    fun syncDecks(@Header("X-Authorization") authToken: String, @Body deckrequestList: List<FCSyncDecksRequest>): Call<List<FCDeck>>

    /**
     * Card counterpart of syncDecks; the reply wraps the cards in FCSyncCardsResponse.
     */
    @PUT("aggregation/api/sync/questions")
    fun syncCards(@Header("X-Authorization") authToken: String, @Body deckrequestList: List<FCSyncCardsRequest>): Call<FCSyncCardsResponse>

    @POST("aggregation/api/account/reset_password/init")
    fun resetPassword(@Body email: String): Call<String>

    /**
     * Retrofit applies the Content-Type argument as the body's media type rather than as an extra
     * header; the same holds for the text and cloud card uploads.
     */
    @POST("aggregation/api/notifications/register")
    fun mpnsRegisterToken(@Body request: RegisterTokenRequest, @Header("Content-Type") content: String,
                          @Header("X-Authorization") token: String): Call<ResponseBody?>

    /**
     * Asks for update information for an app name and platform; the reply is read as a raw string.
     */
    @GET("aggregation/api/version")
    fun checkForUpdates(@Query("appName") app_type: String, @Query("platform") platform_name: String,
                        @Header("X-Authorization") authToken: String): Call<String>

    @POST("aggregation/api/feedback")
    fun postFeedback(@Header("X-Authorization") authToken: String, @Body feedback: Feedback): Call<Feedback>

    /**
     * Deletes decks in bulk, with all ids in the single deckIds query value.
     */
    @DELETE("aggregation/api/decks/multiple")
    fun deleteDeck(@Header("X-Authorization") authToken: String, @Query("deckIds") deckID: String): Call<ResponseBody>

    @POST("aggregation/api/archive")
    fun archiveOrUnArchiveCards(@Body archiveRequest: FCArchiveRequest, @Header("X-Authorization") authToken: String): Call<String>

    @GET("aggregation/api/questions/count")
    fun getNoOfQuestions(@Header("X-Authorization") authToken: String, @Query("deckId") deckID: String): Call<FCQuestionCount>

    /**
     * Uploads a document as multipart form data, with each text field in its own named part.
     * Retrofit skips a null file part, and no auth header is sent.
     */
    @Multipart
    @POST("aggregation/api/aggregated_questions")
    fun uploadDocumentFile(@Part uploadFile: MultipartBody.Part?,
                           @Part("deckId") deckId: RequestBody,
                           @Part("examDate") examDate: RequestBody,
                           @Part("isExpert") isExpert: RequestBody,
                           @Part("title") title: RequestBody,
                           @Part("userId") userId: RequestBody): Call<ResponseBody>

    @POST("aggregation/api/aggregated_questions/text")
    fun createCardsFromText(@Body document: FCDocument, @Header("Content-Type") content: String,
                            @Header("X-Authorization") authToken: String): Call<List<QuestionResponse>>

    @POST("aggregation/api/cards/cloud")
    fun createCardsCloudUpload(@Body cloudDocument: FCCloudDocument, @Header("Content-Type") content: String,
                               @Header("X-Authorization") authToken: String): Call<List<QuestionResponse>>

    /**
     * Uses the bundle resource type rather than user, takes the id in x-Resource-Id, and accepts a
     * nullable request body.
     */
    @Headers("x-Resource-Type:bundle")
    @POST("aggregation/api/v1/questions/preview")
    fun getPreviewCards(@Body previewRequest: FCPreviewCardRequest?,
                        @Header("X-Authorization") token: String,
                        @Header("x-Resource-Id") pearsonUserId: String): Call<FCQuestionResponse>

    /**
     * getProducts and getResults hit the same store path and differ only in the query key,
     * subjectName versus searchQuery; a null query value is left out.
     */
    @GET("aggregation/api/store/users/{userId}")
    fun getProducts(@Header("X-Authorization") token: String?,
                    @Path("userId") userId: String?,
                    @Query("subjectName") searchQuery: String?): Call<FCProduct>

    @GET("aggregation/api/store/users/{userId}")
    fun getResults(@Header("X-Authorization") token: String?,
                   @Path("userId") userId: String?,
                   @Query("searchQuery") searchQuery: String?): Call<FCProduct>

    /**
     * Both purchaseDeck overloads share one path. This one sends no body and reads a deck, while
     * the next sends the receipt and reads a string.
     */
    @POST("aggregation/api/store/purchase/decks/{deckId}/users/{userId}")
    fun purchaseDeck(@Header("X-Authorization") token: String?,
                     @Path("userId") userId: String?,
                     @Path("deckId") deckId: String?): Call<FCDeck>

    @POST("aggregation/api/store/purchase/decks/{deckId}/users/{userId}")
    fun purchaseDeck(@Header("X-Authorization") token: String?,
                     @Path("userId") userId: String?,
                     @Path("deckId") deckId: String?,
                     @Body receipt: ReceiptData):
            Call<String>

    /**
     * Buys a bundle for the user, posting the receipt as the body.
     */
    @POST("aggregation/api/store/purchase/bundles/{bundleId}/users/{userId}")
    fun purchaseBundle(@Header("X-Authorization") token: String?,
                       @Path("userId") userId: String?,
                       @Path("bundleId") bundleId: String?,
                       @Body receipt: ReceiptData):
            Call<String>

    /**
     * Checks a purchase of the given type and id before buying; a null type or id is left out of
     * the query.
     */
    @GET("aggregation/api/store/purchase/prevalidation")
    fun preValidatePurchase(@Header("X-Authorization") token: String?,
                            @Query("type") type: String?,
                            @Query("id") id: String?):
            Call<String>

    /**
     * The leading slash makes Retrofit resolve this path from the host root, dropping any path on
     * the base URL, and the path has no aggregation prefix.
     */
    @POST("/api/store/purchase/init")
    fun initPurchase(
            @Body request: FcPurchaseInitRequest, @Header("X-Authorization") token: String)
            : Call<FCPurchaseInitResponse>

    /**
     * Removes a push token registered for a platform, with both the platform and the token placed
     * in the path.
     */
    @DELETE("aggregation/api/notifications/platforms/{platform}/tokens/{token}")
    fun deleteMPNSToken(@Header("X-Authorization") authToken: String?, @Path("platform") platform: String?, @Path("token") token: String?): Call<ResponseBody?>

    /**
     * Lists the decks of an expert bundle for a user.
     */
    @GET("aggregation/api/users/{userId}/bundle/expert/{bundleId}/decks")
    fun getDecksOfBundle(@Header("X-Authorization") token: String?,
                         @Path("userId") userId: String,
                         @Path("bundleId") bundleId: String): Call<List<FCDeck>>

    /**
     * Asks for a share link to the content in the request.
     */
    @POST("aggregation/api/share")
    fun shareContent(@Body request: ShareRequest?, @Header("X-Authorization") authToken: String?): Call<ShareResponse?>

    /**
     * Resolves the shared item into the user's own copy.
     */
    @POST("aggregation/api/share/{sharedItemId}/resolve")
    fun resolveSharedContent(@Body request: ResolveRequest?, @Header("X-Authorization") authToken: String?,
                             @Path("sharedItemId") sharedItemId: String): Call<ResolveResponseDTO?>
}
