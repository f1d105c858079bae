package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * The question side of a card as the server sends it.
 */
class FCQuestion {
    @SerializedName("imageUrl")
    @Expose
    var imageUrl: String? = null
    @SerializedName("prompt")
    @Expose
    var prompt: String? = null
    @SerializedName("media")
    @Expose
    var media: String? = null
    @SerializedName("promptType")
    @Expose
    var promptType: String? = null
}
