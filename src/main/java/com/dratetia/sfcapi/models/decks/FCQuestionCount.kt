/*
 * Maps a deck id to its question count; the count stays 0 when the JSON omits it.
 */
package com.dratetia.sfcapi.models.decks

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCQuestionCount {

    @SerializedName("deckId")
    @Expose
    var deckId: String? = null

    @SerializedName("questionCount")
    @Expose
    var questionCount: Int = 0

}
