package com.dratetia.sfcapi.cont

import android.app.Activity
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.models.question.FCArchiveRequest
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCMultiCardRequest
import com.dratetia.sfcapi.models.question.FCPreviewCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.sfcapi.net.service.FCCardService

/**
 * Each method forwards its arguments unchanged to one shared FCCardService and reports only
 * through the given callback.
 */
object FCQuestionController {
    private val SERVICE = FCCardService()

    /**
     * Retrieves a list of questions.
     *
     * @param deckId The deck ID.
     * @param parentDeckId actual ID of the deck.
     * @param isExpertDeck True if it is an expert deck (i.e. created by a teacher), false otherwise.
     * @param lastUpdated Latest update time of the questions.
     * @param callback     Callback to be called when the questions are retrieved.
     */
    fun getQuestions(deckId: String, parentDeckId: String?, isExpertDeck: Boolean, lastUpdated: Long?, callback: FCCallback<FCQuestionResponse>) {
        // The only call here that takes no Activity. A null lastUpdated is passed through as is.
        SERVICE.requestQuestionList(deckId, parentDeckId, isExpertDeck, lastUpdated, callback)
    }

    /**
     * Retrieves a list of preview cards that are displayed to the user before actually buying a deck.
     *
     * @param activity     The Activity to be used.
     * @param fcPreviewCardRequest     Parameters that are sent to the webservice to fetch the preview cards.
     * @param bundleId    The deck bundle ID.
     * @param callback     Callback to be called when the questions are retrieved.
     */
    fun getPreviewCards(activity: Activity, fcPreviewCardRequest: FCPreviewCardRequest, bundleId: String, callback: FCCallback<FCQuestionResponse>) {
        SERVICE.requestPreviewCardsList(activity, fcPreviewCardRequest, bundleId, callback)
    }

    /**
     * Creates a question.
     *
     * @param activity     The Activity to be used.
     * @param card         FCCard to be created.
     * @param callback     Callback to be called when the question is created.
     */
    fun createQuestion(activity: Activity, card: FCCard, callback: FCCallback<FCCard>) {
        SERVICE.requestCreateQuestion(activity, card, callback)
    }

    /**
     * Creates multiple FCCards.
     *
     * @param activity          The Activity to be used.
     * @param multiCardRequest     Request for multipe cards.
     * @param callback     Callback to be called when the question is created.
     */
    fun createMultipleQuestion(activity: Activity, multiCardRequest: FCMultiCardRequest, callback: FCCallback<FCMultiCardRequest>) {
        SERVICE.requestCreateMultipleQuestions(activity, multiCardRequest, callback)
    }

    /**
     * Updates a FCCard.
     *
     * @param activity The Activity to be used.
     * @param questionId ID of the question to be updated.
     * @param card     FCCard to be updated.
     * @param callback Callback to be called when the question is updated.
     */
    fun updateQuestion(activity: Activity, questionId: String, card: FCCard, callback: FCCallback<FCCard>) {
        SERVICE.requestUpdateQuestion(activity, questionId, card, callback)
    }

    /**
     * Deletes a FCCard.
     *
     * @param activity The Activity to be used.
     * @param card     FCCard to be deleted.
     * @param callback Callback to be called when the question is deleted.
     */
    fun deleteQuestion(activity: Activity, card: Card, callback: FCCallback<String>) {
        // Takes the stored Card model rather than an FCCard, unlike create and update.
        SERVICE.requestDeleteQuestion(activity, card, callback)
    }

    /**
     * Archives a card.
     *
     * @param activity The Activity to be used.
     * @param request     Request archive flag for card.
     * @param callback Callback to be called when the question is updated.
     */
    fun requestArchiveCard(activity: Activity, request: FCArchiveRequest, callback: FCCallback<String>) {
        // Archiving is a separate request from updateQuestion, and its callback receives a String
        // rather than the card.
        SERVICE.requestArchive(activity, request, callback)

    }

}
