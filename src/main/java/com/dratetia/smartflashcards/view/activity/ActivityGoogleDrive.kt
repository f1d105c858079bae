/*
 * Lets the user pick a Google Drive file and asks the backend to turn it into cards for the
 * currently selected deck. onCreate registers with BusManager and opens the Drive picker at once,
 * limited to MIME_TYPES; onDestroy unregisters. When the picker returns, onActivityResult reads
 * the file id, MIME type and access token from the result extras and calls uploadDocument, which
 * fills an FCCloudDocument and sends it through FCDocumentController. The success callback pushes
 * analytics, syncs the deck's cards and shows how many were made; any failure shows an error
 * toast, and every path ends by finishing the activity.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.melvivik.drive.util.ui.UiCommon
import com.dratetia.sfcapi.callbacks.FCCallbackCloud
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.cont.FCDocumentController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.models.cloudupload.QuestionResponse
import com.dratetia.sfcapi.models.document.FCCloudDocument
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.view.utils.UIUtils

class ActivityGoogleDrive : AppCompatActivity() {

    companion object {
        private val TAG = ActivityGoogleDrive::class.java.simpleName
        private const val REQ_CODE_SELECT_FROM_GOOGLE_DRIVE = 9090   //9090 as unique value

        private val MIME_TYPES = arrayOf(
            "application/vnd.google-apps.document", // google doc
            "application/vnd.openxmlformats-officedocument.wordprocessingml.document", // docx
            "text/plain" // txt
        )
    }

    /**
     * While true, onBackPressed ignores back; it is set just before the upload request and reset
     * only in the exception path.
     */
    private var isApiCallIsGoing = false

    // START - pushAutoCardCreateUploadEvent Params
    private var selectedFileType: String = "not set"
    // END - pushAutoCardCreateUploadEvent Params


    /**
     * State Changes
     */

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_google_drive)

        BusManager.register(this)

        openGoogleDrive()

        //.START. push analytics ##########

        val analyticsEvent = SFCAnalyticsEvent()
        analyticsEvent.deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        SFCAnalyticsManager.pushScreenView(this, "File Upload View", analyticsEvent)

        //.END. push analytics ############
    }

    private fun openGoogleDrive() {
        UiCommon.selectFileFromGoogleDrive(this, MIME_TYPES, REQ_CODE_SELECT_FROM_GOOGLE_DRIVE)
    }

    private var hasBackPressed = false
    override fun onBackPressed() {
        // hasBackPressed is recorded below whether or not the press was allowed through.
        if (!isApiCallIsGoing) {
            super.onBackPressed()
        }
        hasBackPressed = true
    }

    override fun onDestroy() {
        super.onDestroy()

        BusManager.unregister(this)
    }

    /**
     * Upload Document
     */

    fun getCorrectMessageWord(noOfCards: Int): String {
        // Spaces are part of the word so it sits between the count and the message: 1 gives "1
        // card ", 0 or 5 give "0 cards " or "5 cards ".
        return if (noOfCards == 1)
            " card "
        else
            " cards "
    }

    private fun uploadDocument(fileId: String, driveAuthToken: String) {

        // Log Apptentive Event
        SFCAppTentiveManager.sendEvent(this, SFCApptentive.EVENT_NAME_CREATE_CARDS_THROUGH_FILE_UPLOAD)

        // show in progress toast
        UIUtils.showCustomToast(this, getString(R.string.dialog_message_card_creation_from_drive_start), Toast.LENGTH_LONG)

        val document = FCCloudDocument()
        try {
            document.userId = FCUserController.getCurrentUserId()
            document.accessToken = driveAuthToken
            document.fileId = fileId
            val deckItem = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
            // With no selected deck, deckItem is null and the safe call turns the id into the text
            // "null".
            document.deckId = deckItem?.id.toString()
            document.contextId = "Questions"
            document.creatorId = "Instructor1"
            document.creatorPlatform = "Mobile"
            document.creatoredSource = "Gdrive"
            document.creatoredType = "Auto"
            document.examDate = ""
            document.expert = false
            document.title = ""
            document.type = "GoogleDrive"


            isApiCallIsGoing = true
            //for pushing event need title
            val deckItemFortitle = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
            // The title is read here, outside the callback, so onSuccess can build the deck
            // without calling back into the activity.
            val deckTitle =  deckItemFortitle?.title.toString()

            FCDocumentController.createCardsFromCloud(this,document, object : FCCallbackCloud {
                override fun onSuccess(listQuestions: MutableList<QuestionResponse>) {
                    // A minimal Deck with only id, title and expert flag is enough for the
                    // analytics event and the card sync below.
                    val myDeck = Deck()
                    myDeck.id = document.deckId
                    myDeck.title = deckTitle
                    myDeck.isExpert = false

                    // START.1. push analytics ################
                    SFCAnalyticsManager.pushAutoCardCreateUploadEvent(this@ActivityGoogleDrive, myDeck, listQuestions.size, selectedFileType)
                    // END.1. ##########

                    SyncManager.syncCards(this@ActivityGoogleDrive, myDeck, true)


                    // Example: 3 questions give "3 cards " followed by the success message.
                    UIUtils.showCustomToast(this@ActivityGoogleDrive, (listQuestions.size).toString() + getCorrectMessageWord(listQuestions.size) + getString(R.string.dialog_message_card_creation_success), Toast.LENGTH_SHORT);
                }

                override fun onFailure(error: FCError) {
                    UIUtils.showCustomToast(this@ActivityGoogleDrive, getString(R.string.dialog_message_file_upload_fail), Toast.LENGTH_SHORT);
                }

            })
            // finish is called right after the request is issued, without waiting for either
            // callback.
            finish()
        } catch (e: Exception) {
            // Covers anything thrown while filling the document or issuing the request: the flag
            // is cleared and the screen closes.
            UIUtils.showCustomToast(this, getString(R.string.dialog_message_file_upload_fail), Toast.LENGTH_SHORT);
            isApiCallIsGoing = false
            finish()
        }
    }



    /**
     * Activity Result Callback
     */

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {

        Log.d(TAG, "RequestCode:: " + requestCode + " || ResultCode:: " + resultCode)

        if (requestCode == REQ_CODE_SELECT_FROM_GOOGLE_DRIVE) {

            if (resultCode == Activity.RESULT_OK) {

                if (data != null && data.extras != null) {

                    // Each extra is forced non-null, so a result missing any of these four keys
                    // throws here.
                    val fileId = data.getStringExtra("extra_google_drive_file_id")!!
                    val fileName = data.getStringExtra("extra_google_drive_file_name")!!
                    val mimeType = data.getStringExtra("extra_google_drive_file_mime_type")!!
                    val accessToken = data.getStringExtra("extra_google_drive_access_token")!!

                    Log.d(TAG, "FileID::" + fileId + " || FileName::" + fileName + " || MimeType::" + mimeType)

                    // fileName is only logged and mimeType is kept for analytics. The upload needs
                    // only the file id and token.
                    selectedFileType = mimeType
                    uploadDocument(fileId, accessToken)

                } else {

                    Log.d(TAG, "No data available.")
                    // With no data or extras there is nothing to upload, so the screen closes.
                    finish()
                }

            } else {
                Log.d(TAG, "Request cancelled.")
                // A cancelled or failed pick also closes the screen, since it exists only to host
                // the picker.
                finish()
            }
        }

        // The superclass still gets every result, including ones with other request codes.
        super.onActivityResult(requestCode, resultCode, data)
    }
}
