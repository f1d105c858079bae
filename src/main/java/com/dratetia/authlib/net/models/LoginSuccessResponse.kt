package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class LoginSuccessResponse {
    @SerializedName("status")
    var status: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("access_token")
        var accessToken: String? = null

        @SerializedName("refresh_token")
        var refreshToken: String? = null

        @SerializedName("userId")
        var userId: String? = null
    }
}
