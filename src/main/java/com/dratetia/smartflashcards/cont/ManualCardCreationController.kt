/*
 * Turns the rows of the manual card editor into validation results and then into Card models.
 * validateItemCards checks only rows of VIEW_TYPE_CARD. It resets their question and answer flags,
 * lets setValidStatus clear them according to which side is empty, and sorts the rows into valid
 * and invalid lists. getCardList then builds one Card per row with a single text answer option,
 * stamped with the current user, the selected deck and server time.
 */
package com.dratetia.smartflashcards.cont

import android.content.Context
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.util.bl.BLCommon
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.model.ItemCard
import com.dratetia.smartflashcards.model.ItemCardValidation
import io.realm.RealmList

object ManualCardCreationController {

    fun validateItemCards(listItemCards: MutableList<ItemCard>): ItemCardValidation {
        val itemCardValidation = ItemCardValidation()
        for (itemCard in listItemCards) {
            // Only card items are validated
            if (itemCard.viewType != ItemCard.VIEW_TYPE_CARD) {
                continue
            }
            // setValidStatus only ever sets flags to false, so they are reset here first; without
            // this, a row fixed since the last call would stay marked invalid.
            itemCard.isQuestionValid = true
            itemCard.isAnswerValid = true
            setValidStatus(itemCard)
            // Invalid means exactly one side is empty. A row with both sides empty has both flags
            // false, so it matches neither branch and lands in neither list. A row with both sides
            // filled is valid.
            val isInvalid = (!itemCard.isQuestionValid &&
                    itemCard.isAnswerValid || !itemCard.isAnswerValid &&
                    (itemCard.isQuestionValid))
            if (isInvalid) {
                itemCardValidation.invalidItemCards.add(itemCard)
            } else if (itemCard.isQuestionValid && itemCard.isAnswerValid == true) {
                itemCardValidation.validItemCards.add(itemCard)
            }
        }
        return itemCardValidation
    }

    /**
     * selectedOption is pointed at the empty side only when the other side is filled; for a fully
     * empty row it keeps its previous value.
     */
    private fun setValidStatus(itemCard: ItemCard) {
        if (itemCard.isQuestionEmpty() && !itemCard.isAnswerEmpty()) {
            itemCard.isQuestionValid = false
            itemCard.selectedOption = ItemCard.SELECTED_OPTION_QUESTION
        } else if (!itemCard.isQuestionEmpty() && itemCard.isAnswerEmpty()) {
            itemCard.isAnswerValid = false
            itemCard.selectedOption = ItemCard.SELECTED_OPTION_ANSWER
        } else if (itemCard.isQuestionEmpty() && (itemCard.isAnswerEmpty() == true)) {
            itemCard.isQuestionValid = false
            itemCard.isAnswerValid = false
        }
    }

    /**
     * Converts every row it is given, without checking viewType or the validation flags.
     */
    fun getCardList(context: Context, listItemCard: MutableList<ItemCard>): MutableList<Card> {
        val listCard = ArrayList<Card>()
        for (itemCard in listItemCard) {
            val card = Card()
            val question = Question()
            val answer = Answer()
            card.setQuestion(question)
            card.setAnswer(answer)
            card.setCreatorId(FCUserController.getCurrentUserId())
            // The deck id is null when no deck is currently selected.
            card.setDeckId(SmartFlashCardsApplication.Companion.getCurrentlySelectedDeck(context)?.id)
            card.setCreatorPlatform("Mobile")
            card.setCreatoredType("Manual")
            card.setCreatoredSource("App")
            card.getQuestion()?.setKind("SHORT_ANSWER")
            card.getQuestion()?.setUrl("http://somehost/someimg.jpg")
            card.getQuestion()?.setPrompt(itemCard.questionText)
            card.getQuestion()?.setMedia("TEXT")
            card.getQuestion()?.setPromptType("TEXT")
            card.getAnswer()?.setOptions(RealmList())
            // The answer holds one case-insensitive text option with id "1"; createdAt and
            // updatedAt come from two separate calls to getCurrentServerTimeCalculated.
            Option().let { option ->
                option.setType("TEXT")
                option.setValue(itemCard.answerText)
                option.setCaseSensitive(false)
                option.setId((1).toString())
                card.getAnswer()?.getOptions()?.add(option)
                card.setCreatedAt(BLCommon.getCurrentServerTimeCalculated())
                card.setUpdatedAt(BLCommon.getCurrentServerTimeCalculated())
                listCard.add(card)
            }
        }
        return listCard
    }
}
