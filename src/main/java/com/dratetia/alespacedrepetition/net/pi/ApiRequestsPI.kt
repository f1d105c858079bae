/*
 * Retrofit declaration of the PI login: requestToken posts the four credentials as URL-encoded
 * form fields to login/webcredentials and yields a LoginSuccessResponse call.
 */
package com.dratetia.alespacedrepetition.net.pi

import com.dratetia.alespacedrepetition.model.pi.LoginSuccessResponse
import retrofit2.Call
import retrofit2.http.Field
import retrofit2.http.FormUrlEncoded
import retrofit2.http.POST

interface ApiRequestsPI {
    @FormUrlEncoded
    @POST("login/webcredentials")
    fun requestToken(@Field("client_id") clientId: String, @Field("grant_type") grantType: String,
                     @Field("username") username: String, @Field("password") password: String): Call<LoginSuccessResponse>
}
