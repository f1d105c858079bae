package com.dratetia.authlib.net.models

import com.google.gson.annotations.SerializedName

/**
 * The escrow ticket's content: data.value is the policy data as JSON text.
 */
class EULAResponce {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("value")
        var value: String? = null
    }
}
