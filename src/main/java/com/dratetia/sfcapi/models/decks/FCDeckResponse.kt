/*
 * Holds a list of decks together with a server time value.
 */
package com.dratetia.sfcapi.models.decks

open class FCDeckResponse {

    var deckList: ArrayList<FCDeck> = ArrayList()

    var serverTime: Long = 0

}
