package com.dratetia.alespacedrepetition.con

import com.dratetia.alespacedrepetition.db.realm.DatabaseOperations
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import java.text.DecimalFormat
import java.text.DecimalFormatSymbols
import java.util.Locale

/**
 * Mastery values are fractions rounded to at most four decimals, e.g. 0.3333.
 */
object ConMastery {

    /**
     * To return total number of groups
     * @returns Int
     */
    fun getNoOfGroups() = 5

    /**
     * To return no of In Play Groups
     * @returns Int
     */
    fun getNoOfInPlayGroups() = 2

    /**
     * To return the mastery of a card.
     *
     * @param groupId Group Id
     * @returns Double
     */
    fun calculateCardProgress(groupId: Int): Double {
        val dfs: DecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US)
        val df = DecimalFormat("#.####", dfs)
        var cardProgress = 0.0
        if (groupId != PLAGroup.unPlayedGroupIndex) {
            // Divides by 5 - 2 = 3, so group 2 gives 1/3 = 0.3333 and group 4 gives 3/3 = 1.0.
            cardProgress = ((groupId - 1) / (getNoOfGroups().toDouble() - getNoOfInPlayGroups()))
        }
        return df.format(cardProgress).toDouble()
    }

    /**
     * To return the mastery of a card.
     *
     * @param decId  Deck Id
     * @param cardId Card Id
     * @return Double
     */
    fun getMasteryOfACard(decId: String, cardId: String,
                          databaseOperations: DatabaseOperations) : Double {

        val deck = databaseOperations.loadDeck(decId)
        deck?.let {
            for (group in deck.listGroups) {
                for (card in group.listCards) {
                    if (card.id.equals(cardId)) {
                        return calculateCardProgress(group.id)
                    }
                }
            }
        }
        // An unknown deck or card counts as zero mastery.
        return 0.0
    }

    /**
     * To return the mastery of a deck.
     *
     * @param decId Deck Id
     * @return Double
     */
    fun getMasteryOfADeck(decId: String, databaseOperations: DatabaseOperations): Double {
        val dfs: DecimalFormatSymbols = DecimalFormatSymbols.getInstance(Locale.US)
        val df = DecimalFormat("#.####", dfs)
        val deck: PLADeck? = databaseOperations.loadDeck(decId)
        var deckMastery = 0.0
        var noOfCards = 0
        deck?.let {
            for (group in deck.listGroups) {
                for (card in group.listCards) {
                    // Unplayed cards are counted too, so they pull the average down.
                    noOfCards++
                    deckMastery += calculateCardProgress(group.id)
                }
            }
        }
        // With no cards, or all cards at zero progress, 0.0 is returned without dividing, so 0/0
        // never occurs.
        if (deckMastery > 0) {
            deckMastery = df.format(deckMastery / noOfCards).toDouble()
        }
        return deckMastery
    }


}
