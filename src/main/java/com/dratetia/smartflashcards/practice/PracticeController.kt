/*
 * Keeps one practice session's results in process-wide state. reset clears the lists and the
 * position; then addToSummary runs once per answered card, reports a card-complete analytics event
 * with its time, and files the card as correct or incorrect. Timing uses TaskTimerController
 * timers keyed by TASK_CARD_COMPLETE combined with position: each call closes the current timer
 * and opens the next.
 */
package com.dratetia.smartflashcards.practice

import android.content.Context

import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController

object PracticeController {

    val correctCardArray = ArrayList<PracticeCard>()
    val incorrectCardArray = ArrayList<PracticeCard>()

    var position = 0
    var oldProgress = 0.0

    fun reset() {
        position = 0
        correctCardArray.clear()
        incorrectCardArray.clear()
        TaskTimerController.startTimer(TaskTimerController.TASK_CARD_COMPLETE)
    }

    fun addToSummary(card: PracticeCard, context: Context) {
        // The timer for the current position is ended and removed before position is incremented,
        // so the reported time belongs to this card.
        SFCAnalyticsManager.pushCardCompleteEvent(context, SmartFlashCardsApplication.getCurrentlySelectedDeck(context), card, TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_CARD_COMPLETE + position))
        position++
        TaskTimerController.startTimer(TaskTimerController.TASK_CARD_COMPLETE + position)

        // Positions are 1-based: after reset, the first card gets 1 and the second gets 2.
        card.position = position
        if (card.isCorrect) {
            correctCardArray.add(card)
        } else {
            incorrectCardArray.add(card)
        }
    }

    val STATE_CORRECT = "Correct"
    val STATE_INCORRECT = "Incorrect"

    fun getCategories(): ArrayList<String> {
        val list = ArrayList<String>()
        list.add(STATE_CORRECT)
        list.add(STATE_INCORRECT)
        return list
    }


    fun getData(): HashMap<String, ArrayList<PracticeCard>> {
        val dataHashMap = HashMap<String, ArrayList<PracticeCard>>()
        dataHashMap.put(STATE_CORRECT, PracticeController.correctCardArray)
        dataHashMap.put(STATE_INCORRECT, PracticeController.incorrectCardArray)
        return dataHashMap
    }

    fun getTotalCount(): Int {
        return correctCardArray.size + incorrectCardArray.size
    }

    private var correctCount: Int = 0

    fun setCorrectCount(correctCount: Int) {
        PracticeController.correctCount = correctCount
    }

    /**
     * The count comes from the list size, not from the value passed to setCorrectCount. For
     * example, two correct cards and one incorrect card give 2 here and 3 from getTotalCount.
     */
    fun getCorrectCount(): Int {
        return PracticeController.correctCardArray.size
    }

    private var incorrectCount: Int = 0

    fun setIncorrectCount(incorrectCount: Int) {
        PracticeController.incorrectCount = incorrectCount
    }

    fun getIncorrectCount(): Int {
        return PracticeController.incorrectCardArray.size
    }

}
