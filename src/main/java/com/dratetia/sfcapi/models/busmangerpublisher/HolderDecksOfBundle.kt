/*
 * Mutable holder for a list of FCDeck values, which starts out empty.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.models.decks.FCDeck

class HolderDecksOfBundle {

    var listDecks: List<FCDeck> = ArrayList()
}
