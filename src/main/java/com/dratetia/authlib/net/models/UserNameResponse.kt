/*
 * Gson model of a user-name check; data.isExists stays null when absent.
 */
package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class UserNameResponse {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("isExists")
        var isExists: Boolean? = null
    }
}
