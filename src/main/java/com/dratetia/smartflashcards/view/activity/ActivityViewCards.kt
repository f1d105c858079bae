/*
 * Lists the cards of the currently selected deck, filtered and sorted with the options held by the
 * base class, and passes the Intent's fragment type to populateCards. It sends a screen view
 * event, plus an archive preview event when that type is "ARCHIVED_DECKS". Editing a card stores
 * it as the current card and opens one of two editors, then closes this screen.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Intent
import android.os.Bundle

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.view.activity.base.ActivityInterfaceCardContainerBase

class ActivityViewCards : ActivityInterfaceCardContainerBase() {
    var selectedDeck: Deck? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        selectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityViewCards)

        // finish() does not end onCreate, so the steps below still run after it with a null deck.
        if (selectedDeck == null) {
            finish()
        }

        val event = SFCAnalyticsEvent()
        event.deck = selectedDeck

        SFCAnalyticsManager.pushScreenView(this@ActivityViewCards, "View Cards View", event)

        val type = intent.getStringExtra(Constants.KEY_FRAGMENT_TYPE)

        if (type == "ARCHIVED_DECKS") {
            SFCAnalyticsManager.pushArchiveCardPreviewEvent(this@ActivityViewCards, SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityViewCards))
        }

        // The filtered and sorted result is copied into a new ArrayList before being handed to
        // populateCards.
        val data = ArrayList(CardController.getFilteredSortedCardList(this@ActivityViewCards, selectedFilterByOption, selectedSortByOption))

        populateCards(data, type)
    }

    /**
     * Archiving does nothing on this screen.
     */
    override fun onArchiveCard() {}

    override fun onEditCard(card: Card) {
        SmartFlashCardsApplication.setCurrentlySelectedCard(this@ActivityViewCards, card)

        // Cards whose creatoredType is "Auto" open ActivityEditCardAuto and all others open
        // ActivityEditCard. Both branches pass the card as an extra and finish this screen.
        if (card.creatoredType == "Auto") {
            val intnet = Intent(this@ActivityViewCards, ActivityEditCardAuto::class.java)
            intnet.putExtra(Constants.KEY_CARD, card)
            startActivity(intnet)
            finish()
        } else {
            val intent = Intent(this@ActivityViewCards, ActivityEditCard::class.java)
            intent.putExtra(Constants.KEY_CARD, card)
            startActivity(intent)
            finish()
        }
    }

    companion object {
        val KEY_CARDS_LIST = "cardlist"
    }
}
