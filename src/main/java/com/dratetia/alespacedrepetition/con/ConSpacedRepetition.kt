/*
 * Moves a practised card between a deck's groups and picks its next question type from the answer
 * outcome. practiceCard loads the deck through DatabaseOperations, searches the groups in order
 * for the card with the given id, and hands the card and its group id to transferCard.
 * transferCard works out the target group and new type, then writes both back through
 * DatabaseOperations.transferCard. A correct answer moves the card up one group and a wrong one
 * moves it down one, with special cases at the ends; any other event keeps the group. The activity
 * container methods pass straight through to DatabaseOperations.
 */
package com.dratetia.alespacedrepetition.con

import com.dratetia.alespacedrepetition.db.realm.DatabaseOperations
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.realm.PLAActivityContainer
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA
import java.util.Date

object ConSpacedRepetition {

    fun practiceCard(decId:String, cardId:String, cardEvent:PLACardEvent, cardEndTime:Date, databaseOperations: DatabaseOperations){

        //----load the deck---
        val deck = databaseOperations.loadDeck(decId)
        // A missing deck makes the call a no-op; nothing is reported to the caller.
        if (deck != null) {

            //----iterate through the groups ---
            for (group in deck.listGroups) {

                //----iterate through cards to find the card ---
                for (card in group.listCards) {

                    // The id comparison is case-sensitive, and the first matching card in group
                    // order wins, so any duplicate further on is ignored.
                    if (card.id.equals(cardId, false)) {

                        //----Transfer the card ---
                        this.transferCard(databaseOperations, decId, card, cardEndTime, group.id, cardEvent)
                        return
                    }
                }
            }
        }
    }

    fun transferCard(databaseOperations: DatabaseOperations, deckId : String,
                     card: PLACard, cardEndTime: Date, currentGroupIndex: Int, cardEvent: PLACardEvent) {

        // These defaults cover SKIPPED and FAVOURITE: the group stays the same, but the type is
        // still reset to confidence whatever it was.
        var ansStatus: String = BLCommonPLA.CARD_TYPE_CONFIDENCE
        var targetGroupId : Int = currentGroupIndex

        if (cardEvent === PLACardEvent.CORRECTLY_ANSWERED) {

            ansStatus = getNewCardTypeForCorrectAnswer(card)
            targetGroupId = getTargetGroupIndexForCorrectAnswer(targetGroupId)

        } else if (cardEvent == PLACardEvent.INCORRECTLY_ANSWERED) {

            ansStatus = getNewCardTypeForIncorrectAnswer(card)
            targetGroupId = getTargetGroupIndexForInCorrectAnswer(targetGroupId)
        }

        // The group and the type are saved together in a single call.
        databaseOperations.transferCard(deckId, targetGroupId, card, cardEndTime, ansStatus, false)
    }

    private fun getNewCardTypeForCorrectAnswer(card: PLACard): String {

        var answerStatus: String = BLCommonPLA.CARD_TYPE_CONFIDENCE

        // Cards of kind ALL climb from multiple choice to confidence to fill in; other kinds only
        // step from confidence to fill in. Any other type, fill in included, is kept, so fill in
        // is the top step.
        if (card.kind == BLCommonPLA.CARD_KIND_ALL) {

            if (card.type == BLCommonPLA.CARD_TYPE_MULTIPLE_CHOICE) {
                answerStatus = BLCommonPLA.CARD_TYPE_CONFIDENCE

            } else if (card.type == BLCommonPLA.CARD_TYPE_CONFIDENCE) {
                answerStatus = BLCommonPLA.CARD_TYPE_FILL_IN
            } else {
                answerStatus = card.type
            }
        } else {
            if (card.type == BLCommonPLA.CARD_TYPE_CONFIDENCE) {
                answerStatus = BLCommonPLA.CARD_TYPE_FILL_IN
            } else {
                answerStatus = card.type
            }
        }
        return answerStatus
    }

    private fun getTargetGroupIndexForCorrectAnswer(currentGroupIndex: Int): Int {

        var targetGroupIndex = currentGroupIndex

        // Unplayed cards skip the first in-play group and go straight to the second. Mastered is
        // the ceiling, and any other index n becomes n + 1.
        if (currentGroupIndex == PLAGroup.unPlayedGroupIndex) {
            targetGroupIndex = PLAGroup.inPlayGroup2Index

        } else if (currentGroupIndex == PLAGroup.masteredGroupIndex) {
            targetGroupIndex = PLAGroup.masteredGroupIndex
        } else {
            targetGroupIndex += 1
        }

        return targetGroupIndex
    }

    private fun getNewCardTypeForIncorrectAnswer(card: PLACard): String {

        var answerStatus: String = BLCommonPLA.CARD_TYPE_CONFIDENCE

        if (card.kind == BLCommonPLA.CARD_KIND_ALL) {

            // This mirrors the correct-answer ladder: ALL cards drop from fill in to confidence to
            // multiple choice, while other kinds stop at confidence.
            if (card.type == BLCommonPLA.CARD_TYPE_CONFIDENCE) {
                answerStatus = BLCommonPLA.CARD_TYPE_MULTIPLE_CHOICE
            } else if (card.type == BLCommonPLA.CARD_TYPE_FILL_IN) {
                answerStatus = BLCommonPLA.CARD_TYPE_CONFIDENCE
            } else {
                answerStatus = card.type
            }
        } else {
            if (card.type == BLCommonPLA.CARD_TYPE_FILL_IN) {
                answerStatus = BLCommonPLA.CARD_TYPE_CONFIDENCE
            } else {
                answerStatus = card.type
            }
        }
        return answerStatus
    }

    private fun getTargetGroupIndexForInCorrectAnswer(currentGroupIndex: Int): Int {

        var targetGroupIndex = currentGroupIndex

        // Unplayed cards enter the first in-play group, which is also the floor; any other index n
        // becomes n - 1.
        if (currentGroupIndex == PLAGroup.unPlayedGroupIndex) {

            targetGroupIndex = PLAGroup.inPlayGroup1Index
        } else if (currentGroupIndex == PLAGroup.inPlayGroup1Index) {

            targetGroupIndex = PLAGroup.inPlayGroup1Index
        } else {

            targetGroupIndex -= 1
        }

        return targetGroupIndex
    }

    /**
     * Stores the given card activities as a container for the deck.
     */
    fun savePLAActivityContainer(databaseOperations: DatabaseOperations, deckId: String,
                                 listActivities: List<PLACardActivity>) {

        databaseOperations.addPLAActivityContainer(deckId, listActivities)
    }

    fun getPLAActivitityContainer(databaseOperations: DatabaseOperations, deckId: String) : PLAActivityContainer? {

        return databaseOperations.getPLAActivityContainers(deckId)
    }

    fun deletePLAActivityContainer(databaseOperations: DatabaseOperations, activityContainer: PLAActivityContainer) {

        databaseOperations.deletePLAActivityContainer(activityContainer)
    }
}
