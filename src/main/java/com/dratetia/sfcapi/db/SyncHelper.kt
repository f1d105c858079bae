/*
 * Converts decks and cards between the server models (FCDeck, FCCard) and the local Realm models
 * (Deck, Card). It also applies server responses to FCDatabase and to the spaced-repetition
 * PLAService. Incoming lists are split into deleted, existing and new items, and deletions are
 * applied before creates and updates. Outgoing sync requests are built from pending activity
 * records in FCDatabaseSyncDecks and FCDatabaseSyncCards. For newly added items the local id is
 * moved into a temp-id field and the id is cleared. The sync-response handlers then use those temp
 * ids to swap local ids for server ids and to clear the activity records.
 */
package com.dratetia.sfcapi.db

import android.content.Context
import android.text.Html
import android.util.Log

import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardUpdate
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA
import com.dratetia.matchinggame.BLCommonMG
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.card.Stats
import com.dratetia.sfcapi.db.models.deck.Book
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.sfcapi.db.models.deck.Preference
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.sfcapi.models.decks.FCBook
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCDeckResponse
import com.dratetia.sfcapi.models.decks.FCNotificationSettings
import com.dratetia.sfcapi.models.decks.FCPreference
import com.dratetia.sfcapi.models.question.FCAnswer
import com.dratetia.sfcapi.models.question.FCCard
import com.dratetia.sfcapi.models.question.FCQuestion
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.sfcapi.models.question.FCStats
import com.dratetia.sfcapi.models.sync.FCSyncCardsRequest
import com.dratetia.sfcapi.models.sync.FCSyncDecksRequest
import com.dratetia.sfcapi.models.util.EpochTime
import com.dratetia.sfcapi.util.bl.BLCommon

import io.realm.RealmList

/**
 * Sync helper file for processing requests/responses of cards and decks
 */
object SyncHelper {

    // DECK

    fun processDeckListResponse(context: Context, response: FCResponse<FCDeckResponse>, isNewPurchase: Boolean = false) {
        // Both timestamps are captured before the loop but stored only at the end, so the recorded
        // mobile time marks when processing began.
        val serverTime = response.data().serverTime
        val mobileTime = BLCommon.getCurrentMobileTime()
        for (fcDeck in response.data().deckList) {
            val deckId = fcDeck.id.toString()
            // A deleted deck is only removed locally, and only if it exists; it never reaches
            // PLAService here.
            if (fcDeck.deleted) {
                FCDatabase.getAInstance(context).deleteIfDeckExist(deckId)
            } else {
                // An archived deck has its spaced-repetition progress reset, yet it is still
                // created or updated below like any other deck.
                if (fcDeck.archived != null) {
                    if (fcDeck.archived!!) {
                        PLAService.resetDeckProgress(fcDeck.id.toString())
                    }
                }
                // Existence is checked by the deck's id string. An existing deck is fully
                // overwritten with a freshly mapped Deck, so local fields that getDeck does not
                // set take Deck's defaults.
                if (FCDatabase.getAInstance(context).isDeckExist(deckId)) {
                    FCDatabase.getAInstance(context).updateDeck(getDeck(fcDeck, isNewPurchase))
                } else {
                    processNewDeck(context, fcDeck, isNewPurchase)
                }
            }
        }
        // Sync details for the current user are written only after every deck is handled, so an
        // exception inside the loop skips this step.
        FCDatabaseSyncDecks.updateSyncDetails(FCUserController.getCurrentUserId().toString(), serverTime, mobileTime)
    }

    /**
     * An expert deck whose parent temp deck already exists is enabled rather than created again.
     * The expert flag is force-unwrapped and throws if null. Only expert decks pass isNewPurchase
     * on; non-expert decks use the default false.
     */
    private fun processNewDeck(context: Context, fcDeck: FCDeck, isNewPurchase: Boolean = false) {
        if (fcDeck.expert!!) {
            if (FCDatabase.getAInstance(context).isExpertTempDeckExist(fcDeck.parentDeckId)) {
                FCDatabase.getAInstance(context).enableExpertDeck(fcDeck)
            } else {
                FCDatabase.getAInstance(context).createDeck(getDeck(fcDeck, isNewPurchase))
            }
        } else {
            FCDatabase.getAInstance(context).createDeck(getDeck(fcDeck))
        }
    }

    /**
     * Each deck returned after a deck sync carries tempDeckId, the local id sent by
     * getListFCSyncDecksRequest, and id, the server id. Every table keyed by the old id is
     * remapped from one to the other.
     */
    fun processSyncDecksResponse(context: Context, listDecks: List<FCDeck>) {
        for (fcDeck in listDecks) {
            //update
            FCDatabase.getAInstance(context).updateDeck(getDeck(fcDeck))

            //update decid in cards
            FCDatabase.getAInstance(context).updateDeckIdOfCards(fcDeck.tempDeckId.toString(), fcDeck.id.toString())

            // Matching-game pop-up state is keyed by deck id, so it must follow the deck to its
            // server id.
            BLCommonMG.updateMatchingGamePopUpStatus(context, fcDeck.tempDeckId.toString(), fcDeck.id.toString())

            //update activityCard table
            FCDatabaseSyncCards.updateSyncActivityCard(fcDeck.tempDeckId.toString(), fcDeck.id.toString())

            //update activitydeck table remove activity
            FCDatabaseSyncDecks.deleteSyncActivityDeck(fcDeck.tempDeckId.toString())
            // Deleting under both ids clears the pending activity whichever id it was recorded
            // with.
            FCDatabaseSyncDecks.deleteSyncActivityDeck(fcDeck.id.toString())
        }
    }

    /**
     * Builds one request per pending deck activity of the current user, but only when that deck
     * still exists locally.
     */
    fun getListFCSyncDecksRequest(context: Context): List<FCSyncDecksRequest> {
        val listSyncDecksRequest = ArrayList<FCSyncDecksRequest>()
        val listSyncActivityDecks = FCDatabaseSyncDecks.getSyncActivityDecks(FCUserController.getCurrentUserId().toString())
        for (syncActivityDeckObj in listSyncActivityDecks) {
            val fcSyncDecksRequest = FCSyncDecksRequest()
            fcSyncDecksRequest.deckId = null
            fcSyncDecksRequest.activityId = syncActivityDeckObj.activityId
            fcSyncDecksRequest.activityType = syncActivityDeckObj.activityType
            val deck = FCDatabase.getAInstance(context).getDeck(syncActivityDeckObj.deckId.toString())
            if (deck != null) {
                fcSyncDecksRequest.deckId = syncActivityDeckObj.deckId
                val fcDeck = getFCDeck(deck)
                // The local id travels as tempDeckId with id cleared. For example, local deck
                // "abc" is sent as tempDeckId "abc" with a null id, and processSyncDecksResponse
                // later maps "abc" to the server id.
                fcDeck.tempDeckId = fcDeck.id
                fcDeck.id = null
                fcSyncDecksRequest.deck = fcDeck
                fcSyncDecksRequest.serverDate = syncActivityDeckObj.activityTime
                listSyncDecksRequest.add(fcSyncDecksRequest)
            } else {
                //if deck not available remove it from activity deck table
                FCDatabaseSyncDecks.deleteSyncActivityDeck(syncActivityDeckObj.deckId.toString())
            }
        }
        return listSyncDecksRequest
    }

    // CARDS

    fun processCardListResponseNew(context: Context, deckId: String, response: FCResponse<FCQuestionResponse>) {
        // cards is force-unwrapped, so a response without a card list throws before anything is
        // stored.
        val listCards = response.data().cards!!
        processCardList(context, deckId, listCards)
        // The deck's last sync time advances only after the card list has been applied.
        FCDatabase.getAInstance(context).updateDeckLastSyncTime(deckId.toString(), response.data().serverTime)
    }

    /**
     * Applies a full card list for one deck. Every non-deleted card goes to Realm, while
     * PLAService only receives cards that are new to it and not archived.
     */
    fun processCardList(context: Context, deckId: String, listCards: List<FCCard>) {
        val listRealmCards = ArrayList<Card>()
        val listPlaCards = ArrayList<PLACardDetails>()
        val listDeletedCardIds = ArrayList<String>()
        val listCurrentCards = ArrayList<PLACard>()
        // Gathers every card PLAService already holds for this deck across all groups. If
        // PLAService has no such deck, the list stays empty and every non-archived card counts as
        // new.
        val deck = PLAService.getDeck(deckId)
        deck?.let {
            for (group in it.listGroups) {
                for (card in group.listCards) {
                    listCurrentCards.add(card)
                }
            }
        }
        for (fcCard in listCards.filter { it -> !it.deleted }) {
            val card = getCard(fcCard)
            listRealmCards.add(card)

            if (!fcCard.archived) {//we dont mark archived cards on assignment card (spaced)
                //check earlier added
                val oldcard = listCurrentCards.filter { it.id == card.id }
                // Adding only unseen ids keeps repeated syncs from inserting the same card into
                // PLAService twice.
                if (oldcard.isEmpty()) {
                    listPlaCards.add(getPLACardDetails(card))
                }
            }
        }
        for (fcCard in listCards.filter { it.deleted }) {
            listDeletedCardIds.add(fcCard.id.toString())
        }
        //process db first
        FCDatabase.getAInstance(context).deleteCards(listDeletedCardIds)
        PLAService.deleteCards(deckId, listDeletedCardIds)
        FCDatabase.getAInstance(context).createOrUpdateCards(listRealmCards)
        PLAService.addCards(deckId, listPlaCards)

    }

    /**
     * Unrecognised kinds fall through to the short-answer and confidence defaults. question is
     * force-unwrapped and throws if absent.
     */
    fun getPLACardDetails(card: Card): PLACardDetails {
        var cardType = PLAService.CARD_TYPE_CONFIDENCE
        var cardKind = PLAService.CARD_KIND_SHORT_ANSWER
        if (card.question!!.kind == BLCommonPLA.CARD_KIND_SHORT_ANSWER) {
            cardType = PLAService.CARD_TYPE_CONFIDENCE
            cardKind = PLAService.CARD_KIND_SHORT_ANSWER
        } else if (card.question!!.kind == BLCommonPLA.CARD_KIND_MULTIPLE_CHOICE) {
            cardType = PLAService.CARD_TYPE_MULTIPLE_CHOICE
            cardKind = PLAService.CARD_KIND_MULTIPLE_CHOICE
        } else if (card.question!!.kind == BLCommonPLA.CARD_KIND_ALL) {
            cardType = PLAService.CARD_TYPE_MULTIPLE_CHOICE
            cardKind = PLAService.CARD_KIND_ALL
        }

        return PLACardDetails(card.id.toString(), cardType, cardKind)
    }

    /**
     * Applies the server's reply to a card sync. Cards created offline under a temp id are
     * replaced by their server-id copies, and the deck's pending card activities are cleared.
     */
    fun processCardListResSync(context: Context, deckId: String, listCards: List<FCCard>, listSyncCardsRequest: List<FCSyncCardsRequest>) {
        val listRealmCards = ArrayList<Card>()
        val listDeletedCardIds = ArrayList<String>()
        val listTempCardIdForDelte = ArrayList<String>()
        val listCardIdList = ArrayList<PLACardUpdate>()

        for (fcCard in listCards.filter { it -> !it.deleted }) {
            // A card counts as newly added by this sync when an ADD_CARD request carried the same
            // tempQuestionId.
            val listTemp = listSyncCardsRequest.filter { it.activityType == SyncActivityCard.ACTIVITY_TYPE_ADD_CARD && it.question?.tempQuestionId.equals(fcCard.tempQuestionId) }
            if (!listTemp.isEmpty()){//otherwise already saved and create or update will update cards in db from temp id
                // The copy stored locally under the temp id is marked for removal, so it does not
                // sit beside the server-id copy.
                listTempCardIdForDelte.add(fcCard.tempQuestionId.toString())
            }

            val card = getCard(fcCard)
            listRealmCards.add(card)

            // Every non-deleted card gets a temp-to-server id pair, e.g. temp "t1" and server id
            // "42", whether or not it was added in this sync.
            listCardIdList.add(PLACardUpdate(fcCard.tempQuestionId.toString(), card.id.toString()))
        }
        for (fcCard in listCards.filter { it.deleted }) {
            listDeletedCardIds.add(fcCard.id.toString())
        }

        //process db first

        //delete added cards by actual id - if exists
        if (!listTempCardIdForDelte.isEmpty()) {//otherwise save cards update by matching id db will update
            // Temp-id rows are removed before createOrUpdateCards inserts the server-id versions.
            FCDatabase.getAInstance(context).deleteCardsFromTempId(listTempCardIdForDelte)
        }
        FCDatabase.getAInstance(context).deleteCards(listDeletedCardIds)
        PLAService.deleteCards(deckId, listDeletedCardIds)
        FCDatabase.getAInstance(context).createOrUpdateCards(listRealmCards)
        // PLAService renames its cards with the same pairs, keeping its ids in line with the
        // database.
        PLAService.updateCardIds(listCardIdList)

        //finally update sync tables remove records by deck id
        FCDatabaseSyncCards.deleteSyncActivityCards(deckId)
    }

    /**
     * Builds the card sync requests for one deck from its pending activity records.
     */
    fun getListFCSyncCardsRequest(context: Context, deckId: String): List<FCSyncCardsRequest> {
        val listSyncCardsRequest = ArrayList<FCSyncCardsRequest>()

        val listSyncActivity = FCDatabaseSyncCards.getSyncActivityCards(deckId)
        for (syncActivityCardObj in listSyncActivity) {
            val fcSyncCardsRequest = FCSyncCardsRequest()
            fcSyncCardsRequest.activityId = syncActivityCardObj.activityId
            fcSyncCardsRequest.activityType = syncActivityCardObj.activityType
            // A delete may concern a card no longer stored locally, so an FCCard is built from the
            // card id alone through getEmptyFCCard. No serverDate is set for deletes.
            if (syncActivityCardObj.activityType == SyncActivityCard.ACTIVITY_TYPE_DELETE_CARD) {
                fcSyncCardsRequest.questionId = syncActivityCardObj.cardId
                fcSyncCardsRequest.question = getEmptyFCCard(syncActivityCardObj.cardId.toString(), deckId)
            } else {
                val card = FCDatabase.getAInstance(context).getCard(syncActivityCardObj.cardId.toString())
                // When an add or update activity has no usable local card, the activity is deleted
                // and skipped, so it is never sent.
                if (null == card || card.id == null) {
                    FCDatabaseSyncCards.deleteSyncActivityCard(syncActivityCardObj.deckId.toString(), syncActivityCardObj.cardId.toString())
                    continue
                }
                fcSyncCardsRequest.questionId = syncActivityCardObj.cardId
                val fcCard = getFCCard(card)
                // Adds send the local id as tempQuestionId with a null id. processCardListResSync
                // matches on this field.
                if (fcSyncCardsRequest.activityType == SyncActivityCard.ACTIVITY_TYPE_ADD_CARD) {
                    fcCard.tempQuestionId = fcCard.id
                    fcCard.id = null
                }
                fcSyncCardsRequest.question = fcCard
                fcSyncCardsRequest.serverDate = syncActivityCardObj.activityTime
            }

            listSyncCardsRequest.add(fcSyncCardsRequest)
        }
        return listSyncCardsRequest
    }

    // OTHERS

    fun getFCDeck(deck: Deck): FCDeck {
        // Copies a Deck into an FCDeck. Notification settings, book and preference objects are
        // always created, with null fields when the Deck lacks them.
        val fcDeck = FCDeck()
        // If reading the id throws, the exception goes to handleException and fcDeck.id stays
        // unset.
        try {
            fcDeck.id = deck.id
        } catch (e: Exception) {
            BLCommon.handleException(e)
        }

        fcDeck.title = deck.title
        fcDeck.userId = deck.userId

        fcDeck.examDate = deck.examDate

        fcDeck.expert = deck.isExpert
        val epochTime = EpochTime()
        epochTime.createdAt = deck.createdAt
        epochTime.updatedAt = deck.updatedAt
        fcDeck.epochTime = epochTime

        fcDeck.subjectId = deck.subjectId
        fcDeck.parentDeckId = deck.parentDeckId
        fcDeck.archived = deck.archived
        val fcNotificationSettings = FCNotificationSettings()
        fcNotificationSettings.areNotificationsEnabled = deck.notificationSettings?.areNotificationsEnabled
        fcNotificationSettings.notificationFrequency = deck.notificationSettings?.notificationFrequency
        fcNotificationSettings.notificationTime = deck.notificationSettings?.notificationTime
        fcDeck.notificationSettings = fcNotificationSettings

        val fcBook = FCBook()
        fcBook.bookTitle = deck.book?.bookTitle
        fcBook.bookAuthor = deck.book?.bookAuthor
        fcBook.chapter = deck.book?.chapter
        fcDeck.book = fcBook

        val fcPreference = FCPreference()
        fcPreference.skin = deck.preference?.skin
        fcDeck.preference = fcPreference

        return fcDeck
    }

    /**
     * Maps a server FCDeck to a local Deck. It is used for both new and existing decks.
     */
    fun getDeck(fcDeck: FCDeck, isNewPurchase: Boolean = false): Deck {
        val deck = Deck()
        deck.id = fcDeck.id.toString()

        // tempId is set only when it differs from id.
        if (fcDeck.id != fcDeck.tempDeckId)
            deck.tempId = fcDeck.tempDeckId

        deck.title = fcDeck.title
        deck.userId = fcDeck.userId
        var isEqual = false
        // An exam date of "0" is cleared on the passed-in FCDeck itself. toString() then turns a
        // null date into the text "null", so "0" and a missing date are stored the same way.
        if (fcDeck.examDate.equals("0"))
            isEqual = true

        if (isEqual) {
            fcDeck.examDate = null
        }
        deck.examDate = fcDeck.examDate.toString()

        deck.noOfCards = fcDeck.noOfCards
        deck.updatedAt = fcDeck.epochTime.updatedAt
        deck.createdAt = fcDeck.epochTime.createdAt

        // expert is force-unwrapped and throws if the server omits it.
        deck.isExpert = fcDeck.expert!!

        deck.archived = fcDeck.archived
        deck.parentDeckId = fcDeck.parentDeckId
        deck.subjectId = fcDeck.subjectId
        val notificationSettings = NotificationSettings()
        notificationSettings.areNotificationsEnabled = fcDeck.notificationSettings?.areNotificationsEnabled
        notificationSettings.notificationFrequency = fcDeck.notificationSettings?.notificationFrequency
        notificationSettings.notificationTime = fcDeck.notificationSettings?.notificationTime
        deck.notificationSettings = notificationSettings

        val book = Book()
        book.bookAuthor = fcDeck.book?.bookAuthor
        book.bookTitle = fcDeck.book?.bookTitle
        book.chapter = fcDeck.book?.chapter
        deck.book = book

        val preference = Preference()
        preference.skin = fcDeck.preference?.skin
        deck.preference = preference

        Log.e("isNewPurchase---", isNewPurchase.toString())
        // isDeckViewed is reset only for new purchases; otherwise it keeps Deck's default.
        if (isNewPurchase) {
            deck.isDeckViewed = false
        }
        return deck
    }

    /**
     * Maps a server FCCard to a local Card.
     */
    fun getCard(fcCard: FCCard): Card {
        val card = Card()

        val question = Question()
        val stats = Stats()
        val answer = Answer()

        // The nested objects are attached first, so the safe calls below always reach a real
        // object.
        card.question = question
        card.stats = stats
        card.answer = answer

        card.tempId = fcCard.tempQuestionId
        card.question?.kind = fcCard.kind
        card.question?.url = fcCard.question?.imageUrl
        card.question?.prompt = fcCard.question?.prompt
        card.question?.media = fcCard.question?.media
        card.question?.promptType = fcCard.question?.promptType

        // HTML prompts are reduced to their plain text with Html.fromHtml for questionText. Other
        // media use the raw prompt, trimmed.
        if (fcCard.question?.media == "HTML") {
            val spanned = Html.fromHtml(fcCard.question?.prompt.toString())
            val plainText = spanned.toString()
            card.questionText = plainText.trim()
        } else {
            card.questionText = fcCard.question?.prompt.toString().trim()
        }


        // correctAnswerIndex starts at 0 and takes the position of the last correct option. For
        // example, with correct flags [false, true, true] the index is 2, and with no correct
        // option it stays 0.
        card.answer?.options = RealmList()
        card.answer?.correctAnswerIndex = 0
        var count = 0
        // answers is force-unwrapped and throws if null.
        for (fcAnswer in fcCard.answers!!) {
            val option = Option()
            option.type = fcAnswer.type
            option.value = fcAnswer.value
            option.correct = fcAnswer.correct
            option.id = fcAnswer.id.toString()
            card.answer?.options?.add(option)
            if (fcAnswer.correct) {
                card.answer?.correctAnswerIndex = count
            }
            count++
        }

        card.archived = fcCard.archived
        card.creatorId = fcCard.creatorId
        card.deckId = fcCard.deckId?.toString()
        card.id = fcCard.id
        card.creatoredType = fcCard.creatoredType
        card.creatorPlatform = fcCard.creatorPlatform
        card.creatoredSource = fcCard.creatoredSource
        card.createdAt = fcCard.epochTime.createdAt
        card.updatedAt = fcCard.epochTime.updatedAt


        return card
    }

    /**
     * Maps a local Card back to an FCCard for sync requests. Stats and correctAnswerIndex are not
     * carried over.
     */
    fun getFCCard(card: Card): FCCard {
        val fcCard = FCCard()

        val fcQuestion = FCQuestion()
        val fcAnswersList = ArrayList<FCAnswer>()

        fcCard.question = fcQuestion
        fcCard.kind = card.question?.kind
        fcCard.tempQuestionId = card.tempId
        fcCard.question?.imageUrl = card.question?.url
        fcCard.question?.prompt = card.question?.prompt
        fcCard.question?.media = card.question?.media
        fcCard.question?.promptType = card.question?.promptType
        // options is force-unwrapped. Each option id is parsed with toInt(), which throws
        // NumberFormatException for a non-numeric id.
        for (option in card.answer?.options!!) {
            val answer1 = FCAnswer()
            answer1.type = option.type
            answer1.value = option.value
            answer1.id = option.id?.toInt()
            answer1.caseSensitive = option.caseSensitive
            answer1.correct = option.correct
            fcAnswersList.add(answer1)
        }

        fcCard.answers = fcAnswersList
        fcCard.creatorId = card.creatorId
        // If setting deckId throws, the exception goes to handleException and the card is still
        // returned.
        try {
            fcCard.deckId = card.deckId
        } catch (e: Exception) {
            BLCommon.handleException(e)
        }

        fcCard.id = card.id
        fcCard.archived = card.archived

        val epochTime = EpochTime()
        epochTime.createdAt = card.createdAt
        epochTime.updatedAt = card.updatedAt
        fcCard.epochTime = epochTime

        fcCard.creatorPlatform = card.creatorPlatform
        fcCard.creatoredType = card.creatoredType
        fcCard.creatoredSource = card.creatoredSource

        return fcCard
    }

    /**
     * Builds a complete FCCard from only an id and a deck id, with fixed literal values everywhere
     * else. getListFCSyncCardsRequest uses it for delete activities.
     */
    fun getEmptyFCCard(tempId: String, deckId: String): FCCard {
        val fcCard = FCCard()

        val fcQuestion = FCQuestion()
        val stats = FCStats()
        val fcAnswersList = ArrayList<FCAnswer>()

        fcCard.question = fcQuestion
        fcCard.stats = stats

        fcCard.kind = "SHORT_ANSWER"
        fcCard.tempQuestionId = tempId

        fcCard.question?.imageUrl = "http://somehost/someimg.jpg"
        fcCard.question?.prompt = "fs"
        fcCard.question?.media = "TEXT"
        fcCard.question?.promptType = "TEXT"

        val answer = FCAnswer()
        answer.type = "hhjh"
        answer.value = "jkhkj"
        answer.caseSensitive = true
        answer.id = 1
        fcAnswersList.add(answer)

        fcCard.answers = fcAnswersList
        fcCard.creatorId = "testuser1"
        try {
            fcCard.deckId = deckId
        } catch (e: Exception) {
            BLCommon.handleException(e)
        }

        fcCard.id = tempId

        val epochTime = EpochTime()
        // Both timestamps are zero because the card has no real creation or update time.
        epochTime.createdAt = 0L
        epochTime.updatedAt = 0L
        fcCard.epochTime = epochTime

        fcCard.creatorPlatform = "Mobile"
        fcCard.creatoredType = "Manual"
        fcCard.creatoredSource = "App"

        val tags = ArrayList<String>()
        val learningObjectives = ArrayList<String>()
        tags.add("UserCreated")
        fcCard.tags = tags
        fcCard.learningObjectives = learningObjectives


        fcCard.rationale = "Test Rationalae"

        return fcCard
    }

}
