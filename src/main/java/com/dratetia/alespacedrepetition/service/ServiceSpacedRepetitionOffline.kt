/*
 * Keeps spaced-repetition decks, cards, practice results and queued activity in a local Realm
 * database and hands every operation to the Con helper objects. Each method asks for a
 * DatabaseOperations handle through initDB, or through initDBMastery for mastery reads; both are
 * built from the same realmConfiguration, so they address the same database file. Answered cards
 * go through updateCardStatus, which records each practice and then returns the recomputed deck
 * mastery. Activity saved while offline is stored in a container looked up by deck id, later read
 * back and deleted.
 */
package com.dratetia.alespacedrepetition.service

import com.dratetia.alespacedrepetition.con.ConDeck
import com.dratetia.alespacedrepetition.con.ConMastery
import com.dratetia.alespacedrepetition.con.ConSessionCreation
import com.dratetia.alespacedrepetition.con.ConSpacedRepetition
import com.dratetia.alespacedrepetition.db.realm.DatabaseOperations
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.PLACardUpdate
import com.dratetia.alespacedrepetition.model.PLASession
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.Card
import com.dratetia.alespacedrepetition.model.realm.PLAActivityContainer
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.model.realm.PLARealmModule

import io.realm.Realm
import io.realm.RealmConfiguration

import java.util.Date

object ServiceSpacedRepetitionOffline {

    /**
     * Realm compares the stored file against these modules and this schema version, so any model
     * change in PLARealmModule needs a matching version change here.
     */
    var realmConfiguration: RealmConfiguration = RealmConfiguration.Builder().name("aleSpacedRepetition.realm")
            .schemaVersion(3L)
            .modules(Realm.getDefaultModule(), PLARealmModule()).build()

    /**
     * Called afresh by each method instead of being kept in a field, so every operation gets its
     * handle from DatabaseOperations at call time.
     */
    fun initDB(): DatabaseOperations {
        return DatabaseOperations.getAInstance(realmConfiguration)
    }

    /**
     * Same configuration as initDB but obtained through the mastery-specific factory, used only
     * for forgetting and mastery reads.
     */
    fun initDBMastery(): DatabaseOperations {
        return DatabaseOperations.getAInstanceForMastery(realmConfiguration)
    }

    fun getSession(decId: String): PLASession {
        val session = ConSessionCreation.getCards(decId, initDB())
        // Mastery is read without applying forgetting, so it reflects only the stored card state.
        return PLASession("", getDeckMastery(decId, false), session)
    }

    fun updateCardStatus(decId: String, listCards: List<PLACardActivity>): Double {
        // Example: events CORRECTLY_ANSWERED, an unknown value and INCORRECTLY_ANSWERED lead to
        // two practiceCard calls; the middle entry is skipped.
        for (activity in listCards) {
            // Any event value that matches neither ordinal is not recorded as practice.
            var event = PLACardEvent.CORRECTLY_ANSWERED
            if (activity.event == PLACardEvent.CORRECTLY_ANSWERED.ordinal) {
                event = PLACardEvent.CORRECTLY_ANSWERED
            } else if (activity.event == PLACardEvent.INCORRECTLY_ANSWERED.ordinal) {
                event = PLACardEvent.INCORRECTLY_ANSWERED
            } else {
                continue
            }
            // The card id is passed as a string and cardEndTime as the practice time; a new handle
            // is requested for each card.
            ConSpacedRepetition.practiceCard(
                    decId,
                    activity.cardId.toString(),
                    event,
                    activity.cardEndTime,
                    initDB()
            )
        }
        // Read only after every listed card has been practiced, so the returned score includes
        // this whole batch.
        return getDeckMastery(decId, false)
    }

    fun addCards(decId: String, listCardDetails: List<PLACardDetails>) {
        ConDeck.addCards(decId, listCardDetails, initDB())
    }

    fun cereateDeck(decId: String, listCardDetails: List<PLACardDetails>) {
        // Builds its handle directly from the same configuration that initDB uses.
        DatabaseOperations.getAInstance(realmConfiguration).createDeck(decId, listCardDetails)
    }

    fun deleteCards(deckId: String, listCardIds: List<String>) {
        ConDeck.deleteCards(deckId, listCardIds, initDB())
    }

    fun deleteAllDecks() {
        ConDeck.deleteAllDecks(initDB())
    }

    fun getCardMastery(decId: String, cardId: String, isNeedToApplyForgetting: Boolean): Double {
        // Forgetting is applied to the whole deck before the single card is read, so the card's
        // value reflects decay.
        if (isNeedToApplyForgetting) {
            ConSessionCreation.applyForgetting(decId, initDBMastery(), false)
        }
        return ConMastery.getMasteryOfACard(decId, cardId, initDBMastery())
    }

    fun getDeckMastery(decId: String, isNeedToApplyForgetting: Boolean): Double {
        // When requested, forgetting runs first so the deck score includes decay since the last
        // practice.
        if (isNeedToApplyForgetting) {
            ConSessionCreation.applyForgetting(decId, initDBMastery(), false)
        }
        return ConMastery.getMasteryOfADeck(decId, initDBMastery())
    }

    fun getUnmanagedCard(decId: String, cardId: String): PLACard {
        return ConDeck.getUnmanagedCard(decId, cardId, initDB())
    }

    fun updateDeckId(newDeckId: String, tempDeckID: String) {
        ConDeck.updateDeckId(this.initDB(), newDeckId, tempDeckID)
    }

    fun updateDeckIdOfCards(newDeckId: String, tempDeckID: String) {
        ConDeck.updateDeckIdOfCards(this.initDB(), newDeckId, tempDeckID)
    }

    fun updateCardId(newCardId: String, tempCardID: String) {
        ConDeck.updateCardId(this.initDB(), newCardId, tempCardID)
    }

    fun updateCardIds(listCardIds: List<PLACardUpdate>) {
        ConDeck.updateCardIdS(this.initDB(), listCardIds)
    }

    fun savePLAActivity(deckId: String, listActivities: List<PLACardActivity>) {
        ConSpacedRepetition.savePLAActivityContainer(this.initDB(), deckId, listActivities)
    }

    /**
     * Null means nothing is queued for this deck; PLAService then asks for a session without
     * posting first.
     */
    fun getPLAActivityContainer(deckId: String): PLAActivityContainer? {
        return ConSpacedRepetition.getPLAActivitityContainer(this.initDB(), deckId)
    }

    fun deletePLAActivityContainer(activityContainer: PLAActivityContainer) {
        ConSpacedRepetition.deletePLAActivityContainer(this.initDB(), activityContainer)
    }


    fun getDeck(deckId: String): PLADeck? {
        return ConDeck.getDeck(initDB(), deckId)
    }

    fun resetDeckProgress(deckId: String) {
        ConDeck.resetProgress(initDB(), deckId)
    }

    fun getLastPlayedDate(deckId: String): Date? {
        return ConDeck.getLastPlayedDate(initDB(), deckId)
    }

    fun syncOfflinePLAWithOnline(deckId: String, listCards: List<Card>) {
        ConDeck.syncOfflineWithOnline(initDB(), deckId, listCards)
    }


}
