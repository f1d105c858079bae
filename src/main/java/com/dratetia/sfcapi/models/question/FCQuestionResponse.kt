package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCQuestionResponse {

    /**
     * The List of question data
     */
    @SerializedName("questions")
    @Expose
    val cards: List<FCCard>? = null

    /**
     * Time stamp of the server
     */
    var serverTime: Long = 0

}
