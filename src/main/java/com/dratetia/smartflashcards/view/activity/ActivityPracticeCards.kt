/*
 * Runs a practice session for the currently selected deck. When online, it first pushes any
 * pending deck or card syncs, then fetches a session from PLAService, matches the returned card
 * details to local cards and hands them to the base class for display. When practice ends, the
 * correct and incorrect answers held in PracticeController become PLACardActivity records, which
 * are posted with an auth token before the summary screen opens with the resulting score. Sync
 * completions arrive as Otto bus events, which is why the activity registers on the bus in
 * onCreate and unregisters in onDestroy. sessionId is shared state: renderCards sets it and
 * postActivity reuses it.
 */
package com.dratetia.smartflashcards.view.activity

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import com.dratetia.alespacedrepetition.callback.PLACallbackActivityPost
import com.dratetia.alespacedrepetition.callback.PLACallbackSession
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.PLASession
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardArchiveRestore
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncCards
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.base.ActivityPracticeCardBase
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

import java.util.ArrayList
import java.util.Date
import java.util.UUID

class ActivityPracticeCards : ActivityPracticeCardBase() {

    /**
     * Shown while activities are being posted and dismissed in openSummaryScreen, whether the post
     * succeeds or fails.
     */
    var progressDialog: ProgressDialog? = null
    var selectedDeck: Deck? = null

    val METHOD_GET_SESSION: Int = 1
    val METHOD_POST_ACTIVITY: Int = 2

    var context: Context = this
    /**
     * Stays empty until renderCards stores the server's session id; postActivity swaps an empty
     * value for a random UUID so every activity in one post shares a single id.
     */
    var sessionId: String = ""

    /**
     * Shows the loading bar and starts the sync-then-session chain; in this class the bar is
     * hidden again only when the session request fails.
     */
    override fun onViewLoad() {
        val progressBar: ProgressBar = findViewById(R.id.progressbarLoading)
        progressBar.visibility = View.VISIBLE
        requestSession()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The deck is read before super.onCreate; when no deck is selected the activity is
        // finished.
        selectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityPracticeCards)
        if (selectedDeck == null) {
            finish()
        }
        super.onCreate(savedInstanceState)
        progressDialog = ProgressDialog(context)
        // Registration lets the @Subscribe methods below receive sync and archive events; it is
        // paired with the unregister call in onDestroy.
        BusManager.register(this)

        // Start practice timer
        TaskTimerController.startTimer(TaskTimerController.TASK_PRACTICE)

        // Tracking
        val event: SFCAnalyticsEvent = SFCAnalyticsEvent()
        event.deck = selectedDeck
        SFCAnalyticsManager.pushScreenView(this, "Practice View", event)

        // customer satisfaction tracking
        SFCAppTentiveManager.sendEvent(this, SFCApptentive.EVENT_NAME_START_PRACTICE)
    }

    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this)
    }

    /**
     * Online with no pending sync entries for this deck or its cards, the session is fetched at
     * once; online with pending entries, those are synced first; offline, the session is fetched
     * directly and callGetSession then passes an empty token.
     */
    fun requestSession() {
        if (NetworkUtils.isNetworkConnected(this@ActivityPracticeCards)) {
            if (FCDatabaseSyncDecks.getSyncActivityDeck(selectedDeck?.id.toString()).isEmpty() && FCDatabaseSyncCards.getSyncActivityCards(selectedDeck?.id.toString()).isEmpty()){
                callGetSession()
            }else {
                // Call relevent sync
                callRelaventSync()
            }
        } else {
            callGetSession()
        }
    }

    fun callRelaventSync() {
        // Pending deck changes take priority: syncDecks finishes by posting
        // SyncFinishEventSyncAllDecks, and syncCompleteDecks then starts the card sync.
        if (FCDatabaseSyncDecks.getSyncActivityDeck(selectedDeck?.id.toString()).isNotEmpty()){
            SyncManager.syncDecks(this@ActivityPracticeCards, false)
        }else {
            requestSyncCardList()
        }
    }

    private fun requestSyncCardList() {
        // No card sync starts when the deck or its id is null, so syncCompletedCards is not
        // reached along this path.
        selectedDeck?.let {
            if (it.id != null){
                SyncManager.syncCards(this@ActivityPracticeCards, selectedDeck!!, false)
            }
        }

    }

    @Subscribe
    fun syncCompleteDecks(syncFinishEventSyncAllDecks: SyncFinishEventSyncAllDecks) {
        // A failed deck sync shows a toast and ends the chain there, so neither the card sync nor
        // the session request runs.
        if (syncFinishEventSyncAllDecks.isSuccessful){
            requestSyncCardList()
        }else {
            Toast.makeText(context, "Cards loading from online PLA is fail.", Toast.LENGTH_SHORT).show()
        }
    }

    @Subscribe
    fun syncCompletedCards(event: SyncFinishEventSyncCards) {
        // Every card sync finish event, successful or not, moves on to fetching the session.
        callGetSession()
    }


    fun callGetSession() {
        // Online, a token is requested first; offline, getSession is called straight away with an
        // empty token.
        if (NetworkUtils.isNetworkConnected(this@ActivityPracticeCards)) {
            PIAuthLib.getAuthToken(this@ActivityPracticeCards, object : PIAuthLib.PITokenCallback {
                override fun onSuccess(token: String) {
                    getSession(token)
                }

                override fun onFailed(message: String) {
                    // On an auth failure the message is logged, and the session is requested without a token.
                    Log.e("Auth-Error", message)
                    getSession("")
                }
            })
        } else
            getSession("")
    }

    fun callPostActivity(hasCompletedSession: Boolean) {
        // The keyboard is hidden before posting. Connectivity is checked here with BLCommonPLA
        // rather than NetworkUtils, but the token fallback works the same way as in
        // callGetSession.
        UIUtils.hideSoftKeyboard(this@ActivityPracticeCards)
        if (BLCommonPLA.isInternetAvailable(this@ActivityPracticeCards)) {
            PIAuthLib.getAuthToken(this@ActivityPracticeCards, object : PIAuthLib.PITokenCallback {
                override fun onSuccess(token: String) {
                    postActivity(token, hasCompletedSession)
                }

                override fun onFailed(message: String) {
                    Log.e("Auth-Error", message)
                    postActivity("", hasCompletedSession)
                }
            })
        } else
            postActivity("", hasCompletedSession)
    }

    override fun onCardVisible(position: Int) {
        super.onCardVisible(position)
    }

    /**
     * Builds one activity per answered card from PracticeController's correct and incorrect lists.
     * For example, 3 correct and 2 incorrect answers give 5 activities: the correct ones come
     * first, all share sessionId, each gets its own UUID, and three Date() timestamps are taken
     * while the list is built.
     */
    fun postActivity(token: String, hasCompletedSession: Boolean) {
        // The !! requires getData() to hold both the STATE_CORRECT and STATE_INCORRECT keys;
        // toMutableList works on a copy of each list.
        var listCorrect: MutableList<PracticeCard> = PracticeController.getData().get(PracticeController.STATE_CORRECT)!!.toMutableList()
        var listIncorrect: MutableList<PracticeCard> = PracticeController.getData().get(PracticeController.STATE_INCORRECT)!!.toMutableList()

        progressDialog?.setMessage("Please wait")
        progressDialog?.setCancelable(false)

        var listActivities: MutableList<PLACardActivity> = mutableListOf()
        if (sessionId.isEmpty()) {
            sessionId = UUID.randomUUID().toString()
        }
        for (item in listCorrect) {
            // Cards with no activityType are reported as the confidence type. Correct answers are
            // added before incorrect ones, and the two loops are otherwise identical.
            listActivities.add(PLACardActivity(item.card?.id.toString(),
                if (item.card!!.activityType != null) item.card!!.activityType.toString() else BLCommonPLA.CARD_TYPE_CONFIDENCE ,
                PLACardEvent.CORRECTLY_ANSWERED, UUID.randomUUID().toString(), sessionId, Date(), Date(), Date()))
        }

        for (item in listIncorrect) {
            listActivities.add(
                PLACardActivity(item.card?.id.toString(),
                if (item.card!!.activityType != null) item.card!!.activityType.toString() else BLCommonPLA.CARD_TYPE_CONFIDENCE ,
                PLACardEvent.INCORRECTLY_ANSWERED, UUID.randomUUID().toString(), sessionId, Date(), Date(), Date()))
        }

        // When nothing was answered, no post is made and the score comes from the local deck
        // mastery instead.
        if (listActivities.size > 0) {
            try {
                // An exception thrown by show is printed, and the activities are still posted.
                progressDialog?.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }

            PLAService.postActivity(
                token,
                FCUserController.getCurrentUserId().toString(),
                selectedDeck?.id.toString(),
                listActivities as ArrayList<PLACardActivity>,
                object : PLACallbackActivityPost {
                    override fun onSuccess(score: Double) {
                        openSummaryScreen(score, totalNoOfCoins, hasCompletedSession)

                    }

                    // A failed post still opens the summary, with a score of 0.0.
                    override fun onFailure(error: PLAErrorEvent) {
                        openSummaryScreen(0.0, totalNoOfCoins, hasCompletedSession)
                    }

                })
        } else {
            val score: Double = PLAService.getDeckMastery(selectedDeck?.id.toString(), false)
            openSummaryScreen(score, totalNoOfCoins, hasCompletedSession)
        }
    }

    /**
     * The dialog is dismissed before ActivitySummary starts, and finish removes the practice
     * screen from the back stack.
     */
    fun openSummaryScreen(score: Double, coins: Int, hasCompletedSession: Boolean) {
        val intent = Intent(this@ActivityPracticeCards, ActivitySummary::class.java)
        intent.putExtra(ActivitySummary.KEY_SCORE, score)
        intent.putExtra(ActivitySummary.KEY_COINS, coins)
        intent.putExtra(ActivitySummary.KEY_HAS_COMPETED_SESSION, hasCompletedSession)
        progressDialog?.dismiss()
        startActivity(intent)
        finish()
    }

    /***
     * Used for getting cards from PLA server*/
    fun getSession(token: String) {
        // The session response decides which local cards are shown and what activityType each card
        // carries.
        PLAService.getSession(context, token, FCUserController.getCurrentUserId().toString(), selectedDeck?.id.toString(), object : PLACallbackSession {
            override fun onSuccess(session: PLASession) {
                Log.d("PLA","card LOad success-"+session.listCardDetails.size)
                renderCards(session)
            }

            override fun onFailure(error: PLAErrorEvent) {
                // The loader is hidden. The toast appears only while PLA reports itself online.
                // Otherwise the failure passes silently.
                findViewById<ProgressBar>(R.id.progressbarLoading).visibility = View.GONE
                if(PLAService.isPLAOnline())
                    Toast.makeText(context, "Cards loading fail.", Toast.LENGTH_SHORT).show()
            }
        })
    }

    fun renderCards(session: PLASession) {
        // The deck mastery is stored in PracticeController before the new cards are populated.
        PracticeController.oldProgress = PLAService.getDeckMastery(selectedDeck?.id.toString(), false)
        var listLocalCards = FCDatabase.getAInstance(this).getCards(selectedDeck!!).toMutableList()
        var listCardsWithDifficultyAndTime: ArrayList<Card> = ArrayList()

        // Keep the sessionId returned from PLA Session API in temporary state
        sessionId = session.sessionId.toString()

        // Cards keep the order of the session's detail list. Each detail matches a local card by
        // id or by tempId, and the first match is used. Details with no local card are dropped, so
        // a session of 4 details with one unknown id yields 3 cards.
        for (i in 0 until session.listCardDetails.size) {
            val detail: PLACardDetails = session.listCardDetails[i]
            var findCard: List<Card> = listLocalCards.filter { it.id == detail.id || it.tempId == detail.id }

            if (findCard.isNotEmpty()) {
                var card: Card = findCard[0]
                // When a card has more than one answer option, randomizeAnswers receives a copy
                // instead of the list entry. A single-option card uses the local instance itself,
                // and activityType is set on it directly.
                if (card.answer?.options != null && card.answer!!.options.size>1){
                    card = CardController.randomizeAnswers(card.copy())
                }
                card.activityType = detail.type
                listCardsWithDifficultyAndTime.add(card)
            }
        }

        populateCards(ArrayList(listCardsWithDifficultyAndTime))
        // PracticeController.reset runs after the cards have been handed to populateCards.
        PracticeController.reset()
    }

    override fun onEditCard(card: Card) {
    }

    override fun onArchiveCard() {
    }

    override fun onDataSetChanged() {

    }

    /**
     * Finishing posts the recorded activities immediately.
     */
    override fun finishPractice(hasCompletedSession: Boolean) {
        callPostActivity(hasCompletedSession)
    }
    /**
     * No prompt is shown here; this path also posts the activities straight away.
     */
    override fun promptFinishPractice(hasCompletedSession: Boolean) {
        callPostActivity(hasCompletedSession)
    }

    @Subscribe
    fun archiveRestoreCompleted(event: SyncFinishEventCardArchiveRestore) {
        // Archive and restore each show either their success message or the server error message;
        // any other operation shows nothing.
        if (event.operation == SyncFinishEventCardArchiveRestore.OPERATION_ARCHIVE) {
            if (event.isSuccessful) {
                UIUtils.showCustomToast(this, getString(R.string.dialog_message_card_archive_success), Toast.LENGTH_SHORT)
            } else {
                UIUtils.showCustomToast(this, getString(R.string.server_error_message), Toast.LENGTH_SHORT)
            }
        } else if (event.operation == SyncFinishEventCardArchiveRestore.OPERATION_RESTORE) {
            if (event.isSuccessful) {
                UIUtils.showCustomToast(this, getString(R.string.dialog_message_card_restore_success), Toast.LENGTH_SHORT)
            } else {
                UIUtils.showCustomToast(this, getString(R.string.server_error_message), Toast.LENGTH_SHORT)
            }
        }
    }
}
