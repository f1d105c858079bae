/*
 * Keeps the local deck and card database in step with the server. Each operation calls a server
 * controller, stores the server's copy locally on success and records sync times. Most failures
 * save the change locally and queue a sync activity so a later sync can resend it. Results are
 * posted as finish events on BusManager instead of being returned, and syncDecks and syncCards
 * refresh the auth token first, push queued activities next, then optionally pull fresh lists.
 * Most methods read the shared FCUserController.currentUserId and authToken.
 */
package com.dratetia.sfcapi.db

import android.app.Activity
import android.content.Context
import android.util.Log

import com.dratetia.alespacedrepetition.callback.PLACallbackSync
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.alespacedrepetition.service.ServiceSpacedRepetitionOnline
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCCallbackSyncCards
import com.dratetia.sfcapi.callbacks.FCCallbackSyncDecks
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCDeckController
import com.dratetia.sfcapi.cont.FCQuestionController
import com.dratetia.sfcapi.cont.FCSyncController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventBase
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardArchiveRestore
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardDelete
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventCardsCreate
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckArchiveRestore
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckCreate
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckDelete
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventDeckUpdate
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncCards
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCDeckResponse
import com.dratetia.sfcapi.models.question.FCArchive
import com.dratetia.sfcapi.models.question.FCArchiveRequest
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCMultiCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.sfcapi.util.bl.BLCommon

//region SYNC
object SyncManager {

    //region sync decks##################################################

    val STATUS_SUCCESS = "SUCCESS";
    /**
     * These two strings are the only values sent through the String overload of
     * postSyncFinishEvent, used by createCard, updateCard and the auth-failure path of syncCards.
     */
    val STATUS_FAILED = "FAILED";

    /**
     * Full deck sync: coin sync, then token refresh, then either callSyncDecks when queued deck
     * activities exist, or a direct pull or success event when none do. isNewPurchase is only
     * passed along until processDeckListResponse uses it. Listeners get a single
     * SyncFinishEventSyncAllDecks from whichever branch ends the chain.
     */
    fun syncDecks(activity: Activity, isNeedToLoadDecks:Boolean, isNewPurchase:Boolean = false) {

        //update coins before syncing decks
        FCCoinController.syncAndGetCoins(activity, FCDatabase.getAInstance(activity), FCUserController.currentUserId.toString())

        Log.e("SYNC", "call sync decks")
        PIAuthLib.getAuthToken( activity , object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.authToken =token
                // The queued request list is built here only to test for emptiness; callSyncDecks
                // builds it again before sending.
                if(!SyncHelper.getListFCSyncDecksRequest(activity).isEmpty()){
                    callSyncDecks(activity, isNeedToLoadDecks, isNewPurchase)
                }else{
                    if(isNeedToLoadDecks){
                        getDeckList(activity, isNewPurchase)
                    }else{
                        postSyncFinishEvent(SyncFinishEventSyncAllDecks(true, null))
                    }
                }
            }

            override fun onFailed(message: String) {
                Log.e(FCDatabase.getAInstance(activity).TAG_ERROR, message)
                // A token failure stops the whole chain: no push or pull is tried, and the event
                // carries a not-authorized error tied to the deck-list request.
                postSyncFinishEvent(SyncFinishEventSyncAllDecks(false, FCError(FCError.ERROR_ID_REQUEST_DECK_LIST, FCError.ERROR_CODE_USER_NOT_AUTHORIZED)))
            }
        } )
    }

    /**
     * Pushes queued deck activities and applies the returned decks locally before any pull, so a
     * following getDeckList runs after the pushed changes are stored.
     */
    private fun callSyncDecks(activity: Activity, isNeedToLoadDecks:Boolean, isNewPurchase:Boolean = false){

        FCSyncController.callSyncDecks(activity, SyncHelper.getListFCSyncDecksRequest(activity), object : FCCallbackSyncDecks {
            override fun onSuccess(serverTime: Long, listDecks: List<FCDeck>) {
                SyncHelper.processSyncDecksResponse(activity, listDecks )
                if(isNeedToLoadDecks){
                    getDeckList(activity, isNewPurchase)
                }else{
                    postSyncFinishEvent(SyncFinishEventSyncAllDecks(true, null))
                }
            }

            override fun onFailure(error: FCError) {
                postSyncFinishEvent(SyncFinishEventSyncAllDecks(false, error))
            }

        })
    }

    /**
     * Incremental pull: sends the last stored update time, or null when no sync details exist for
     * this user, which asks the controller for the list without a since-time. On success the new
     * server time is saved before the response is processed.
     */
    internal fun getDeckList(activity: Activity, isNewPurchase:Boolean = false){

        val deckSyncDetails = FCDatabaseSyncDecks.getSyncDetails(FCUserController.currentUserId.toString())
        val lstUpdatedTime : Long?= deckSyncDetails?.lastUpdatedTime

        FCDeckController.getDeckList(activity, lstUpdatedTime, object : FCCallback<FCDeckResponse>{
            override fun onSuccess(serverTime: Long, response: FCResponse<FCDeckResponse>) {
                // Both the server time and the device time are recorded, so later pulls start from
                // this server time.
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                SyncHelper.processDeckListResponse(activity, response, isNewPurchase)
                postSyncFinishEvent(SyncFinishEventSyncAllDecks(true, null))
            }

            override fun onFailure(error: FCError) {
                Log.e(FCDatabase.getAInstance(activity).TAG_ERROR, error.toString())
                postSyncFinishEvent(SyncFinishEventSyncAllDecks(false, error))
            }

        })
    }


    /**
     * On a token failure the deck is still created locally and queued as ADD_DECK, and the event
     * carries the local id so the UI can show the deck right away.
     */
    fun createDeck(activity: Activity,  deck: Deck){

        PIAuthLib.getAuthToken( activity , object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.authToken =token
                callCreateDeck(activity, deck)
            }

            override fun onFailed(message: String) {
                Log.e(FCDatabase.getAInstance(activity).TAG_ERROR, message)
                val deckId = FCDatabase.getAInstance(activity).createDeck(deck)
                FCDatabaseSyncDecks.addSyncActivityDeck(FCUserController.currentUserId.toString(), deckId.toString(), SyncActivityDeck.ACTIVITY_TYPE_ADD_DECK)
                postSyncFinishEvent(SyncFinishEventDeckCreate(false, FCError(FCError.ERROR_ID_CREATE_DECK, FCError.ERROR_CODE_USER_NOT_AUTHORIZED), deckId.toString()) )
            }
        } )
    }

    // refreshes the auth token, then loads the initial deck list; the callback reports whether it succeeded
    fun syncInitialDeck(activity:Activity, callback: FCCallback<Boolean>){
        // Neither callback path here calls onFailure; a token failure is reported through
        // onSuccess with a false value and server time 0.
        PIAuthLib.getAuthToken( activity , object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.authToken =token
                getInitialDeckList(activity,  callback)
            }

            override fun onFailed(message: String) {
                Log.e(FCDatabase.getAInstance(activity).TAG_ERROR, message)
                // The false value tells the caller the load failed; the second argument is always
                // 1 in this method.
                val response: FCResponse<Boolean> = FCResponse(false, 1)
                callback.onSuccess(0, response)

            }
        } )
    }
    //region Deck List
    // get initial deck list calling  API
    fun getInitialDeckList(activity: Activity, callback: FCCallback<Boolean>) {
        // The deck response body is not used here; only a true or false flag reaches the caller. A
        // failed request is again sent through onSuccess with false and server time 0.
        FCDeckController.getInitialDeckList(activity, object : FCCallback<FCDeckResponse> {
            override fun onSuccess(serverTime: Long, fcResponse: FCResponse<FCDeckResponse>) {
                val response: FCResponse<Boolean> = FCResponse(true, 1)
                callback.onSuccess(serverTime, response)
            }

            override fun onFailure(error: FCError) {
                val response: FCResponse<Boolean> = FCResponse(false, 1)
                callback.onSuccess(0, response)
            }
        })
    }
    //endregion Deck List


    fun callCreateDeck(activity:Activity, deck:Deck){


        // No token refresh happens here, so this relies on FCUserController.authToken already set,
        // as createDeck does before calling it. Success stores the server's deck with its server
        // id; failure stores the caller's deck and queues ADD_DECK under the local id.
        val deckObj = SyncHelper.getFCDeck(deck)
        FCDeckController.createDeck(activity, deckObj, object : FCCallback<FCDeck>{
            override fun onSuccess(serverTime: Long, response: FCResponse<FCDeck>) {
                FCDatabase.getAInstance(activity).createDeck(SyncHelper.getDeck(response.data()))
                postSyncFinishEventDeckCreate(true, response.data().id.toString())
            }

            override fun onFailure(error: FCError) {
                val deckId = FCDatabase.getAInstance(activity).createDeck(deck)
                FCDatabaseSyncDecks.addSyncActivityDeck(FCUserController.currentUserId.toString(), deckId.toString(), SyncActivityDeck.ACTIVITY_TYPE_ADD_DECK)
                postSyncFinishEventDeckCreate(false, deckId.toString())
            }
        })
    }

    /**
     * Status and deckId are set on the event after it is built; the error is always null on this
     * path, unlike createDeck's auth-failure event.
     */
    internal fun postSyncFinishEventDeckCreate(status:Boolean, deckId:String){
        val syncFinishEvent = SyncFinishEventDeckCreate(status, null)
        syncFinishEvent.isSuccessful = status
        syncFinishEvent.deckId = deckId
        postSyncFinishEvent(syncFinishEvent)
    }

    /**
     * Success replaces the local deck with the server's copy, marking it viewed when
     * isDeckViewingFirstTime is set. Failure saves the caller's deck as given and queues
     * EDIT_DECK; the viewed flag is not applied on that path.
     */
    fun updateDeck(activity: Activity, deck: Deck, isDeckViewingFirstTime:Boolean = false){

        val deckObj = SyncHelper.getFCDeck(deck)
        FCDeckController.updateDeck(activity, deckObj, object : FCCallback<FCDeck> {
            override fun onSuccess(serverTime: Long, response: FCResponse<FCDeck>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                val deckDB = SyncHelper.getDeck(response.data())
                if(isDeckViewingFirstTime){
                    deckDB.isDeckViewed = true
                }
                FCDatabase.getAInstance(activity).updateDeck(deckDB)
                postSyncFinishEvent(SyncFinishEventDeckUpdate(true, null))
            }

            override fun onFailure(error: FCError) {
                val deckDB = deck
                FCDatabase.getAInstance(activity).updateDeck(deckDB)
                FCDatabaseSyncDecks.addSyncActivityDeck(FCUserController.currentUserId.toString(),deckDB.id.toString(), SyncActivityDeck.ACTIVITY_TYPE_EDIT_DECK)
                postSyncFinishEvent(SyncFinishEventDeckUpdate(false, error))
            }
        })
    }

    /**
     * Changes are made to deck.copy(), not the caller's deck. Archiving also marks the deck
     * viewed, turns off notifications when settings exist and sets examDate to the text "null".
     * Restoring only clears archived.
     */
    fun archiveOrRestoreDeck(activity: Activity, isNeedToArchive: Boolean, deck:Deck){
        var lstDeck = deck.copy()
        var operation: Int
        if(isNeedToArchive){
            lstDeck.archived = true
            lstDeck.isDeckViewed = true
            lstDeck.notificationSettings?.areNotificationsEnabled = false
            lstDeck.examDate = "null"
            operation = SyncFinishEventDeckArchiveRestore.OPERATION_ARCHIVE
        }else{
            lstDeck.archived = false
            operation = SyncFinishEventDeckArchiveRestore.OPERATION_RESTORE
        }
        // updatedAt takes the calculated server time so the change can be ordered against
        // server-side edits.
        lstDeck.updatedAt = BLCommon.getCurrentServerTimeCalculated()

        var deckObj = SyncHelper.getFCDeck(lstDeck)
        FCDeckController.updateDeck(activity, deckObj, object : FCCallback<FCDeck> {
            override fun onSuccess(serverTime: Long, response: FCResponse<FCDeck>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                val deckDB = SyncHelper.getDeck(response.data())
                FCDatabase.getAInstance(activity).updateDeck(deckDB)

                // Only a restore resets spaced-repetition progress, and it does so on both the
                // success and failure paths.
                if (!isNeedToArchive) {
                    PLAService.resetDeckProgress(lstDeck.id.toString())
                }

                postSyncFinishEvent(SyncFinishEventDeckArchiveRestore(operation, true, null))
            }

            override fun onFailure(error: FCError) {
                // Failure stores the modified copy and queues EDIT_DECK, so the archive or restore
                // still shows locally and is resent on the next deck sync.
                FCDatabase.getAInstance(activity).updateDeck(lstDeck)
                FCDatabaseSyncDecks.addSyncActivityDeck(FCUserController.currentUserId.toString(), lstDeck.id.toString(), SyncActivityDeck.ACTIVITY_TYPE_EDIT_DECK)

                if (!isNeedToArchive) {
                    PLAService.resetDeckProgress(lstDeck.id.toString())
                }
                postSyncFinishEvent(SyncFinishEventDeckArchiveRestore(operation, false, error))
            }
        })
    }

    /**
     * The local deck is removed only after the server confirms. On failure nothing is queued and
     * the local deck stays, so the UI must act on the failed event.
     */
    fun deleteDeck(activity:Activity, deck:Deck){

        val deckObj = SyncHelper.getFCDeck(deck)
        FCDeckController.deleteDeck(activity, deckObj.id.toString(), object : FCCallback<String>{
            override fun onSuccess(severTime: Long, response: FCResponse<String>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), severTime, BLCommon.getCurrentMobileTime())
                FCDatabase.getAInstance(activity).deleteIfDeckExist(deck.id.toString())
                postSyncFinishEvent(SyncFinishEventDeckDelete(true, null))
            }

            override fun onFailure(error: FCError) {
                postSyncFinishEvent(SyncFinishEventDeckDelete(false, error))
            }
        })
    }

    /**
     * Sends a one-item archive request whose type is "archive" or "unarchive". Local state and
     * spaced-repetition data change only on success; on failure nothing is saved or queued.
     */
    fun archiveOrRestoreCard(activity: Activity, deckId: String, card: Card, isNeedToArchive: Boolean, isExpert : Boolean){

        val archiveCard = FCArchive()
        archiveCard.questionId = card.id
        var operation = 0
        if(isNeedToArchive){
            archiveCard.type = "archive"
            operation = SyncFinishEventCardArchiveRestore.OPERATION_ARCHIVE
        }else{
            archiveCard.type = "unarchive"
            operation = SyncFinishEventCardArchiveRestore.OPERATION_RESTORE
        }

        val archiveRequest = FCArchiveRequest()
        archiveRequest.userId = FCUserController.currentUserId.toString()
        archiveRequest.userDeckId =  deckId
        val listArchives= ArrayList<FCArchive>()
        listArchives.add(archiveCard)
        archiveRequest.archive =  listArchives

        FCQuestionController.requestArchiveCard(activity, archiveRequest , object : FCCallback<String>{
            override fun onSuccess(serverTime: Long, response: FCResponse<String>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                //a managed card is copied before it is changed
                val cardDB = if(card.isValid() &&  card.isManaged()) card.copy() else card
                // The archived flag is set on cardDB only, after the managed-copy check above.
                cardDB.archived = isNeedToArchive
                val listDB = ArrayList<Card>()
                listDB.add(cardDB)
                FCDatabase.getAInstance(activity).createOrUpdateCards(listDB)

                // Spaced-repetition data is updated from the original card, which only needs its
                // id and details here.
                cardArchiveRestorePlaUpdate(deckId, card, isNeedToArchive)
                postSyncFinishEvent(SyncFinishEventCardArchiveRestore(operation, true, null))
            }

            override fun onFailure(error: FCError) {
                postSyncFinishEvent(SyncFinishEventCardArchiveRestore(operation, false, error))
            }
        })
    }


    /**
     * Archiving removes the card from the spaced-repetition deck by id; restoring adds it back
     * with details built from the card.
     */
    fun cardArchiveRestorePlaUpdate( deckId:String, card:Card, isNeedToArchive: Boolean){
        if(isNeedToArchive){
            PLAService.deleteCards(deckId,  mutableListOf(card.id.toString()))
        }else{
            PLAService.addCards(deckId , mutableListOf(SyncHelper.getPLACardDetails(card)))
        }
    }

    //endregion deckssync##################################################


    //region cardssync##################################################


    fun syncCards(activity: Activity, deck:Deck, isNeedToLoadCards:Boolean){
        // Per-deck counterpart of syncDecks: after a token refresh, queued card activities are
        // pushed through callSyncCards; otherwise the card list is pulled or success is posted.
        // deck.id must be non-null or the !! throws.
        Log.e("SYNC", "call sync cards")
        PIAuthLib.getAuthToken( activity , object : PIAuthLib.PITokenCallback {
            override fun onSuccess(token: String) {
                FCUserController.authToken =token
                if(!SyncHelper.getListFCSyncCardsRequest(activity, deck.id!!).isEmpty()){
                    callSyncCards(activity, deck, isNeedToLoadCards)
                }else{
                    if(isNeedToLoadCards){
                        getCardList(activity, deck)
                    }else{
                        // BusManager.post here does the same as postSyncFinishEvent.
                        BusManager.post(SyncFinishEventSyncCards(true, null))
                    }
                }
            }

            override fun onFailed(message: String) {
                Log.e(FCDatabase.getAInstance(activity).TAG_ERROR, message)
                // A token failure posts two events: the status-string SyncFinishEvent and a
                // SyncFinishEventSyncCards with a not-authorized error.
                postSyncFinishEvent(STATUS_FAILED)
                BusManager.post(SyncFinishEventSyncCards(false, FCError(FCError.ERROR_ID_REQUEST_QUESTION_LIST, FCError.ERROR_CODE_USER_NOT_AUTHORIZED)))
            }
        } )
    }

    internal fun callSyncCards(activity: Activity, deck:Deck, isNeedToLoadCards:Boolean){
        // The request list is captured once and also handed to processCardListResSync, so the
        // response is processed against exactly what was sent.
        val listSyncCardRequest = SyncHelper.getListFCSyncCardsRequest(activity, deck.id!!)
        FCSyncController.callSyncCards(activity, listSyncCardRequest, object : FCCallbackSyncCards{
            override fun onSuccess(serverTime: Long, listCards: List<FCCard>) {
                SyncHelper.processCardListResSync(activity, deck.id!!, listCards, listSyncCardRequest)
                if(isNeedToLoadCards){
                    getCardList(activity, deck)
                }else{
                    postSyncFinishEvent(SyncFinishEventSyncCards(true, null))
                }
            }

            override fun onFailure(error: FCError) {
                postSyncFinishEvent(SyncFinishEventSyncCards(false, error))
            }
        })
    }

    /**
     * Re-reads the deck from the database, and the !! throws if it is missing. A lastSyncedTime of
     * 0 or less becomes null, so a deck never synced asks for the full card list. For example, 0 →
     * null → full fetch, while 5000 → incremental from 5000.
     */
    internal fun getCardList(context: Context, deck: Deck) {
        val loadedDeck  = FCDatabase.getAInstance(context).getDeck(deck.id!!)!!
        val lstUpdatedTime = if(loadedDeck.lastSyncedTime > 0 ) loadedDeck.lastSyncedTime else null
        Log.e("Deck-"+loadedDeck.id, lstUpdatedTime.toString())
        FCQuestionController.getQuestions(loadedDeck.id!!, loadedDeck.parentDeckId, loadedDeck.isExpert, lstUpdatedTime, object : FCCallback<FCQuestionResponse> {
            override fun onSuccess(serverTime: Long, fcResponse: FCResponse<FCQuestionResponse>) {
                Log.e("CardsLoads", "Card loads started")
                SyncHelper.processCardListResponseNew(context, loadedDeck.id!!, fcResponse)
                // The deck's last sync time becomes the server time only after the response has
                // been processed, so the next call fetches from here.
                FCDatabase.getAInstance(context).updateDeckLastSyncTime(loadedDeck.id!!, serverTime)
                // The !! throws if the response has no cards list; an empty list skips the
                // spaced-repetition sync.
                val listCards : List<FCCard> = fcResponse.data().cards!!

                 if (listCards.isEmpty()) {
                     postSyncFinishEvent(SyncFinishEventSyncCards(true, null))
                 } else {
                     // Needs authToken and currentUserId to be non-null. A spaced-repetition sync
                     // failure still posts a successful card sync, just without the mastery value.
                     ServiceSpacedRepetitionOnline.syncOfflineDBAccordingToOnline(FCUserController.authToken!!, FCUserController.currentUserId!!, loadedDeck.id!!, object : PLACallbackSync {
                         override fun onSuccess() {
                             val deckMastery = PLAService.getDeckMastery(loadedDeck.id.toString(), true)
                             // Mastery is made a Double and scaled by 100; for example, a mastery
                             // of 0.42 gives 42.0.
                             postSyncFinishEvent(SyncFinishEventSyncCards(true, null,
                                     (deckMastery/1.0)*100))
                         }
                         override fun onFailure(error: PLAErrorEvent) {
                             postSyncFinishEvent(SyncFinishEventSyncCards(true, null))
                         }
                     })
                 }
                 // This log runs as soon as the spaced-repetition sync is started, so it can
                 // appear before its finish event.
                 Log.e("CardsLoads", "Card loads completed")
            }

            override fun onFailure(error: FCError) {
                postSyncFinishEvent(SyncFinishEventSyncCards(false, error))
                Log.e(FCDatabase.getAInstance(context).TAG_ERROR, error.toString())
            }
        })
    }

    /**
     * On failure the card gets a local id of the form userId-millis, also kept in tempId, is saved
     * and queued as ADD_CARD under its deck. For example, user 7 at millis 1000 gives "7-1000".
     */
    fun createCard(activity: Activity, card: Card){
        FCQuestionController.createQuestion(activity, SyncHelper.getFCCard(card), object : FCCallback<FCCard>{
            override fun onSuccess(serverTime: Long, response: FCResponse<FCCard>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                FCDatabase.getAInstance(activity).createCard(SyncHelper.getCard(response.data()))
                postSyncFinishEvent(STATUS_SUCCESS)
            }

            override fun onFailure(error: FCError) {
                card.id=FCUserController.currentUserId + "-" + System.currentTimeMillis().toString()
                card.tempId=card.id
                FCDatabase.getAInstance(activity).createCard(card)
                FCDatabaseSyncCards.addSyncActivityCard(card.deckId.toString(), card.id.toString(), SyncActivityCard.ACTIVITY_TYPE_ADD_CARD)
                postSyncFinishEvent(STATUS_FAILED)
            }
        })
    }

    /**
     * All cards go in one request. Success stores the cards the server returns, with their server
     * ids. Failure saves and queues the cards only for a network error; any other error posts
     * CARD_CREATION_FAIL with nothing stored.
     */
    fun createMultipleCards(activity: Activity, listCards:List<Card>){
        val cardsRequest = FCMultiCardRequest()
        val listAdded = ArrayList<FCCard>()
        for(card in listCards){
            listAdded.add(SyncHelper.getFCCard(card))
        }
        cardsRequest.questions = listAdded

        FCQuestionController.createMultipleQuestion(activity, cardsRequest , object : FCCallback<FCMultiCardRequest>{
            override fun onSuccess(
                serverTime: Long,
                response: FCResponse<FCMultiCardRequest>,
            ) {
                FCDatabaseSyncDecks.updateSyncDetails(
                    FCUserController.currentUserId.toString(),
                    serverTime,
                    BLCommon.getCurrentMobileTime()
                )
                val listDB = ArrayList<Card>()

                for (card in response.data().questions) {
                    listDB.add(SyncHelper.getCard(card))
                }

                FCDatabase.getAInstance(activity).createOrUpdateCards(listDB)
                postSyncFinishEvent(
                    SyncFinishEventCardsCreate(
                        listDB,
                        true,
                        null,
                        SyncFinishEventCardsCreate.CARD_CREATION_SUCCESS_ONLINE
                    )
                )
            }

            override fun onFailure(error: FCError) {
                if(error.code() == FCError.ERROR_CODE_NETWORK){
                    // For example, three cards for user 7 starting at millis 1000 get ids 7-1000,
                    // 7-1001 and 7-1002, so cards made in the same millisecond do not clash.
                    var tempMillis = System.currentTimeMillis()
                    for(card in listCards) {
                        // Each card gets an id from the clock, stepped by one per card, in the
                        // same "userId-millis" form as createCard.
                        card.id=FCUserController.currentUserId + "-" + (tempMillis++).toString()
                        card.tempId=card.id
                        FCDatabase.getAInstance(activity).createCard(card)
                        FCDatabaseSyncCards.addSyncActivityCard(card.deckId.toString(), card.id.toString(),SyncActivityCard.ACTIVITY_TYPE_ADD_CARD)
                    }
                    // The event carries the caller's cards, now holding their temporary ids.
                    postSyncFinishEvent(SyncFinishEventCardsCreate(listCards, false, null, SyncFinishEventCardsCreate.CARD_CREATION_SUCCESS_OFFLINE))
                }else{
                    postSyncFinishEvent(SyncFinishEventCardsCreate(listCards, false, null,
                        SyncFinishEventCardsCreate.CARD_CREATION_FAIL))
                }
            }

        })
    }

    /**
     * card.id must be non-null. Failure saves the caller's card locally and queues UPDATE_CARD so
     * the edit is resent on the next card sync.
     */
    fun updateCard(activity: Activity, card: Card){
        FCQuestionController.updateQuestion(activity, card.id!!, SyncHelper.getFCCard(card), object : FCCallback<FCCard>{
            override fun onSuccess(serverTime: Long, response: FCResponse<FCCard>) {
                FCDatabaseSyncDecks.updateSyncDetails(FCUserController.currentUserId.toString(), serverTime, BLCommon.getCurrentMobileTime())
                FCDatabase.getAInstance(activity).createOrUpdateCards(mutableListOf(SyncHelper.getCard(response.data())))
                postSyncFinishEvent(STATUS_SUCCESS)
            }

            override fun onFailure(error: FCError) {
                FCDatabase.getAInstance(activity).createOrUpdateCards(mutableListOf(card))
                FCDatabaseSyncCards.addSyncActivityCard(card.deckId.toString(), card.id.toString(), SyncActivityCard.ACTIVITY_TYPE_UPDATE_CARD)
                postSyncFinishEvent(STATUS_FAILED)
            }
        })
    }

    /**
     * Only a valid card with a non-null id is sent; otherwise the method returns and no event is
     * posted.
     */
    fun deleteCard(activity: Activity, card: Card, deckId:String){
        if( card.isValid()) {
            // id and cardId are read before the request, and the callbacks use these values, not
            // the card object.
            val cardId = card.id
            val id=card.id
            if(id!=null) {
                FCQuestionController.deleteQuestion(activity , card, object : FCCallback<String> {
                    override fun onSuccess(l: Long, response: FCResponse<String>) {
                        FCDatabase.getAInstance(activity).deleteIfCardExist(deckId, id)
                        postSyncFinishEvent(SyncFinishEventCardDelete(true, null))
                    }

                    override fun onFailure(error: FCError) {
                        // The local card is removed on failure too, and DELETE_CARD is queued so
                        // the server delete is tried again on the next card sync.
                        FCDatabase.getAInstance(activity).deleteIfCardExist(deckId, id)
                        FCDatabaseSyncCards.addSyncActivityCard(
                            deckId,
                            cardId.toString(),
                            SyncActivityCard.ACTIVITY_TYPE_DELETE_CARD
                        )
                        postSyncFinishEvent(SyncFinishEventCardDelete(false, null))
                    }
                })
            }
        }
    }

    //endregion cardssync##################################################

    //region helpermethods

    private fun postSyncFinishEvent(syncFinishEvent: SyncFinishEventBase){
        BusManager.post(syncFinishEvent)
    }

    /**
     * Wraps a STATUS_SUCCESS or STATUS_FAILED string in a SyncFinishEvent for listeners of that
     * type.
     */
    private fun postSyncFinishEvent(status:String){
        val syncFinishEvent = SyncFinishEvent()
        syncFinishEvent.status = status
        BusManager.post(syncFinishEvent)
    }



    /**
     * Empties the in-app purchase store and the main database; no finish event is posted.
     */
    fun clearAll(context: Context){
        IABDatabase.clearAll()
        FCDatabase.getAInstance(context).clearDB()
    }

    //endregion helpermethods
}
//endregion SYNC
