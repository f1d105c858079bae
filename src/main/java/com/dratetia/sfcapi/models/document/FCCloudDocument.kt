package com.dratetia.sfcapi.models.document

/**
 * A cloud file (Google Drive) the server fetches with the user's access token and makes into
 * cards of a deck.
 */
class FCCloudDocument {
    var userId: String? = null
    var accessToken: String? = null
    var fileId: String? = null
    var deckId: String? = null
    var contextId: String? = null
    var creatorId: String? = null
    var creatorPlatform: String? = null
    var creatoredSource: String? = null
    var creatoredType: String? = null
    var examDate: String? = null
    var title: String? = null
    var type: String? = null
    var expert: Boolean = false
}
