/*
 * Turns clipped text into flashcards in a chosen deck and hands the outcome to the result screen.
 * onCreate reads the text and deck id from the launching intent, registers on the Otto bus and, on
 * a fresh start only, sends one FCDocument through FCDocumentController. The reply comes back as a
 * bus event: a HolderCardsFromTextResponse counts as success, and an FCError for the
 * create-from-text call is mapped to a network or server status. Either path starts
 * ActivityCardCreationResult with that status, and the bus registration lasts until onDestroy.
 */
package com.dratetia.smartflashcards.view.activity.clipper

import android.content.Intent
import android.os.Bundle

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCDocumentController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.HolderCardsFromTextResponse
import com.dratetia.sfcapi.models.clipperdocument.FCDocument
import com.dratetia.sfcapi.models.clipperdocument.Question
import com.dratetia.smartflashcards.R
import com.squareup.otto.Subscribe

class ActivityCardCreationProgress : AppCompatActivity() {

    var clippedText: String = ""
    var deckId: String = ""

    companion object {
        val KEY_CLIPPED_TEXT: String = "clippedText"
        val KEY_DECK_ID: String = "deckId"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_card_creation_progress)

        initValues()

        // Registered before the request is sent, so this activity is already a subscriber when a
        // reply is posted.
        BusManager.register(this)

        // Skipped when state is being restored, so recreating the activity, as on rotation, does
        // not send the same text a second time.
        if (savedInstanceState == null) {

            callCardCreationFromText(deckId, clippedText)
        }
    }

    fun initValues() {
        clippedText = intent.getStringExtra(KEY_CLIPPED_TEXT)
        deckId = intent.getStringExtra(KEY_DECK_ID)
    }

    /**
     * Only the deck id and the text change from call to call; the creator and question fields are
     * filled with fixed values.
     */
    fun callCardCreationFromText(decId: String, clippedText: String) {
        val document = FCDocument()

        document.userId = FCUserController.currentUserId
        document.creatorId = "sffs"
        document.creatorPlatform = "Mobile"
        document.creatoredSource = "Clipper"
        document.creatoredType = "Auto"

        document.deckId = decId
        document.isExpert = false
        document.title = "Title"
        document.text = clippedText

        val question = Question()
        question.imageUrl = "http://somehost/someimg.jpg"
        question.media = "TEXT"
        question.timeout = 200
        question.promptType = "TEXT"

        document.question = question

        FCDocumentController.createdCardsFromText(this, document)

    }

    override fun onDestroy() {
        super.onDestroy()

        BusManager.unregister(this)
    }

    @Subscribe
    fun onCardCreationCompleted(event: HolderCardsFromTextResponse) {
        handleCardCreationResponse(ActivityCardCreationResult.CARD_CREATION_SUCCESS)
    }

    @Subscribe
    fun onCardCreationError(error: FCError) {
        // Other errors posted on the shared bus are ignored here.
        if (error.id == FCError.ERROR_ID_CREATE_CARDS_FROM_TEXTS) {
            // Stays 0 for any code other than server or network, and 0 matches none of the result
            // screen's status branches.
            var cardCreationStatus = 0

            if (error.code().toInt() == FCError.ERROR_CODE_SERVER) {

                cardCreationStatus = ActivityCardCreationResult.CARD_CREATION_ERROR_SERVER

            } else if (error.code().toInt() == FCError.ERROR_CODE_NETWORK) {

                cardCreationStatus = ActivityCardCreationResult.CARD_CREATION_ERROR_NETWORK
            }

            handleCardCreationResponse(cardCreationStatus)
        }
    }

    /**
     * The status goes under the key that ActivityCardCreationResult reads, with 0 as its default
     * there.
     */
    fun handleCardCreationResponse(status: Int) {
        val intent = Intent(this, ActivityCardCreationResult::class.java)
        intent.putExtra(ActivityCardCreationResult.KEY_CARD_CREATION_STATUS, status)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)

        startActivityForResult(intent, 1)
    }
}
