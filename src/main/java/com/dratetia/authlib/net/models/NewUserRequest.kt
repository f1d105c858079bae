/*
 * Gson body of a new-account request: the person's names and email, the chosen user name and
 * password, and a client id.
 */
package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class NewUserRequest {
    @SerializedName("firstName")
    var firstName: String? = null

    @SerializedName("lastName")
    var lastName: String? = null

    @SerializedName("email")
    var email: String? = null

    @SerializedName("userName")
    var userName: String? = null

    @SerializedName("password")
    var password: String? = null

    @SerializedName("clientId")
    var clientId: String? = null
}
