package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * One card to archive or restore; type is "archive" or "unarchive".
 */
class FCArchive {
    @SerializedName("questionId")
    @Expose
    var questionId: String? = null
    @SerializedName("type")
    @Expose
    var type: String? = null
}
