/*
 * Builds a practice session from a stored deck by first demoting cards left unplayed too long,
 * then drawing cards one at a time. getCards runs applyForgetting, then calls selectCard
 * repeatedly. selectCard lazily builds a shared list of GroupHandler objects, one per group, so
 * draw state carries across the picks of one session. getCards clears that list at the end, and
 * the next session starts with fresh handlers.
 */
package com.dratetia.alespacedrepetition.con

import com.dratetia.alespacedrepetition.db.realm.DatabaseOperations
import com.dratetia.alespacedrepetition.model.GroupHandler
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import io.realm.RealmList
import java.util.Date

/**
 * This object serves the purpose of creating a new session.
 * Creating a Session is performed by invoking getCards() method with a Deck Id.
 */
object ConSessionCreation {

    /**
     * Null means no handlers are built yet; setupGroupHandlerList fills it only while it is null,
     * and it stays filled until clearGroupHandlerList runs.
     */
    var listGroupHandler: MutableList<GroupHandler>? = null

    /**
     * To create cards to play.
     *
     * @param decId Deck Id for which the session to be created
     * @return List<PLACardDetails>
     */
    fun getCards(decId: String, databaseOperations: DatabaseOperations): List<PLACardDetails> {
        val deck: PLADeck? = databaseOperations.loadDeck(decId)
        val listCardDetails: MutableList<PLACardDetails> = ArrayList<PLACardDetails>()
        deck?.let {
            // Forgetting runs before any handler is built, so demoted cards are drawn from their
            // new groups.
            applyForgetting(deck, databaseOperations, false)
            run {
                var i = 1
                // A null pick is skipped without retry, so the result can hold fewer than
                // getNoOfCardsForSession() cards.
                while (i <= getNoOfCardsForSession()) {
                    val card = selectCard(deck, Math.random())
                    card?.let {
                        val cardDetails = PLACardDetails(card.id.toString(), card.type, card.kind)
                        listCardDetails.add(cardDetails)
                    }
                    i++
                }
            }
        }
        // Runs even when the deck is missing, so no handler state carries into the next session.
        clearGroupHandlerList()
        return listCardDetails
    }

    fun getNoOfCardsForSession(): Int {
        return 20
    }

    fun setupGroupHandlerList(listGroups: RealmList<PLAGroup>) {
        if (listGroupHandler == null) {
            listGroupHandler = ArrayList<GroupHandler>()
            for (group in listGroups) {
                // Handlers are appended in list order but looked up by group id, so each group's
                // id must equal its position in listGroups.
                listGroupHandler?.add(GroupHandler(group.id, group.listCards))
            }
        }
    }

    fun clearGroupHandlerList() {
        listGroupHandler = null
    }

    /**
     * To select the next card.
     *
     * @param deck          Deck object
     * @param randomNum Pseudo Random number between 0 and 1.
     * @return Model.PLACard
     */
    fun selectCard(deck: PLADeck, randomNum: Double): PLACard? {
        var card: PLACard? = null
        setupGroupHandlerList(deck.listGroups)
        for (groupIndex in PLAGroup.inPlayGroup1Index..PLAGroup.inPlayGroup3Index) {
            val g: PLAGroup = deck.listGroups[groupIndex]
            // The range is half-open: for a group spanning 0.2 to 0.5, a draw of 0.2 selects it
            // and a draw of 0.5 does not. If the matched group gives no card, the loop goes on
            // checking the remaining ranges.
            if (randomNum >= g.minPercent && randomNum < g.maxPercent) {
                val gh = listGroupHandler?.get(g.id)
                card = gh?.getNextCard()
                if (card != null) {
                    return card
                }
            }
        }
        // When the random group gives nothing, the fallback order is: unplayed cards first, then
        // each in-play group in index order regardless of range, and mastered cards last.
        val unPlayedGroupHandler = listGroupHandler?.get(PLAGroup.unPlayedGroupIndex)
        card = unPlayedGroupHandler?.getNextCard()
        if (card != null) {
            return card
        }

        for (groupIndex in PLAGroup.inPlayGroup1Index..PLAGroup.inPlayGroup3Index) {
            val g: PLAGroup = deck.listGroups[groupIndex]
            val gh = listGroupHandler?.get(g.id)
            card = gh?.getNextCard()
            if (card != null) {
                return card
            }
        }
        val masteredGroupHandler = listGroupHandler?.get(PLAGroup.masteredGroupIndex)
        card = masteredGroupHandler?.getNextCard()
        return card
    }

    /**
     * To apply forgetting to cards.
     *
     * @param deckId Deck Id
     */
    fun applyForgetting(deckId: String, databaseOperations: DatabaseOperations,
                        isForUnitTesting: Boolean) {
        val deck = databaseOperations.loadDeck(deckId)
        deck?.let {
            applyForgetting(deck, databaseOperations, isForUnitTesting)
        }
    }

    /**
     * To apply forgetting to cards.
     *
     * @param deck Deck object
     */
    fun applyForgetting(deck: PLADeck, databaseOperations: DatabaseOperations,
                        isForUnitTesting: Boolean) {
        val today = Date()
        // Only groups from the second in-play group through the mastered group are examined,
        // because each demotion moves a card to group.id - 1.
        for (groupIndex in PLAGroup.inPlayGroup2Index..PLAGroup.masteredGroupIndex) {
            val group = deck.listGroups[groupIndex]
            // The loop iterates over a copy, so transferCard changing group.listCards does not
            // disturb it.
            for (card in ArrayList<PLACard>(group.listCards)) {
                handleForgetting(deck, card, group, today, databaseOperations, isForUnitTesting)
            }
        }
    }

    private fun handleForgetting(deck: PLADeck, card: PLACard, group: PLAGroup,
                                 currentDate: Date, databaseOperations: DatabaseOperations,
                                 isTesting: Boolean) {
        // Cards that already have forgetting applied, or that have no lastPlayedAt, stay where
        // they are.
        if (card.hasForgettingApplied == false && card.lastPlayedAt != null) {
            // The values below are whole units, truncated.
            val diffInMillis = currentDate.time - card.lastPlayedAt!!.time
            val diffSeconds = diffInMillis / 1000
            val diffMinutes = diffSeconds / 60
            val diffHours = diffMinutes / 60
            val diffDays = diffHours / 24

            if (isTesting) {
                // Test mode counts seconds instead of days, so a card played 3 seconds ago is
                // already demoted.
                if (diffSeconds > 2) {
                    databaseOperations.transferCard(deck.id!!, group.id - 1,
                            card, Date(), card.type, true)
                }
            } else {
                // Days are truncated. 3 days 1 hour gives 3, so the card moves down one group; 2
                // days 23 hours gives 2, so it stays.
                if (diffDays > 2) {
                    databaseOperations.transferCard(deck.id!!, group.id - 1,
                            card, Date(), card.type, true)
                }
            }
        }
    }

}
