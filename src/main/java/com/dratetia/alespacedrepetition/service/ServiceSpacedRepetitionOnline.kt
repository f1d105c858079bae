package com.dratetia.alespacedrepetition.service

import com.dratetia.alespacedrepetition.callback.CallbackActivityPost
import com.dratetia.alespacedrepetition.callback.CallbackGetRecomendation
import com.dratetia.alespacedrepetition.callback.PLACallbackActivityPost
import com.dratetia.alespacedrepetition.callback.PLACallbackSession
import com.dratetia.alespacedrepetition.callback.PLACallbackSync
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.PLASession
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.request.Activity
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.request.ActivityPostRequest
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.request.Event
import com.dratetia.alespacedrepetition.model.plaservice.activitypost.response.ActivityPostResponse
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.request.RecomendationRequest
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.RecomendationResponse
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import com.dratetia.alespacedrepetition.net.plaaggregation.ApiRequestControllerPLAA
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object ServiceSpacedRepetitionOnline {

    fun syncOfflineDBAccordingToOnline(authToken: String, userId: String, deckId: String, callBackSync: PLACallbackSync) {
        val recomendationRequest = RecomendationRequest().apply {
            person = userId
            deck = deckId
        }
        ApiRequestControllerPLAA.getRecomendation(authToken, recomendationRequest, object : CallbackGetRecomendation {
            override fun onSuccess(recomendationResponse: RecomendationResponse) {
                // Always forces the sync, so local cards are replaced by the server's whatever
                // their play dates.
                syncOfflineDBAccordingToOnline(true, deckId, recomendationResponse)
                callBackSync.onSuccess()
            }

            override fun onFailure(error: PLAErrorEvent) {
                callBackSync.onFailure(error)
            }
        })
    }

    /**
     * Fetches a recommendation from the server and builds a session from it.
     *
     * @param isForceSync       Whether to sync local cards regardless of the need to sync.
     * @param authToken         Authentication token.
     * @param userId            User ID.
     * @param deckId            Deck ID.
     * @param callBackSession   The callback object.
     *
     */
    fun getSession(isForceSync: Boolean, authToken: String, userId: String, deckId: String, callBackSession: PLACallbackSession) {
        val recomendationRequest = RecomendationRequest().apply {
            person = userId
            deck = deckId
        }
        ApiRequestControllerPLAA.getRecomendation(authToken, recomendationRequest, object : CallbackGetRecomendation {
            override fun onSuccess(recomendationResponse: RecomendationResponse) {
                // Runs before the card lookups below, so they read local cards after any update
                // from this response.
                syncOfflineDBAccordingToOnline(isForceSync, deckId, recomendationResponse)

                val sessionId = recomendationResponse.session?.sessionId
                val mastery = recomendationResponse.mastery
                val listPLACardDetails = ArrayList<PLACardDetails>()
                // The response must carry a session with a card list. If either is null, this
                // throws inside the callback and neither callback method is called.
                recomendationResponse.session!!.cards!!.forEach { cardId ->
                    ServiceSpacedRepetitionOffline.getUnmanagedCard(deckId, cardId).also {
                        // Each card keeps the position it has in the server's session list.
                        listPLACardDetails.add(PLACardDetails(cardId, it.type, it.kind))
                    }
                }
                val plaSession = PLASession(sessionId, mastery, listPLACardDetails)
                callBackSession.onSuccess(plaSession)
            }

            override fun onFailure(error: PLAErrorEvent) {
                callBackSession.onFailure(error)
            }
        })

    }

    /**
     * Syncs local cards with the server online data.
     *
     * @param isForceSync           Whether to sync regardless of the need to sync.
     * @param deckId                Deck ID.
     * @param recommendationResponse    The recommandation response object.
     *
     */
    internal fun syncOfflineDBAccordingToOnline(isForceSync: Boolean, deckId: String, recommendationResponse: RecomendationResponse) {
        // A forced sync overwrites local cards even when the local data is as new as the server's.
        if (isForceSync) {
            // Throws if the response has no card list.
            ServiceSpacedRepetitionOffline.syncOfflinePLAWithOnline(deckId, recommendationResponse.cards!!)
        } else {
            if (isNeedToSyncOfflineDB(deckId, recommendationResponse)) {
                ServiceSpacedRepetitionOffline.syncOfflinePLAWithOnline(deckId, recommendationResponse.cards!!)
            }
        }
    }

    /**
     * Fetches the last played date from the latest recommandation
     *
     * @param recommendationResponse  The recommandation response.
     *
     * @return The last played date.
     */
    private fun getLastPlayedDate(recommendationResponse: RecomendationResponse): Date? {
        // In descending order, null dates sort after all real dates, so this gives the latest
        // non-null date. It returns null only when the card list is null or empty, or every card
        // lacks a date.
        return recommendationResponse.cards?.sortedByDescending {
            it.lastPlayed
        }?.firstOrNull()?.lastPlayed
    }

    /**
     * Is there a need to sync local DB with the server online data.
     *
     * @param deckId                    Deck ID.
     * @param recommendationResponse    The latest recommandation.
     *
     * @return True if there is a need to sync.
     */
    private fun isNeedToSyncOfflineDB(deckId: String, recommendationResponse: RecomendationResponse): Boolean {
        val lastPlayedDate = getLastPlayedDate(recommendationResponse)
        val lastPlayedDateDB = ServiceSpacedRepetitionOffline.getLastPlayedDate(deckId)

        // Syncs only when the server reports a play date later than the local one. Equal dates do
        // not sync, and neither does a response whose cards carry no play date.
        return lastPlayedDate != null && (lastPlayedDateDB == null || lastPlayedDate.after(lastPlayedDateDB))
    }

    /**
     * Converts the given date into string representation.
     *
     * @param date  The date.
     *
     * @return  The string representation of date
     */
    fun getDateInUTC(date: Date): String {
        // A new formatter is built on every call because SimpleDateFormat is not thread-safe.
        // Locale.US keeps the digits ASCII. For example, epoch 0 gives "1970-01-01T00:00:00.000Z".
        val df = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
        // The trailing 'Z' is a literal, so the zone must be UTC for the text to be correct.
        df.timeZone = TimeZone.getTimeZone("UTC")
        return df.format(date)
    }

    /**
     * Posts the completed session data to the server.
     *
     * @param authToken         Authentication token.
     * @param userId            User ID.
     * @param deckId            Deck ID.
     * @param listCards         The list of cards to be posted.
     * @param callBackActivity  The callback object.
     *
     */
    fun postActivity(authToken: String, userId: String, deckId: String, listCards: List<PLACardActivity>, callBackActivity: PLACallbackActivityPost) {
        val activityRequest = ActivityPostRequest().apply {
            refreshDeck = true
            person = userId
            deck = deckId
            val listActivity = ArrayList<Activity>()
            // Each card activity becomes one Activity holding exactly one Event, in the order of
            // listCards.
            listCards.forEach { cardActivity ->
                Activity().apply {
                    // Convert the raw card activity into PLA server API request format
                    startTime = getDateInUTC(cardActivity.cardStartTime)
                    endTime = getDateInUTC(cardActivity.cardEndTime)
                    sessionId = cardActivity.sessionId
                    cardType = cardActivity.type
                    cardId = cardActivity.cardId
                    activityId = cardActivity.activityId
                    val listEvents = ArrayList<Event>()
                    // Create different event object according to events
                    Event().also { event ->
                        when (cardActivity.event) {
                            // Correct and incorrect answers share the answered event type and
                            // differ only in score.
                            PLACardEvent.CORRECTLY_ANSWERED.ordinal -> {
                                event.eventType = BLCommonPLA.EVENT_TYPE_ANSWERED
                                event.eventTime = getDateInUTC(cardActivity.eventTime)
                                event.score = BLCommonPLA.EVENT_SCORE_CORRECT_ANSWER
                            }
                            PLACardEvent.INCORRECTLY_ANSWERED.ordinal -> {
                                event.eventType = BLCommonPLA.EVENT_TYPE_ANSWERED
                                event.eventTime = getDateInUTC(cardActivity.eventTime)
                                event.score = BLCommonPLA.EVENT_SCORE_INCORRECT_ANSWER
                            }
                            PLACardEvent.SKIPPED.ordinal -> {
                                event.eventType = BLCommonPLA.EVENT_TYPE_SKIPPED
                                event.eventTime = getDateInUTC(cardActivity.eventTime)
                                event.score = BLCommonPLA.EVENT_SCORE_NOT_ANSWERED
                            }
                        }
                        listEvents.add(event)
                    }
                    events = listEvents
                    // Here "this" is the Activity being built, not the request.
                    listActivity.add(this)
                }
            }
            activities = listActivity
        }
        ApiRequestControllerPLAA.postActivity(authToken, activityRequest, object : CallbackActivityPost {
            override fun onSuccess(activityPostResponse: ActivityPostResponse) {
                // Fetches the mastery value from the activity post call and passes to the app
                callBackActivity.onSuccess(score = activityPostResponse.mastery!!)
            }

            override fun onFailure(error: PLAErrorEvent) {
                callBackActivity.onFailure(error)
            }
        })
    }
}
