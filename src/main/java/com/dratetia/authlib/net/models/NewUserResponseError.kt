/*
 * Models an account-creation error body for Gson: top-level code, message and status, plus a
 * nested fault whose most specific code sits at fault.detail.errorcode. Any level is null when the
 * JSON leaves it out.
 */
package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

class NewUserResponseError {
    @SerializedName("code")
    var code: String? = null

    @SerializedName("fault")
    var fault: Fault? = null

    @SerializedName("message")
    var message: String? = null

    @SerializedName("status")
    var status: String? = null

    inner class Detail {
        @SerializedName("errorcode")
        var errorcode: String? = null

    }

    inner class Fault {
        @SerializedName("detail")
        var detail: Detail? = null

        @SerializedName("faultstring")
        var faultstring: String? = null
    }
}
