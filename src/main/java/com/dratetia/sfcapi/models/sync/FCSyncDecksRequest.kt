package com.dratetia.sfcapi.models.sync

import com.dratetia.sfcapi.models.decks.FCDeck

/**
 * Contains fields that are required to sync the deck to the server
 */
class FCSyncDecksRequest {
    /**
     * One entry of the list body sent by syncDecks; serverDate defaults to 0.
     */
    var serverDate: Long = 0
    var activityType: String? = null
    var activityId: String? = null
    var deckId: String? = null
    var deck: FCDeck? = null
}
