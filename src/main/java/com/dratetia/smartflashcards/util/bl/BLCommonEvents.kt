/*
 * Holds event-name constants; EVENT_OPEN_A_DECK names the deck-opening event.
 */
package com.dratetia.smartflashcards.util.bl

object BLCommonEvents {
    val EVENT_OPEN_A_DECK = "open_deck"
}
