/*
 * Declares the authentication service's Retrofit calls, relative to a base URL such as
 * ApiEndPoints provides. Account creation centres on one escrow ticket: requestTicket fetches it,
 * and acceptPrivacyPolicy, requestUserNameAvailability, requestEULA and createNewUser take it as a
 * form or path value. Each method returns an unstarted Call that the caller executes or enqueues.
 */
package com.dratetia.authlib.net.service

import com.dratetia.authlib.net.models.EscrowTicket
import com.dratetia.authlib.net.models.NewUserRequest
import com.dratetia.authlib.net.models.NewUserResponseSuccess
import com.dratetia.authlib.net.models.ResponseAcceptPrivacyPolicy
import com.dratetia.authlib.net.models.UserNameResponse
import com.dratetia.authlib.net.models.profile.ResponseUserProfile

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.Path
import retrofit2.http.Query

interface PIAuthApi {
    @FormUrlEncoded
    @POST("login/webcredentials")
    fun requestToken(
        @Field("client_id") clientId: String?,
        @Field("grant_type") grantType: String?,
        @Field("username") username: String?,
        @Field("password") password: String?,
        @Field("isMobile") isMobile: Boolean
    ): Call<String>

    /**
     * Refreshes a token with a session cookie sent unchanged in the Cookie header instead of a
     * token field.
     */
    @FormUrlEncoded
    @POST("login/webtoken")
    fun getTokenFromRefreshToken(
        @Header("Cookie") cookie: String?,
        @Field("client_id") clientId: String?,
        @Field("isMobile") isMobile: Boolean,
        @Field("refresh") refresh: Boolean
    ): Call<String>

    @FormUrlEncoded
    @POST("login/webacceptconsent")
    fun acceptPrivacyPolicy(
        @Field("client_id") clientId: String?,
        @Field("escrowTicket") escrowTicket: String?
    ): Call<ResponseAcceptPrivacyPolicy>

    /**
     * Sends client_id twice, as a URL query value and as a form field, and Retrofit leaves out
     * either one when its value is null.
     */
    @FormUrlEncoded
    @POST("login/forgotusernamepassword")
    fun requestResetPassword(
        @Query("client_id") clientId: String?,
        @Field("client_id") clientIdb: String?,
        @Field("emailaddress") emailaddress: String?
    ): Call<ResponseBody>

    @GET("piui/get-create-account-props")
    fun requestTicket(): Call<EscrowTicket>

    /**
     * Retrofit throws on a null escrowTicket path value before anything is sent, as it does for
     * the other path-based calls here.
     */
    @GET("login/checkUsernameAvailability/{escrowTicket}")
    fun requestUserNameAvailability(
        @Path("escrowTicket") escrowTicket: String?,
        @Query("username") username: String?
    ): Call<UserNameResponse>

    @GET("tokens/escrow/{escrowTicket}")
    fun requestEULA(
        @Path("escrowTicket") escrowTicket: String?
    ): Call<String>

    @POST("login/createAccount/{escrowTicket}")
    fun createNewUser(
        @Path("escrowTicket") escrowTicket: String?,
        @Body user: NewUserRequest?
    ): Call<NewUserResponseSuccess>

    /**
     * The token goes into Authorization unchanged, so the caller must supply any scheme prefix.
     */
    @GET("identityprofiles/{userId}")
    fun requestProfile(
        @Header("Authorization") token: String?,
        @Path("userId") userId: String?
    ): Call<ResponseUserProfile>
}
