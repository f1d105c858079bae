package com.dratetia.alespacedrepetition.service

import android.content.Context
import android.util.Log

import com.dratetia.alespacedrepetition.callback.PLACallbackActivityPost
import com.dratetia.alespacedrepetition.callback.PLACallbackSession
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardUpdate
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.net.APIEndPoints
import com.dratetia.alespacedrepetition.net.PLAEnvironment
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA

/**
 * Entry point for the spaced-repetition features. It decides between the server and the local
 * database and hides that choice from callers.
 */
object PLAService {

    /**
     * Only getSession sets this, and postActivity reads it. Until getSession runs it stays false,
     * so postActivity takes the offline path.
     */
    private var isOnline: Boolean = false

    var CARD_TYPE_CONFIDENCE: String = "flashCard"
        private set
    var CARD_TYPE_FILL_IN: String = "fillIn"
        private set
    var CARD_TYPE_MULTIPLE_CHOICE: String = "multi"
        private set
    var CARD_KIND_SHORT_ANSWER: String = "SHORT_ANSWER"
        private set
    var CARD_KIND_MULTIPLE_CHOICE: String = "MULTIPLE_CHOICE"
        private set
    var CARD_KIND_ALL: String = "ALL"
        private set

    /**
     * Replaces the literal defaults with the BLCommonPLA values, so both objects expose the same
     * card type and kind strings. Callers can read these but not set them.
     */
    init {
        CARD_TYPE_CONFIDENCE = BLCommonPLA.CARD_TYPE_CONFIDENCE
        CARD_TYPE_FILL_IN = BLCommonPLA.CARD_TYPE_FILL_IN
        CARD_TYPE_MULTIPLE_CHOICE = BLCommonPLA.CARD_TYPE_MULTIPLE_CHOICE
        CARD_KIND_SHORT_ANSWER = BLCommonPLA.CARD_KIND_SHORT_ANSWER
        CARD_KIND_MULTIPLE_CHOICE = BLCommonPLA.CARD_KIND_MULTIPLE_CHOICE
        CARD_KIND_ALL = BLCommonPLA.CARD_KIND_ALL

    }

    fun isPLAOnline(): Boolean {
        return isOnline
    }

    /**
     * Environment should be set to fetch respective API end points
     */
    fun init(environment: PLAEnvironment) {
        // Selects which endpoints ServiceSpacedRepetitionOnline calls. Run this before getSession
        // or postActivity.
        APIEndPoints.environment = environment
    }

    /**
     * This function will first check the availability of internet and accordingly call respective handler class (ServiceSpacedRepetitionOnline)
     * and (ServiceSpacedRepetitionOffline) function for fetching session data.
     */
    fun getSession(
        context: Context,
        authToken: String,
        userId: String,
        deckId: String,
        callBackSession: PLACallbackSession
    ) {
        // When the device is online, any answers queued offline are uploaded before a session is
        // requested. The server then builds the session from the learner's full history.
        if (BLCommonPLA.isInternetAvailable(context)) {
            isOnline = true
            val activityContainer =
                ServiceSpacedRepetitionOffline.getPLAActivityContainer(deckId)
            // A null container means nothing is queued, so the session is fetched directly and
            // false is passed.
            if (activityContainer == null) {
                ServiceSpacedRepetitionOnline.getSession(
                    false,
                    authToken,
                    userId,
                    deckId,
                    callBackSession
                )
            } else {
                ServiceSpacedRepetitionOnline.postActivity(
                    authToken,
                    userId,
                    deckId,
                    activityContainer.listActivities,
                    object : PLACallbackActivityPost {
                        override fun onSuccess(score: Double) {
                            // The container is deleted only after the upload succeeds. If the
                            // upload fails, the queued answers stay and the next online getSession
                            // sends them again.
                            ServiceSpacedRepetitionOffline.deletePLAActivityContainer(activityContainer)
                            ServiceSpacedRepetitionOnline.getSession(
                                true,
                                authToken,
                                userId,
                                deckId,
                                callBackSession
                            )
                        }

                        // When the upload fails, no session is fetched and the queued answers are
                        // kept.
                        override fun onFailure(error: PLAErrorEvent) {
                            callBackSession.onFailure(error)
                        }
                    })
            }
        } else {
            // The session is built from the local database and returned synchronously. No network
            // call is made.
            isOnline = false
            val session = ServiceSpacedRepetitionOffline.getSession(deckId)
            callBackSession.onSuccess(session)
        }
    }

    /**
     * This function will check the online state and accordingly call respective handler
     * class (ServiceSpacedRepetitionOnline) and (ServiceSpacedRepetitionOffline) function
     * for updating activity to the server and local DB.
     */
    fun postActivity(
        authToken: String,
        userId: String,
        deckId: String,
        listCards: List<PLACardActivity>,
        callBackActivity: PLACallbackActivityPost
    ) {
        // The server is updated first, and local card status changes only after it accepts the
        // answers. The score the server returns is ignored; the callback gets the locally computed
        // deck mastery.
        if (isOnline) {
            ServiceSpacedRepetitionOnline.postActivity(
                authToken,
                userId,
                deckId,
                listCards,
                object : PLACallbackActivityPost {
                    override fun onSuccess(score: Double) {
                        val newScore =
                            ServiceSpacedRepetitionOffline.updateCardStatus(deckId, listCards)
                        callBackActivity.onSuccess(newScore)
                    }

                    // On failure the local cards stay unchanged and nothing is queued for later
                    // upload.
                    override fun onFailure(error: PLAErrorEvent) {
                        callBackActivity.onFailure(error)
                    }
                })
        } else {
            // The answers are queued so the next online getSession uploads them, then applied
            // locally so mastery reflects them now.
            ServiceSpacedRepetitionOffline.savePLAActivity(deckId, listCards)
            val newScore = ServiceSpacedRepetitionOffline.updateCardStatus(deckId, listCards)
            callBackActivity.onSuccess(newScore)
        }
    }

    /**
     * This function will add new cards to a PLA
     */
    fun addCards(deckId: String, listCardDetails: List<PLACardDetails>) {
        ServiceSpacedRepetitionOffline.addCards(deckId, listCardDetails)
    }

    /**
     * This function will helps to delete particular card detail from the db
     */
    fun deleteCards(deckId: String, listCardIds: List<String>) {
        ServiceSpacedRepetitionOffline.deleteCards(deckId, listCardIds)
        Log.d("PLA", "PLA card delete")
    }


    /**
     * This function will helps to get the mastery of a deck.
     */
    fun getDeckMastery(decId: String, isNeedToApplyForgetting: Boolean): Double {
        // Delegates to the local store, so this works offline as well.
        return ServiceSpacedRepetitionOffline.getDeckMastery(decId, isNeedToApplyForgetting)
    }

    fun clearDB() {
        ServiceSpacedRepetitionOffline.deleteAllDecks()
    }

    /**
     * This function will update the deckId of a plaDeck
     */
    fun updateDeckId(newDeckId: String, tempDeckID: String) {
        ServiceSpacedRepetitionOffline.updateDeckId(newDeckId, tempDeckID)
    }

    /**
     * This function will update the deckId of a Card
     */
    fun updateDeckIdOFCards(newDeckId: String, tempDeckID: String) {
        ServiceSpacedRepetitionOffline.updateDeckIdOfCards(newDeckId, tempDeckID)
    }

    /**
     * This function will update the cardId of a single Card
     */
    fun updateCardId(newCardId: String, tempCardID: String) {
        ServiceSpacedRepetitionOffline.updateCardId(newCardId, tempCardID)
    }

    /**
     * This function will update the listCardIds of multiple Cards
     */
    fun updateCardIds(listCardIds: List<PLACardUpdate>) {
        ServiceSpacedRepetitionOffline.updateCardIds(listCardIds)
    }

    /**
     * This function will check has any deck with the deckId
     */
    fun getDeck(deckId: String): PLADeck? {
        return ServiceSpacedRepetitionOffline.getDeck(deckId)
    }

    /**
     * Reset PLA deck progress
     */
    fun resetDeckProgress(deckId: String) {
        ServiceSpacedRepetitionOffline.resetDeckProgress(deckId)
    }



}
