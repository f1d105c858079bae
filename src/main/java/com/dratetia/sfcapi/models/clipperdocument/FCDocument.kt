package com.dratetia.sfcapi.models.clipperdocument

/**
 * A clipped text sent to the server to be made into cards of a deck.
 */
class FCDocument {
    var userId: String? = null
    var creatorId: String? = null
    var creatorPlatform: String? = null
    var creatoredSource: String? = null
    var creatoredType: String? = null
    var deckId: String? = null
    var title: String? = null
    var text: String? = null
    var isExpert: Boolean = false
    var question: Question? = null
}
