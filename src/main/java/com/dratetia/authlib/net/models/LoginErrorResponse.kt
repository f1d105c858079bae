package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

/**
 * A refused login: code says why, message what the user is shown (or, when consent is
 * required, the escrow ticket).
 */
class LoginErrorResponse {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("message")
    var message: String? = null
}
