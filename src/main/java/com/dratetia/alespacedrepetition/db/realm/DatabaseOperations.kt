package com.dratetia.alespacedrepetition.db.realm

import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardUpdate
import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.Card
import com.dratetia.alespacedrepetition.model.realm.PLAActivityContainer
import com.dratetia.alespacedrepetition.model.realm.PLACard
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.model.realm.PLADeck
import com.dratetia.alespacedrepetition.model.realm.PLAGroup
import com.dratetia.alespacedrepetition.util.bl.BLCommonPLA

import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmList
import io.realm.RealmResults
import io.realm.Sort

import java.util.ArrayList
import java.util.Date

/**
 *
 * The database operations class. This class will operate all the functionalities of the database.
 *
 * @see Realm is the technology used for database storage.
 */

class DatabaseOperations private constructor(
    var realmConfiguration: RealmConfiguration,
    var isForMastery: Boolean
) {

    var realmInstance: Realm

    init {
        // The Realm is opened when the object is built and, by Realm's rules, belongs to the
        // thread that opened it.
        realmInstance = Realm.getInstance(realmConfiguration)
    }

    companion object {

        private var instance: DatabaseOperations? = null
        private var instanceMastery: DatabaseOperations? = null

        // Used to get the instance of this database class
        fun getAInstance(realmConfiguration: RealmConfiguration): DatabaseOperations {
            // Only the first configuration is used; later calls return the same instance whatever
            // configuration they pass.
            if (instance == null) {
                instance = DatabaseOperations(realmConfiguration, false)
            }
            return instance as DatabaseOperations
        }

        fun getAInstanceForMastery(realmConfiguration: RealmConfiguration): DatabaseOperations {
            // Every call opens a new Realm and replaces the stored reference. clearInstance does
            // not touch this one.
            instanceMastery = DatabaseOperations(realmConfiguration, true)
            return instanceMastery as DatabaseOperations
        }

        fun clearInstance() {
            if (instance != null) {
                instance?.closeRealmInstance()
                instance = null
            }
        }
    }


    fun closeRealmInstance() {
        this.realmInstance.close()
    }

    /** this is used to delete all the decks */
    fun deleteAllDecks() {
        // The queries run before the transaction, but their results are live, so the deletions see
        // the current data.
        val decks: RealmResults<PLADeck> =
            realmInstance.where(PLADeck::class.java)
                .findAll()

        val cards: RealmResults<PLACard> =
            realmInstance.where(PLACard::class.java)
                .findAll()

        val groups: RealmResults<PLAGroup> =
            realmInstance.where(PLAGroup::class.java)
                .findAll()

        realmInstance.executeTransaction {
            if (decks.size > 0) decks.deleteAllFromRealm()
            if (cards.size > 0) cards.deleteAllFromRealm()
            if (groups.size > 0) groups.deleteAllFromRealm()
        }
    }


    /** this loading a deck accoring to its given deck ID*/
    fun loadDeck(decId: String): PLADeck? {

        val result = realmInstance.where(PLADeck::class.java)
            .equalTo("id", decId).findAll()

        if (result.size > 0) {
            realmInstance.executeTransaction {
                // Each group's cards are put back in ascending lastPlayedAt order. This is a
                // write, so merely loading a deck needs a transaction and changes the stored
                // order.
                for (group in result[0]!!.listGroups!!) {

                    val sortedList = group.listCards!!.sort("lastPlayedAt").toList()
                    group.listCards = RealmList()
                    group.listCards!!.addAll(sortedList)
                }
            }
            return result[0]!!
        } else {
            return null
        }
    }


    /** This is used to update the card activity */
    fun addPLAActivityContainer(deckId: String, listCards: List<PLACardActivity>) {


        val realmCards: RealmList<PLACardActivity> = RealmList()
        realmCards.addAll(listCards)

        val result = realmInstance.where(PLAActivityContainer::class.java)
            .equalTo("deckId", deckId).findAll()

        realmInstance.executeTransaction({
            // Activities are appended to an existing container without any duplicate check. Only
            // the first container with this deckId is used.
            if (result.size > 0) {
                // Update the list
                result[0]!!.listActivities!!.addAll(realmCards)
            } else {
                val plaActivityContainer = PLAActivityContainer()
                plaActivityContainer.deckId = deckId
                plaActivityContainer.listActivities = realmCards

                it.copyToRealm(plaActivityContainer)
            }
        })
    }

    /** this is used to delete the PLA activity container */
    fun deletePLAActivityContainer(activityContainer: PLAActivityContainer) {

        realmInstance.executeTransaction {
            activityContainer.deleteFromRealm()
        }
    }

    /** This is used to get the activity containers. */
    fun getPLAActivityContainers(deckId: String): PLAActivityContainer? {

        val result = realmInstance.where(PLAActivityContainer::class.java)
            .equalTo("deckId", deckId).findAll()

        return if (result.size > 0) {
            result[0]!!
        } else {
            null
        }
    }

    /** this is used to update the new PLAActivityContainer ID*/
    fun updatePLAActivityContainerID(newDckId: String, tempId: String) {
        // Only the first container with tempId is renamed. No match means nothing is written.
        val result = realmInstance.where(PLAActivityContainer::class.java)
            .equalTo("deckId", tempId).findAll()

        if (result.size > 0) {
            realmInstance.executeTransaction {
                result[0]!!.deckId = newDckId
            }
        }
    }

    /** This will update the Card activity card ID according to its given ID */
    fun updatePLACardActivtyCardID(newCardId: String, tempId: String) {
        val result = realmInstance.where(PLACardActivity::class.java)
            .equalTo("cardId", tempId).findAll()

        if (result.size > 0) {
            // This changes a managed object without opening a transaction, so the caller must
            // already be inside one, as updateCardIds is. Only the first matching activity is
            // renamed.
            result[0]!!.cardId = newCardId
        }
    }


    /** This will update a deck ID according to new deck ID and temp deck ID*/
    fun updateDeckId(newDckId: String, tempId: String) {

        val result = realmInstance.where(PLADeck::class.java)
            .equalTo("id", tempId).findAll()

        if (result.size > 0) {
            realmInstance.executeTransaction {
                result[0]!!.id = newDckId
            }
            // Only the deck and its activity container are renamed. Cards keep the old deckId
            // until updateDeckIdOfCards runs.
            updatePLAActivityContainerID(newDckId, tempId)
        }
    }

    /** this will update the card ID according to the new card ID and temp card ID */
    fun updateCardId(newCardId: String, tempId: String) {
        val result: RealmResults<PLACard> = realmInstance.where(PLACard::class.java)
            .equalTo("id", tempId).findAll()

        if (result.size > 0) {
            realmInstance.executeTransaction {
                result[0]!!.id = newCardId
                updatePLACardActivtyCardID(newCardId, tempId)
            }
        }
    }

    /** this is used to update all the card IDs
     * @param List<PLACardUpdate>  this is will use to update the card IDs. */
    fun updateCardIds(listCardUpdate: List<PLACardUpdate>) {
        // All renames share one transaction. A tempId with no matching card is skipped.
        realmInstance.executeTransaction {
            for (cardUpdate in listCardUpdate) {
                val result: RealmResults<PLACard> = realmInstance.where(PLACard::class.java)
                    .equalTo("id", cardUpdate.tempId).findAll()

                if (result.size > 0) {
                    result[0]!!.id = cardUpdate.newId
                    updatePLACardActivtyCardID(cardUpdate.newId, cardUpdate.tempId)
                }
            }
        }
    }



    /** this is used to update all the cards that belongs to a single deck */
    fun updateDeckIdOfCards(newDeckId: String, tempDeckId: String) {
        // Every card with the old deck id is moved in one transaction. No matches means no change.
        realmInstance.executeTransaction {
            val result: RealmResults<PLACard> = realmInstance.where(PLACard::class.java)
                .equalTo("deckId", tempDeckId).findAll()

            if (result.size > 0) {
                for (card in result) {
                    card!!.deckId = newDeckId
                }
            }
        }
    }

    /** this is used to add cards to deck if already exists and add new deck if not exists */
    fun addCardsToADeck(decId: String, listCardDeatils: List<PLACardDetails>) {

        val deck = loadDeck(decId)

        if (deck == null) {
            createDeck(decId, listCardDeatils)
        } else {
            realmInstance.executeTransaction {
                for (cardDetails in listCardDeatils) {
                    // loadDeck has already re-sorted the groups. New cards always go to the
                    // unplayed group, and their ids are not checked against existing cards.
                    deck.listGroups!!.get(PLAGroup.unPlayedGroupIndex)!!.listCards!!.add(
                        PLACard(
                            cardDetails.id, decId, cardDetails.type,
                            cardDetails.kind
                        )
                    )
                }
            }
        }
    }

    /** this is used to create a deck */
    fun createDeck(decId: String, listCardDeatils: List<PLACardDetails>) {

        val deck = PLADeck(decId)

        for (cardDetails in listCardDeatils) {
            // This relies on a new PLADeck already holding a group at PLAGroup.unPlayedGroupIndex.
            deck.listGroups!!.get(PLAGroup.unPlayedGroupIndex)!!.listCards!!.add(
                PLACard(
                    cardDetails.id,
                    decId, cardDetails.type, cardDetails.kind
                )
            )
        }

        // The deck, its groups and its cards are written in one copy, so a failure leaves nothing
        // half-created.
        realmInstance.executeTransaction {

            it.copyToRealm(deck)
        }
    }

    /** This will list down all the cards */
    fun getAllCards(): List<PLACard> {

        val listCards: MutableList<PLACard> = ArrayList()

        val result: RealmResults<PLACard> = realmInstance.where(PLACard::class.java)
            .findAll()

        return if (!result.isEmpty()) {
            // This gives a plain list of the managed cards. An empty result gives a new empty
            // list, never null.
            result.toMutableList()
        } else {
            listCards
        }
    }

    /**
     * This will delete a PlaCard according to the card ID
     * @param deckId this is used to get the deck from the database
     * @param cardId the ID of the card to delete*/
    fun deleteCard(deckId: String, cardId: String) {

        val result = realmInstance.where(PLACard::class.java)
            .equalTo("id", cardId)
            .equalTo("deckId",deckId)
            .findAll()

        if (!result.isEmpty()) {
            realmInstance.executeTransaction {
                result.deleteAllFromRealm()
            }
        }
    }

    /** this is used to delete a deck according to its given deck Id */
    fun deleteDeck(deckId: String) {

        val result = realmInstance.where(PLADeck::class.java)
            .equalTo("id", deckId)
            .findAll()

        if (!result.isEmpty()) {
            realmInstance.executeTransaction {
                result.deleteAllFromRealm()
            }
        }
    }

    /** THis will delete all the PLA cards according to the deck ID*/
    fun deleteCards(deckId: String) {

        val result = realmInstance.where(PLACard::class.java)
            .equalTo("deckId",deckId)
            .findAll()

        if (!result.isEmpty()) {
            realmInstance.executeTransaction {
                result.deleteAllFromRealm()
            }
        }
    }


    /** this will give the card last played date */
    fun getLastPlayedDate(deckId: String): Date? {

        // Cards are sorted newest first, so the first card holds the latest date for the deck. An
        // empty deck gives null.
        val result = realmInstance.where(PLACard::class.java)
            .equalTo("deckId", deckId)
            .findAllSorted("lastPlayedAt", Sort.DESCENDING)

        return if (result.isEmpty()) {
            null
        } else {
            result[0]!!.lastPlayedAt
        }
    }

    /**
     * @param deckId this will find a deck according to its deckID
     * @param listCardIds this will delete a list of cards according to its cardID and its deckID
     * */
    fun deleteCards(deckId: String, listCardIds: List<String>) {
        // All deletions share one transaction, and ids with no matching card are skipped.
        realmInstance.executeTransaction {

            for (cardId in listCardIds) {

                val result = realmInstance.where(PLACard::class.java)
                    .equalTo("id", cardId)
                    .equalTo("deckId",deckId)
                    .findAll()

                if (!result.isEmpty()) {
                    result.deleteAllFromRealm()
                }
            }
        }
    }

    /** this function will transfer the cards from one deck to another deck according to the temp card last played data.
     * This also update the temp card last played date
     *
     * @param deckId this will find the TargetDeck
     * @param targetGroupIndex this is the target group index on the TargetDeck
     * @param card this is the card which is going to migrate
     * @param cardEndTime this is the time where the user has finished the card
     * @param newType this will indicate the card New Type
     * @param isRelatedToForgetting this will indicate whether this update is related to forgetting or not
     * */
    fun transferCard(
        deckId: String,
        targetGroupIndex: Int,
        card: PLACard,
        cardEndTime: Date,
        newType: String,
        isRelatedToForgetting: Boolean
    ) {
        // The replacement keeps the old card's id and kind but takes the new type and the target
        // deck id. The old card itself is never changed.
        val tempCard = PLACard(card.id!!, deckId, newType, card.kind)

        if (isRelatedToForgetting) {
            // Forgetting keeps the card's previous last played date
            tempCard.hasForgettingApplied = true
            tempCard.lastPlayedAt = card.lastPlayedAt
        } else {
            tempCard.hasForgettingApplied = false
            tempCard.lastPlayedAt = cardEndTime
        }

        val deck = loadDeck(deckId)
        if (deck != null) {
            // Delete the old card before adding its replacement to the target group
            deleteCard(deckId, card.id!!)

            realmInstance.executeTransaction {
                val finalizeCard = it.copyToRealm(tempCard)
                deck.listGroups!!.get(targetGroupIndex)!!.listCards!!.add(finalizeCard)
            }
        }
    }

    /** This will get a card according to its given deckID and cardID*/
    fun getCard(deckId: String, cardId: String): PLACard? {
        val result: RealmResults<PLACard> = realmInstance.where(PLACard::class.java)
            .equalTo("id", cardId)
            .equalTo("deckId",deckId)
            .findAll()

        return if (!result.isEmpty()) {
            result[0]!!
        } else {
            null
        }
    }

    /** this wil trasnsfer the cards according to its online Object */
    fun transferCardsAccordingToOnline(deckId: String, listCards: List<Card>) {
        // The deck is built in memory, and the stored one is only replaced after every card has
        // been found.
        val deck = PLADeck(deckId)
        for (card in listCards) {
            // Any card missing locally ends the whole method before anything is deleted, so the
            // stored deck is left as it was.
            val tempCard = getCard(deckId, card.cardId.toString()) ?: return
            val finalizedCard = PLACard(
                tempCard.id.toString(), tempCard.deckId.toString(),
                tempCard.type, tempCard.kind
            )
            finalizedCard.lastPlayedAt = card.lastPlayed
            // Forgetting applies when the card was last played two or more days ago
            finalizedCard.hasForgettingApplied =
                if (card.lastPlayed != null) BLCommonPLA.getDaysDifference(Date(), card.lastPlayed!!) >= 2 else false
            // card.group is used directly as a group index, so it must be non-null and within the
            // deck's group list.
            deck.listGroups!![card.group!!]!!.listCards!!.add(finalizedCard)
        }

        // Stored cards that are absent from listCards are lost here, because the deck is rebuilt
        // only from listCards.
        deleteCards(deckId)
        deleteDeck(deckId)

        realmInstance.executeTransaction {
            it.copyToRealm(deck)
        }
    }

}
