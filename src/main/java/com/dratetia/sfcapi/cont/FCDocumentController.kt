package com.dratetia.sfcapi.cont

import androidx.appcompat.app.AppCompatActivity
import com.dratetia.sfcapi.callbacks.FCCallbackCardsFromText
import com.dratetia.sfcapi.callbacks.FCCallbackCloud
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.HolderCardsFromTextResponse
import com.dratetia.sfcapi.models.busmangerpublisher.HolderDocumentUploadResponse
import com.dratetia.sfcapi.models.clipperdocument.FCDocument
import com.dratetia.sfcapi.models.cloudupload.QuestionResponse
import com.dratetia.sfcapi.models.document.FCCloudDocument
import com.dratetia.sfcapi.net.service.FCDocumentService

/**
 * Thin facade over one shared FCDocumentService. The overloads without a callback report through
 * BusManager instead, so their results reach only registered subscribers.
 */
object FCDocumentController {
    private val service: FCDocumentService = FCDocumentService()

    /**
     * Creates cards from a cloud document(ex.google drive,one drive).
     *
     * @param activity The activity.
     * @param document A document from which the cards with be created.
     * @param callback A callback to be called once the documents have been downloaded
     */
    fun createCardsFromCloud(activity: AppCompatActivity, document: FCCloudDocument, callback: FCCallbackCloud) {
        service.requestCreateCardsFromCloudDocs(activity, document, callback)
    }

    /**
     * Creates cards from a cloud document(ex.google drive,one drive).
     *
     * @param activity The activity.
     * @param document A document from which the cards with be created.
     */
    fun createCardsFromCloud(activity: AppCompatActivity, document: FCCloudDocument) {
        // Only the fact of success is posted. The returned question list is dropped, and the
        // posted holder carries none of it.
        service.requestCreateCardsFromCloudDocs(activity, document, object : FCCallbackCloud {
            override fun onSuccess(listQuestions: MutableList<QuestionResponse>) {
                BusManager.post(HolderDocumentUploadResponse())
            }

            override fun onFailure(error: FCError) {
                // The bare FCError is posted, the same type other controllers post. A subscriber
                // to FCError therefore cannot tell from the type alone which request failed.
                BusManager.post(error)
            }
        })
    }

    /**
     * Creates cards from text.
     *
     * @param activity The activity.
     * @param document A document from which the cards with be created.
     * @param callback A callback to be called once the cards have been created
     */
    fun createdCardsFromText(activity: AppCompatActivity, document: FCDocument, callback: FCCallbackCardsFromText) {
        service.requestCreateCardsFromText(activity, document, callback)
    }

    /**
     * Creates cards from text.
     *
     * @param activity The activity.
     * @param document A document from which the cards with be created.
     */
    fun createdCardsFromText(activity: AppCompatActivity, document: FCDocument) {
        // Same pattern as the cloud variant: an empty holder on success, the raw FCError on
        // failure.
        service.requestCreateCardsFromText(activity, document, object : FCCallbackCardsFromText {
            override fun onSuccess() {
                BusManager.post(HolderCardsFromTextResponse())
            }

            override fun onFailure(error: FCError) {
                BusManager.post(error)
            }
        })
    }

}
