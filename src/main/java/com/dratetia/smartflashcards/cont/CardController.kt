package com.dratetia.smartflashcards.cont

import android.content.Context

import com.dratetia.matchinggame.model.Content
import com.dratetia.matchinggame.model.TermDef
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.SmartFlashCardsApplication

import io.realm.RealmResults
import io.realm.Sort

import java.util.Collections
import java.util.Random

object CardController {
    val FILTER_BY_ARCHIVED_CARDS = 1
    val FILTER_BY_UNARCHIVED_CARDS = 2

    val SORT_BY_ALPHABETICAL = 3
    val SORT_BY_LAST_MODIFIED = 4

    /**
     * Returns null for an unknown filterBy; throws if no deck is currently selected.
     */
    fun getFilteredSortedCardList(context : Context, filterBy : Int, sortBy : Int) : RealmResults<Card>? {
        var cardResult : RealmResults<Card>? = null
        var deckResult : RealmResults<Card>?

        if (filterBy == FILTER_BY_UNARCHIVED_CARDS) {
            deckResult = SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!
                    .let { FCDatabase.getAInstance(context).getCards(it) }
        } else if (filterBy == FILTER_BY_ARCHIVED_CARDS) {
            deckResult = SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!
                    .let { FCDatabase.getAInstance(context).getArchivedCards(it) }
        } else {
            return cardResult
        }

        // An unknown sortBy returns the filtered results in their stored order.
        if (sortBy == SORT_BY_ALPHABETICAL) {
            val sortByArray = arrayOf("questionText")
            val sortOrderArray = arrayOf(Sort.ASCENDING)

            cardResult = deckResult?.sort(sortByArray, sortOrderArray)

        } else if (sortBy == SORT_BY_LAST_MODIFIED) {
            // Descending, so the most recently updated card comes first.
            val sortByArray = arrayOf("updatedAt")
            val sortOrderArray = arrayOf(Sort.DESCENDING)

            cardResult = deckResult?.sort(sortByArray, sortOrderArray)

        } else {
            cardResult = deckResult
        }

        return cardResult
    }

    /**
     * Swaps the correct answer option with an option at a random position
     * and updates the correct answer index accordingly.
     */
    fun randomizeAnswers(card : Card) : Card {
        if (card.answer != null) {
            val optionsArray = card.answer!!.options
            val correctAnswerIndex = card.answer!!.correctAnswerIndex

            // nextInt(size) gives 0 to size - 1; for example, 4 options give 0 to 3. Empty options
            // make nextInt(0) throw.
            val range = IntRange(0, optionsArray.size - 1)
            val randomIndex = Random().nextInt(range.endInclusive + 1) + range.start

            //Swap
            val temp = optionsArray[randomIndex]
            // If randomIndex equals correctAnswerIndex the swap leaves the options unchanged.
            optionsArray[randomIndex] = optionsArray[correctAnswerIndex]
            optionsArray[correctAnswerIndex] = temp

            // The card is changed in place and the same instance is returned. For example, with
            // correct index 1 and random index 3, the options at 1 and 3 trade places and the
            // index becomes 3.
            card.answer!!.correctAnswerIndex = randomIndex
        }

        return card
    }

    /**
     * Removes all spaces before and after the following punctuations : , . - / : ;
     * Fixes issues such as numeric values with comma dividers, such as 1,234,567.89,
     */
    fun removeSpacesOfPunctuationsInAnswer(answer : String) : String {
        var resultStr : String = answer

        listSpaceIgnoredPunctuations.forEach { punctuation ->
            resultStr = resultStr.replace(Regex("\\s+[${punctuation}]"), punctuation)
            resultStr = resultStr.replace(Regex("[${punctuation}]\\s+"), punctuation)
        }

        return resultStr
    }

    /**
     * Compares two strings and determines if they are equal, invariant of leading/trailing spaces for select punctuation symbols.
     * The strings must match ignoring case; then individual words are compared case-sensitively except for their first letter,
     * up to the first blank word.
     */
    fun isAnswerEquals(correct : String, given : String) : Boolean {
        //first trim leading/trailing spaces of select punctuations
        //second compare both the strings ignoring case
        var strA = removeSpacesOfPunctuationsInAnswer(correct)
        var strB = removeSpacesOfPunctuationsInAnswer(given)

        // Matching lowercase forms mean both strings split into the same number of words, so
        // wordsB[index] stays in range.
        if (strA.toLowerCase() != strB.toLowerCase()) {
            return false
        }


        var wordsA : List<String> = strA.split(" ")
        var wordsB : List<String> = strB.split(" ")

        wordsA.forEachIndexed { index, wordA ->
            if (wordA.isBlank()) {
                return true
            }

            var wordB : String = wordsB[index]

            //remove the first letter and just compare the remaining
            val restA = wordA.substring(1)
            val restB = wordB.substring(1)

            // Only the first letter's case is ignored: "paris" matches "Paris", but "Iphone" does
            // not match "IPhone".
            if (restA != restB) {
                return false
            }
        }

        return true
    }

    /**
     * Shared by removeSpacesOfPunctuationsInAnswer; adding an entry changes how every answer is
     * matched.
     */
    val listSpaceIgnoredPunctuations = mutableListOf(",", ".", "-", "/", ":", ";")



    fun getQuestionsForMatchingGame(context : Context) : ArrayList<TermDef> {
        var listFetchedQuestions = FCDatabase.getAInstance(context)
                .getCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!)
                .filter { (it.question?.promptType == "TEXT" && it.answer!!.options.filter {it.type == "HTML"}.isEmpty()
                        && !("${it.answer!!.options[it.answer!!.correctAnswerIndex].value}".trim().equals("All of the above", true))
                        && !("${it.answer!!.options[it.answer!!.correctAnswerIndex].value}".trim().equals("All of the above.", true))
                        && !("${it.answer!!.options[it.answer!!.correctAnswerIndex].value}".trim().equals("None of the above", true))
                        && !("${it.answer!!.options[it.answer!!.correctAnswerIndex].value}".trim().equals("None of the above.", true)))}
                .toMutableList()
        // Shuffling before the cap picks a different random set of at most 26 cards each call.
        Collections.shuffle(listFetchedQuestions)

        //If number of cards are more than 26, get the first 26
        if (listFetchedQuestions.size > 26) {
            listFetchedQuestions = listFetchedQuestions.subList(0,26)
        }


        return listFetchedQuestions.mapTo(ArrayList<TermDef>()) {
            // The correct answer is passed before the question text; the !! throws if Content.from
            // returns null for either.
            TermDef(
                    "${it.id}",
                    Content.from(it.answer!!.options[it.answer!!.correctAnswerIndex].value)!!,
                    Content.from(it.questionText)!!,
                    true,
                    null,
                    "",
                    ArrayList<String>()
                )
        }
    }

}
