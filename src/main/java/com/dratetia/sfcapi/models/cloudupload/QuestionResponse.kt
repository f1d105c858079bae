/*
 * Gson data model for one question record and its metadata, filled field by field from the JSON
 * keys named in each @SerializedName. Every property is nullable or defaults to null, so a key
 * missing from the payload simply leaves that property null.
 */
package com.dratetia.sfcapi.models.cloudupload

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class QuestionResponse {
    @SerializedName("creatorId")
    @Expose
    var creatorId: String? = null
    @SerializedName("creatorPlatform")
    @Expose
    var creatorPlatform: String? = null
    @SerializedName("creatoredSource")
    @Expose
    var creatoredSource: String? = null
    @SerializedName("creatoredType")
    @Expose
    var creatoredType: String? = null
    @SerializedName("learningObjectives")
    @Expose
    var learningObjectives: List<String>? = null
    @SerializedName("tags")
    @Expose
    var tags: List<String>? = null
    @SerializedName("question")
    @Expose
    var question: Question? = null
    @SerializedName("answers")
    @Expose
    var answers: List<Answer>? = null
    @SerializedName("deckId")
    @Expose
    var deckId: String? = null
    /**
     * Typed as Any, so Gson keeps whatever JSON shape arrives as its generic map, list, string,
     * number or boolean; callers must check the runtime type before use.
     */
    @SerializedName("correctAnswers")
    @Expose
    var correctAnswers: Any? = null
    @SerializedName("kind")
    @Expose
    var kind: String? = null
    @SerializedName("stats")
    @Expose
    var stats: Any? = null
    @SerializedName("rationale")
    @Expose
    var rationale: String? = null

}
