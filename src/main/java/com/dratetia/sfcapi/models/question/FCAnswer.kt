package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One answer option of a card as the server sends it; the server numbers the options.
 */
class FCAnswer {
    @SerializedName("id")
    @Expose
    var id: Int? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
    @SerializedName("value")
    @Expose
    var value: String? = null
    @SerializedName("correct")
    @Expose
    var correct: Boolean = false
    @SerializedName("caseSensitive")
    @Expose
    var caseSensitive: Boolean = false
}
