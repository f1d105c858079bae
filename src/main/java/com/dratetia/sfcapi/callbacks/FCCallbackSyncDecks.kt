/*
 * Delivers server time with an FCDeck list, or an FCError.
 */
package com.dratetia.sfcapi.callbacks

import com.dratetia.sfcapi.models.decks.FCDeck

interface FCCallbackSyncDecks {
    fun onSuccess(serverTime: Long, listDecks: List<FCDeck>)
    fun onFailure(error: FCError)
}
