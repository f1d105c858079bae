/*
 * Recomputes a progress percentage for every expert deck of the current user on the IntentService
 * worker thread and saves it through the expert-decks progress database instance. onHandleIntent
 * runs the whole calculation before clearing that instance, so the instance stays available for
 * the full loop.
 */
package com.dratetia.smartflashcards.service

import android.app.IntentService
import android.content.Intent
import android.util.Log

import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase

class IServiceProgressCalculationExpertDecks : IntentService("IServiceProgressCalculationExpertDecks") {

    override fun onHandleIntent(intent: Intent?) {
        Log.e("ProgresssCalculationEx","started")
        calculateProgress()
        FCDatabase.clearInstanceExpertDecksProgress()
    }

    fun calculateProgress() {
        val decks = FCDatabase.getAInstanceExpertDecksProgress(applicationContext).getExpertDecks(FCUserController.getCurrentUserId().toString())
        for (deck in decks) {
            val masteryLevel = PLAService.getDeckMastery(deck.id.toString(), true)
            val instanceExpertDecksProgress = FCDatabase.getAInstanceExpertDecksProgress(applicationContext)
            // The mastery value is scaled by 100 and truncated toward zero, so a mastery of 0.456
            // is stored as 45.
            instanceExpertDecksProgress.updateDeckProgress(deck, (masteryLevel.toDouble() / 1.0 * 100).toInt())
        }

        Log.e("ProgresssCalculationEx","ended")
    }
}
