package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Request object carrying several cards at once.
 */
open class FCMultiCardRequest {

    /**
     * The cards sent with the request
     */
    @SerializedName("questions")
    @Expose
    var questions: List<FCCard> = ArrayList()
}
