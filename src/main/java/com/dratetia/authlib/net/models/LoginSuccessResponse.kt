/*
 * Gson model of a successful login: a status, plus a data object carrying the access token,
 * refresh token and user id.
 */
package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class LoginSuccessResponse {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("accessToken")
        var accessToken: String? = null

        @SerializedName("refreshToken")
        var refreshToken: String? = null

        @SerializedName("userId")
        var userId: String? = null
    }
}
