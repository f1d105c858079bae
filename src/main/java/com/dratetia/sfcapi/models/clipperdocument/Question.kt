package com.dratetia.sfcapi.models.clipperdocument

/**
 * How the cards made from a clipped text present their question.
 */
class Question {
    var imageUrl: String? = null
    var media: String? = null
    var promptType: String? = null
    var timeout: Int = 0
}
