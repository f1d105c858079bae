/*
 * Holds per-card answer statistics that Gson maps by key: boxId, correct and incorrect attempt
 * counts, skips, IDs and lastAswered. Every field is nullable, so a key missing from the JSON
 * leaves null rather than zero.
 */
package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCStats {
    @SerializedName("boxId")
    @Expose
    var boxId: Int? = null
    @SerializedName("correctAttempts")
    @Expose
    var correctAttempts: Int? = null
    @SerializedName("inCorrectAttempts")
    @Expose
    var inCorrectAttempts: Int? = null
    @SerializedName("lastAswered")
    @Expose
    var lastAswered: Long? = null
    @SerializedName("questionId")
    @Expose
    var questionId: Int? = null
    @SerializedName("skips")
    @Expose
    var skips: Int? = null
    @SerializedName("userId")
    @Expose
    var userId: Int? = null

}
