package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import java.util.ArrayList

/**
 * Request object carrying the IDs of the questions to preview.
 */
open class FCPreviewCardRequest {

    /**
     * The question IDs sent with the request
     */
    @SerializedName("questionIds")
    @Expose
    var questionIds: List<String> = ArrayList()
}
