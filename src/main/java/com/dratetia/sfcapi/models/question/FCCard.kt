/*
 * Describes one flashcard as Gson reads and writes it. It holds content fields, ownership fields,
 * deleted and archived flags, and nested FCQuestion, FCStats and answer lists. The class is open,
 * so subclasses inherit these mapped fields.
 */
package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dratetia.sfcapi.models.util.EpochTime

open class FCCard {
    @SerializedName("answers")
    @Expose
    var answers: List<FCAnswer>? = null

    @SerializedName("archived")
    @Expose
    var archived: Boolean = false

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
    @SerializedName("deckId")
    @Expose
    var deckId: String? = null
    @SerializedName("deleted")
    @Expose
    var deleted: Boolean = false

    @SerializedName("id")
    @Expose
    var id: String? = null

    @SerializedName("kind")
    @Expose
    var kind: String? = null

    @SerializedName("learningObjectives")
    @Expose
    var learningObjectives: List<Any>? = null

    @SerializedName("question")
    @Expose
    var question: FCQuestion? = null

    @SerializedName("rationale")
    @Expose
    var rationale: String? = null

    @SerializedName("stats")
    @Expose
    var stats: FCStats? = null

    @SerializedName("tags")
    @Expose
    var tags: List<String>? = null

    @SerializedName("tempQuestionId")
    @Expose
    var tempQuestionId: String? = null

    /**
     * Starts as a one-element list holding 0, and keeps that value when the JSON has no
     * correctAnswers key.
     */
    @SerializedName("correctAnswers")
    @Expose
    var correctAnswers: List<Int>? = mutableListOf(0)

    /**
     * Starts as a new EpochTime rather than null.
     */
    @SerializedName("epochTime")
    @Expose
    var epochTime: EpochTime = EpochTime()

    /**
     * Gson builds cards through this no-arg constructor, so every initializer above supplies the
     * default for any key the JSON leaves out.
     */
    constructor() {}


}
