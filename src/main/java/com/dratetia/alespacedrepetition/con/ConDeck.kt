package com.dratetia.alespacedrepetition.con

import com.dratetia.alespacedrepetition.db.realm.DatabaseOperations
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardUpdate
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.Card
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA
import java.util.Date

/**
 * <h1>Deck related operations.</h1>
 */
object ConDeck {


    /**
     * To add cards to a deck.
     *
     * @ decId          Deck Id for which the cards to be added.
     * @ listCardDetails List of cards to be added.
     */
    fun addCards(decId: String, listCardDetails: List<PLACardDetails>,
                 databaseOperations: DatabaseOperations) {
        databaseOperations.addCardsToADeck(decId, listCardDetails)
    }

    /**
     * @param deckId       Deck Id
     * @param listCardIds  List of card Ids to be deleted.
     */
    fun deleteCards(deckId: String, listCardIds: List<String>,
                    databaseOperations: DatabaseOperations) {
        databaseOperations.deleteCards(deckId, listCardIds)
    }

    /**
     * To return a card of a deck, or a new card if it is not found.
     *
     * @param decId  Deck Id
     * @param cardId Card Id
     * @return PLACard
     */
    fun getUnmanagedCard(decId: String, cardId: String,
                         databaseOperations: DatabaseOperations): PLACard {
        // Searches every group in the deck; a missing deck or card gives a fresh PLACard, never
        // null.
        val deck = databaseOperations.loadDeck(decId)
        if (deck != null) {
            for (group in deck.listGroups) {
                for (card in group.listCards) {
                    if (card.id.equals(cardId)) {
                        return card
                    }
                }
            }
        }
        return PLACard()
    }

    /**
     * To return a deck.
     *
     * @param deckID Deck Id
     * @return PLADeck
     */
    fun getDeck(databaseOperations: DatabaseOperations, deckID: String): PLADeck? {
        return databaseOperations.loadDeck(deckID)
    }

    /**
     * To delete all decks from the database.
     */
    fun deleteAllDecks(databaseOperations: DatabaseOperations) {
        databaseOperations.deleteAllDecks()
    }


    /**
     * To update a deck id.
     *
     * @param newDeckId  New deck id
     * @param tempDeckID Deck id to be replaced
     */
    fun updateDeckId(databaseOperations: DatabaseOperations, newDeckId: String, tempDeckID: String) {
        databaseOperations.updateDeckId(newDeckId, tempDeckID)
    }

    /**
     * To update a deck id in cards.
     *
     * @param newDeckId  New deck id
     * @param tempDeckID Deck id to be replaced
     */
    fun updateDeckIdOfCards(databaseOperations: DatabaseOperations, newDeckId: String, tempDeckID: String) {
        databaseOperations.updateDeckIdOfCards(newDeckId, tempDeckID)
    }

    /**
     * To update a card id.
     */
    fun updateCardId(databaseOperations: DatabaseOperations, newCardId: String, tempCardID: String) {
        databaseOperations.updateCardId(newCardId, tempCardID)
    }

    /**
     * To update card ids.
     */
    fun updateCardIdS(databaseOperations: DatabaseOperations, listCardIds: List<PLACardUpdate>) {
        databaseOperations.updateCardIds(listCardIds)
    }

    /**
     * To reset the progress.
     *
     * @param deckId Deck Id
     */
    fun resetProgress(databaseOperations: DatabaseOperations, deckId: String) {
        val deck: PLADeck? = databaseOperations.loadDeck(deckId)
        deck?.let {
            // The range is inclusive, so cards in the mastered group are reset too.
            for (groupIndex in PLAGroup.inPlayGroup1Index..PLAGroup.masteredGroupIndex) {
                val group = deck.listGroups[groupIndex]
                // Iterates over a copy so the loop is unaffected if transferCard changes this
                // group's list.
                for (card in ArrayList(group.listCards)) {
                    // Kinds not matched below keep the confidence type.
                    var cardType = BLCommonPLA.CARD_TYPE_CONFIDENCE
                    if (card.kind.equals(BLCommonPLA.CARD_KIND_SHORT_ANSWER)) {
                        cardType = BLCommonPLA.CARD_TYPE_CONFIDENCE
                    } else if (card.kind.equals(BLCommonPLA.CARD_KIND_MULTIPLE_CHOICE)) {
                        cardType = BLCommonPLA.CARD_TYPE_MULTIPLE_CHOICE
                    } else if (card.kind.equals(BLCommonPLA.CARD_KIND_ALL)) {
                        cardType = BLCommonPLA.CARD_TYPE_MULTIPLE_CHOICE
                    }
                    // Every card goes to the unplayed group, stamped with the current time. Throws
                    // if the deck id is null.
                    databaseOperations.transferCard(deck.id!!, PLAGroup.unPlayedGroupIndex,
                            card, Date(), cardType, false)
                }
            }
        }
    }

    /**
     * To sync offline data with data from PLA Service.
     *
     * @param deckId       Deck Id
     * @param listCards List of cards from PLA Service.
     */
    fun syncOfflineWithOnline(databaseOperations: DatabaseOperations,
                              deckId: String, listCards: List<Card>) {
        databaseOperations.transferCardsAccordingToOnline(deckId, listCards)
    }

    /**
     * To return the Last Played Date.
     *
     * @param deckId Deck Id
     * @return Date
     */
    fun getLastPlayedDate(databaseOperations: DatabaseOperations, deckId: String): Date? {
        return databaseOperations.getLastPlayedDate(deckId)
    }
}
