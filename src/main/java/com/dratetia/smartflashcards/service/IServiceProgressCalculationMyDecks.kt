/*
 * Recomputes a progress percentage for every deck in the current user's own decks on the
 * IntentService worker thread and saves it through the my-decks progress database instance.
 * onHandleIntent runs the calculation to the end before clearing that instance, so it stays
 * available for the whole loop.
 */
package com.dratetia.smartflashcards.service

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase

class IServiceProgressCalculationMyDecks : IntentService("IServiceProgressCalculationMyDecks"){

    override fun onHandleIntent(intent: Intent?) {
        Log.e("IServiceProgressMyDecks","started")
        calculateProgress()
        FCDatabase.clearInstanceMyDecksProgress()
    }

    fun calculateProgress() {
        val decks = FCDatabase.getAInstanceMyDecksProgress(applicationContext).getMyDecks(FCUserController.getCurrentUserId().toString())
        for (deck in decks) {
            val masteryLevel = PLAService.getDeckMastery(deck.id.toString(), true)
            val instanceMyDecksProgress = FCDatabase.getAInstanceMyDecksProgress(applicationContext)
            // The mastery value is scaled by 100 and truncated toward zero, so a mastery of 0.789
            // is stored as 78.
            instanceMyDecksProgress.updateDeckProgress(deck, (masteryLevel.toDouble() / 1.0 * 100).toInt())
        }

        Log.e("IServiceProgressMyDecks","ended")
    }
}
