/*
 * Wraps a Realm database of decks, cards and their sync records with lookup, create, update and
 * delete methods that all run on the Realm instance held by the FCDatabase object. Callers get one
 * of three cached objects from the companion getters. On first use these initialize Realm with the
 * schema configuration and migration, and they reopen the Realm if it was closed. The clear
 * methods close the Realm and drop the cached object, so the next getter call builds a fresh one.
 * Decks and cards may be stored under a temporary id first and later matched by either tempId or
 * id once the server id is known. After card creation, card deletion through deleteIfCardExist,
 * and deck and card updates succeed locally, the change is passed to PLAService so its ids stay in
 * step with the database.
 */
package com.dratetia.sfcapi.db

import android.content.Context
import android.util.Log
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.sfcapi.db.models.deck.Preference
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck
import com.dratetia.sfcapi.db.models.sync.SyncDetails
import com.dratetia.sfcapi.inapp.InAppRealmModule
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.util.bl.BLCommon
import io.realm.DynamicRealm
import io.realm.FieldAttribute
import io.realm.OrderedRealmCollection
import io.realm.Realm
import io.realm.RealmConfiguration
import io.realm.RealmMigration
import io.realm.RealmResults
import io.realm.Sort
import java.util.Date

class FCDatabase
// Constructor private to prevent initialization.
private constructor() {

   // Set by the private constructor and replaced by the companion getters when found closed. Every
   // query and transaction in this class runs on it, and a Realm instance may only be used on the
   // thread that opened it.
   lateinit var realmInstance: Realm

   // Log tags, assigned in the init block below rather than at declaration.
   val TAG_INFO: String
   val TAG_ERROR: String

   init {
      // Tags for logs
      this.TAG_INFO = "FC_DATABASE_INFO"
      this.TAG_ERROR = "FC_DATABASE_ERROR"
   }

   /**
    * Constructor private to prevent initialization.
    *
    * @param realmInstance The [Realm] instance to use in this [FCDatabase] class.
    */
   private constructor(realmInstance: Realm) : this() {
      this.realmInstance = realmInstance
   }

   // DECKS
   /**
    * Check if deck with given [id] exist in local DB or not.
    *
    * @param [id]
    * @return [Boolean]
    */
   fun isDeckExist(id: String?): Boolean {
      // Any number of matches counts; the method only tests whether the result set is non-empty.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", id)
            .findAll()
      return if (results.size > 0) {
         true
      } else
         false
   }

   /**
    * Get deck with matching [id] from local DB
    *
    * @param [id]
    * @return [Deck]
    */
   fun getDeck(id: String): Deck? {
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", id)
            .findAll()
      // When several decks share the id, the first result is returned; no sort order is applied.
      return if (results.size > 0) {
         results[0]
      } else {
         null
      }
   }

   fun getDeckFromTempId(tempId: String): Deck? {
      // Looks a deck up by the temporary id it carries before a server id replaces it.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("tempId", tempId)
            .findAll()
      return if (results.size > 0) {
         results[0]
      } else {
         null
      }
   }

   /**
    * Add deck in local DB
    *
    * @param [deck]
    * @return id of the stored deck, or null if storing failed
    */
   fun createDeck(deck: Deck): String? {
      var deckId: String? = null
      // A deck without an id gets one built from the current user id and the clock, for example
      // user "u1" at 1234 ms gives "u1-1234".
      if (deck.id == null) {
         deck.id = FCUserController.getCurrentUserId() + "-" + System.currentTimeMillis()
      }
      // Runs in its own transaction before the insert, so the copy replaces any stored deck with
      // the same id instead of sitting beside it.
      deleteIfDeckExist(deck.id.toString())
      try {
         realmInstance.beginTransaction()
         // Reads the id from the managed copy; deckId stays null if the copy or commit throws,
         // which is how callers see the failure.
         deckId = realmInstance.copyToRealm(deck).id

         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
         // The transaction may not be open yet if the exception came from beginTransaction, so it
         // is only cancelled when active.
         if (realmInstance.isInTransaction) {
            realmInstance.cancelTransaction()
         }
      }

      return deckId
   }

   /**
    * Update deck changes in local DB.
    */
   fun updateDeck(deck: Deck) {
      // Matching on either the incoming tempId or id finds a deck still stored under its temporary
      // id as well as one already holding its server id.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", deck.tempId)
            .or()
            .equalTo("id", deck.id)
            .findAll()
      if (results.size > 0) {
         // All field writes happen in one transaction, so a failure leaves the stored deck
         // unchanged.
         realmInstance.executeTransaction { realm ->
            val deckObj = results[0]
            deckObj.id = deck.id
            deckObj.createdAt = deck.createdAt
            deckObj.updatedAt = deck.updatedAt
            deckObj.archived = deck.archived
            deckObj.examDate = deck.examDate
            deckObj.isExpert = deck.isExpert
            deckObj.noOfCards = deck.noOfCards
            deckObj.tempId = deck.tempId
            deckObj.isDeckViewed = deck.isDeckViewed
            // Child objects are deleted before a fresh managed copy is attached, so the old
            // notification settings, book and preference are not left behind unreferenced. A null
            // in the incoming deck leaves the field without a child.
            deckObj.notificationSettings?.deleteFromRealm()
            if (deck.notificationSettings != null) {
               deckObj.notificationSettings = realm.copyToRealm(deck.notificationSettings!!)
            }
            deckObj.parentDeckId = deck.parentDeckId
            deckObj.starred = deck.starred
            deckObj.book?.deleteFromRealm()
            if (deck.book != null) {
               deckObj.book = realm.copyToRealm(deck.book!!)
            }
            deckObj.title = deck.title
            deckObj.userId = deck.userId
            deckObj.preference?.deleteFromRealm()
            if (deck.preference != null) {
               deckObj.preference = realm.copyToRealm(deck.preference!!)
            }
         }

         // Runs only when a stored deck was found, after the transaction commits, to move
         // PLAService from the temporary deck id to the new one for both the deck and its cards.
         PLAService.updateDeckId(deck.id.toString(), deck.tempId.toString())
         PLAService.updateDeckIdOFCards(deck.id.toString(), deck.tempId.toString())
      }
   }

   /**
    * Method to update the [Deck] with its latest progress
    * @param deck - [Deck] Object
    * @param progress [Int] - Deck progress info
    */
   fun updateDeckProgress(deck: Deck, progress: Int) {
      // Uses the same tempId-or-id match as updateDeck, so progress can be saved before or after
      // the deck receives its server id.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", deck.tempId)
            .or()
            .equalTo("id", deck.id)
            .findAll()
      if (results.size > 0) {
         realmInstance.executeTransaction { results[0].progress = progress }
      }
   }

   /**
    * Update last synced time of deck
    */
   fun updateDeckLastSyncTime(decId: String, lastSyncedTime: Long) {
      // Matches on id only, so a deck still known only by its temporary id is not updated.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", decId)
            .findAll()
      if (results.size > 0) {
         realmInstance.executeTransaction { results[0].lastSyncedTime = lastSyncedTime }
      }
   }

   /**
    * Get all the archived decks from local DB of the given user
    *
    * @return [RealmResults]
    */
   fun getArchivedDecks(userID: String): RealmResults<Deck> {
      // Returns the user's archived decks, newest update first.
      return realmInstance.where(Deck::class.java)
            .equalTo("archived", true)
            .equalTo("userId", userID)
            .findAll()
            .sort("updatedAt", Sort.DESCENDING)
   }

   /**
    * Get all the Decks for the given user
    *
    * @return [RealmResults]
    */
   fun getMyDecks(userID: String): RealmResults<Deck> {
      // Both the archived and isExpert flags must be false, so archived decks and expert decks are
      // excluded.
      return realmInstance.where(Deck::class.java)
            .equalTo("isExpert", false)
            .equalTo("archived", false)
            .equalTo("userId", userID)
            .findAll()
   }

   /**
    * Get all the Expert Decks for the given user
    *
    * @return [RealmResults]
    */
   fun getExpertDecks(userID: String): RealmResults<Deck> {
      return realmInstance.where(Deck::class.java)
            .equalTo("isExpert", true)
            .equalTo("archived", false)
            .equalTo("userId", userID)
            .findAll()
   }

   /**
    * Get all the Decks for the given user sorted by Title
    *
    * @return [RealmResults]
    */
   fun getMyDecksByDate(userID: String): OrderedRealmCollection<Deck> {
      // Despite the name, the filtered decks come back sorted by title, A to Z.
      return realmInstance.where(Deck::class.java)
            .findAll()
            .where()
            .equalTo("isExpert", false)
            .equalTo("archived", false)
            .equalTo("userId", userID)
            .findAll()
            .sort("title", Sort.ASCENDING)
   }

   /**
    * Delete the [Deck] with matching [id] from local DB
    *
    * @param [id]
    */

   fun deleteIfDeckExist(id: String) {
      // Deletes every deck with this id, not just the first match.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("id", id)
            .findAll()

      try {
         // The transaction opens and commits even when nothing matched.
         realmInstance.beginTransaction()
         if (results.size > 0) {
            results.deleteAllFromRealm()
         }
         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
      }
   }

   fun clearDB() {
      // Only the eight model types queried here are cleared; other stored types are left in place.
      val deckRealmResults = realmInstance.where(Deck::class.java).findAll()
      val cardRealmResults = realmInstance.where(Card::class.java).findAll()
      val answerRealmResults = realmInstance.where(Answer::class.java).findAll()
      val notficiationRealmResults = realmInstance.where(NotificationSettings::class.java).findAll()
      val questionRealmResults = realmInstance.where(Question::class.java).findAll()
      val syncDetailRealmResults = realmInstance.where(SyncDetails::class.java).findAll()
      val syncCardRealmResults = realmInstance.where(SyncActivityCard::class.java).findAll()
      val syncDeckRealmResults = realmInstance.where(SyncActivityDeck::class.java).findAll()

      try {
         // All deletes share one transaction, so the commit removes every type together.
         realmInstance.beginTransaction()
         if (deckRealmResults.size > 0) {
            deckRealmResults.deleteAllFromRealm()
         }
         if (cardRealmResults.size > 0) {
            cardRealmResults.deleteAllFromRealm()
         }
         if (answerRealmResults.size > 0) {
            answerRealmResults.deleteAllFromRealm()
         }
         if (notficiationRealmResults.size > 0) {
            notficiationRealmResults.deleteAllFromRealm()
         }
         if (questionRealmResults.size > 0) {
            questionRealmResults.deleteAllFromRealm()
         }

         if (syncDetailRealmResults.size > 0) {
            syncDetailRealmResults.deleteAllFromRealm()
         }
         if (syncCardRealmResults.size > 0) {
            syncCardRealmResults.deleteAllFromRealm()
         }
         if (syncDeckRealmResults.size > 0) {
            syncDeckRealmResults.deleteAllFromRealm()
         }


         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
      }
   }

   fun deleteDecks() {
      // Removes every deck in the database; cards are not touched.
      val results = realmInstance.where(Deck::class.java)
            .findAll()

      try {
         realmInstance.beginTransaction()
         if (results.size > 0) {
            results.deleteAllFromRealm()
         }
         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
      }
   }

   // CARDS

   /**
    * Get card object from matching [id]
    *
    * @param [id]
    * @return [Card]
    */
   fun getCard(id: String): Card? {
      // Returns the first card with this id, or null when none exists.
      val results = realmInstance.where(Card::class.java)
            .equalTo("id", id)
            .findAll()
      return if (results.size > 0) {
         results[0]
      } else {
         null
      }
   }

   /**
    * Update deck id of cards
    *
    * @param [tempDeckId]
    * @param [deckId]
    */
   fun updateDeckIdOfCards(tempDeckId: String, deckId: String) {
      // Moves the cards filed under a temporary deck id to the deck's server id. For example,
      // cards with deckId "t1" become "d9" when called with ("t1", "d9").
      val results = realmInstance.where(Card::class.java)
            .equalTo("deckId", tempDeckId)
            .findAll()
      if (results.size > 0) {
         realmInstance.executeTransaction {
            for (card in results) {
               card.deckId = deckId
            }
         }
      }
   }

   /**
    * Delete specific card
    *
    * @param [deckId]
    * @param [cardId]
    */
   fun deleteIfCardExist(deckId: String, cardId: String) {
      val results = realmInstance.where(Card::class.java)
            .equalTo("id", cardId)
            .findAll()
      // Tracks whether a card was actually deleted and committed; an exception resets it to false.
      var result = false

      try {
         realmInstance.beginTransaction()
         if (results.size > 0) {
            results[0].deleteFromRealm()
            result = true
         }
         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
         result = false
      }

      if (result) {
         // PLAService is told about the deletion only after the local delete commits.
         PLAService.deleteCards(deckId, mutableListOf(cardId))
      }
   }

   /**
    * Delete the cards with the given ids
    *
    * @param [listCards]
    */
   fun deleteCards(listCards: List<String>) {
      var result = false
      // executeTransaction cancels the whole transaction if any step throws, so either all listed
      // cards are deleted or none are. Only the first match per id is removed, and ids with no
      // match are skipped.
      realmInstance.executeTransaction { realm ->
         for (cardId in listCards) {
            val results = realm.where(Card::class.java)
                  .equalTo("id", cardId)
                  .findAll()
            if (results.size > 0) {
               results[0].deleteFromRealm()
               result = true
            }
         }
      }
   }

   fun deleteCardsFromTempId(listCardsTempIds: List<String>) {
      var result = false
      realmInstance.executeTransaction { realm ->
         for (cardId in listCardsTempIds) {
            // Each entry may be a temporary or a server id, so it is matched against both fields.
            val results = realm.where(Card::class.java)
                  .equalTo("tempId", cardId)
                  .or()
                  .equalTo("id", cardId)
                  .findAll()
            if (results.size > 0) {
               results[0].deleteFromRealm()
               result = true
            }
         }
      }
   }

   /**
    * Create or update given list of cards
    *
    * @param [listCards]
    */
   fun createOrUpdateCards(listCards: List<Card>) {
      try {
         realmInstance.beginTransaction()

         // insertOrUpdate adds cards whose primary key is new and overwrites stored cards with a
         // matching key.
         realmInstance.insertOrUpdate(listCards)
         realmInstance.commitTransaction()
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
         if (realmInstance.isInTransaction) {
            realmInstance.cancelTransaction()
         }
      }
   }

   /**
    * Create card in local DB
    *
    * @param [card]
    */
   fun createCard(card: Card) {
      // questionText is taken from the question prompt before storing. When the card has no
      // question, the null prompt becomes the literal string "null".
      card.questionText = card.question?.prompt.toString()
      var result = false
      try {
         realmInstance.beginTransaction()
         realmInstance.copyToRealm(card)
         realmInstance.commitTransaction()
         result = true
      } catch (e: Exception) {
         Log.e(TAG_ERROR, e.toString())
         if (realmInstance.isInTransaction) {
            realmInstance.cancelTransaction()
         }
      }

      if (result) {
         Log.d("PLA", "Question trype-" + card.question?.kind)
         // Registers the new card with PLAService, but only after the local insert committed.
         val list = mutableListOf(SyncHelper.getPLACardDetails(card))
         PLAService.addCards(card.deckId.toString(), list)
      }
   }

   /**
    * Update card
    *
    * @param [card]
    */
   fun updateCard(card: Card) {
      // Same tempId-or-id match as updateDeck, covering a card stored under its temporary id.
      val results = realmInstance.where(Card::class.java)
            .equalTo("id", card.tempId)
            .or()
            .equalTo("id", card.id)
            .findAll()
      if (results.size > 0) {
         realmInstance.executeTransaction { realm ->
            val localCard = results[0]
            localCard.id = card.id
            // Answer, question and stats are each deleted and replaced by a new managed copy, so
            // the old child objects do not stay in the database.
            localCard.answer?.deleteFromRealm()
            if (card.answer != null) {
               localCard.answer = realm.copyToRealm(card.answer!!)
            }
            localCard.question?.deleteFromRealm()
            if (card.question != null) {
               localCard.question = realm.copyToRealm(card.question!!)
               // questionText is refreshed only when a new question is supplied; otherwise it
               // keeps its old value even though the old question was deleted.
               localCard.questionText = card.question?.prompt.toString()
            }
            localCard.stats?.deleteFromRealm()
            if (card.stats != null) {
               localCard.stats = realm.copyToRealm(card.stats!!)
            }
            localCard.createdAt = card.createdAt
            localCard.creatorId = card.creatorId
            localCard.creatorPlatform = card.creatorPlatform
            localCard.creatoredSource = card.creatoredSource
            localCard.creatoredType = card.creatoredType
            localCard.deckId = card.deckId
            localCard.tempId = card.tempId
            localCard.updatedAt = card.updatedAt
         }

         // Called after the transaction, and only when a stored card matched, to move PLAService
         // from the temporary card id to the new one.
         PLAService.updateCardId(card.id.toString(), card.tempId.toString())
      }
   }

   fun getNeededDeckId(deck: Deck): String {
      // An expert deck has no cards of its own; its cards are stored under its parent deck's id.
      // An expert deck with parentDeckId "p1" gives "p1". The !! throws when the chosen id is
      // null.
      return if (deck.isExpert) {
         deck.parentDeckId!!
      } else {
         deck.id!!
      }
   }

   /**
    * Get all the cards from matching deck/expert deck
    *
    * @param [deck]
    * @return [RealmResults]
    */
   fun getCards(deck: Deck): RealmResults<Card> {
      val needDeckId = getNeededDeckId(deck)
      // Returns the non-archived cards of the deck, or of the parent deck for an expert deck.
      return realmInstance.where(Card::class.java)
            .findAll()
            .where()
            .equalTo("deckId", needDeckId)
            .equalTo("archived", false)
            .findAll()
   }

   fun getArchivedCards(deck: Deck): RealmResults<Card> {
      val needDeckId = getNeededDeckId(deck)
      // Same lookup as getCards, but keeps only archived cards.
      return realmInstance.where(Card::class.java)
            .findAll()
            .where()
            .equalTo("deckId", needDeckId)
            .equalTo("archived", true)
            .findAll()
   }

   /**
    * Return card matching given id exist in DB or not.
    *
    * @param id - card Id
    * @return - [Boolean]
    */
   fun isCardExists(id: String?): Boolean {
      // Runs a second query on the full card list; the result only says whether any card has this
      // id.
      val results = realmInstance.where(Card::class.java)
            .findAll()
            .where()
            .equalTo("id", id)
            .findAll()

      return if (results.size > 0) {
         true
      } else {
         false
      }
   }

   /**
    * Check if an expert deck exists or not for the user
    *
    * @param parentDeckId
    * @return [Boolean]
    */
   fun isExpertDeckExist(parentDeckId: String, userId: String): Boolean {
      // Any deck with this parent and user counts; the isExpert flag is not checked.
      return realmInstance.where(Deck::class.java)
            .equalTo("parentDeckId", parentDeckId)
            .equalTo("userId", userId)
            .findAll().size > 0
   }

   // API
   fun enableExpertDeck(deck: FCDeck) {
      // The local expert deck is found by a tempId equal to the remote deck's parentDeckId.
      val results = realmInstance.where(Deck::class.java)
            .equalTo("tempId", deck.parentDeckId)
            .findAll()
      if (results.size > 0) {
         realmInstance.executeTransaction { realm ->
            val localDeck = results[0]
            localDeck.id = deck.id
            // Clearing tempId means later tempId lookups, such as isExpertTempDeckExist, no longer
            // match this deck.
            localDeck.tempId = null
            localDeck.createdAt = deck.epochTime.createdAt
            localDeck.updatedAt = deck.epochTime.updatedAt
            localDeck.userId = deck.userId
         }
      }
   }

   /**
    * Method to check if the [Deck] has a temp expert deck associated with it
    * @param parentDeckId [String]
    * @return [Boolean]
    */
   fun isExpertTempDeckExist(parentDeckId: String?): Boolean {
      // Each chained query narrows the previous result. A deck counts only if its tempId and its
      // parentDeckId both equal the argument and it is an expert deck.
      return realmInstance.where(Deck::class.java)
            .findAll()
            .where()
            .equalTo("tempId", parentDeckId)
            .findAll()
            .where()
            .equalTo("parentDeckId", parentDeckId)
            .findAll()
            .where()
            .equalTo("isExpert", true)
            .findAll().size > 0
   }

   companion object {

      /**
       * Compared against an IllegalStateException message to tell a Realm that has not been
       * initialized apart from other state errors.
       */
      private const val ILLEGAL_STATE_EXCEPTION_MESSAGE = "Call `Realm.init(Context)` before calling this method."

      /**
       * Three cached objects, each holding its own Realm instance opened from the same default
       * configuration.
       */
      private var instance: FCDatabase? = null
      private var instanceMyDecksProgress: FCDatabase? = null
      private var instanceExpertDecksProgress: FCDatabase? = null

      /**
       * Returns the shared [FCDatabase] instance, initializing Realm if needed.
       *
       * @param context [Context] instance.
       * @return [FCDatabase] instance.
       */
      fun getAInstance(context: Context): FCDatabase {
         // First call: initialize Realm, install the configuration and migration, then open the
         // default Realm.
         if (null == instance) {
            Realm.init(context)
            setRealmConfiguration()
            val realm = Realm.getDefaultInstance()
            instance = FCDatabase(realm)
         } else {
            try {
               // A closed Realm is replaced with a newly opened one, so a cached object stays
               // usable after one of the clear methods or another caller closed it.
               if (null == instance!!.realmInstance || instance!!.realmInstance.isClosed) {
                  instance!!.realmInstance = Realm.getDefaultInstance()
               }
            } catch (e: IllegalStateException) {
               // If Realm lost its initialization, it is initialized again and reopened; any other
               // IllegalStateException goes to BLCommon.
               if (e.message!!.contains(ILLEGAL_STATE_EXCEPTION_MESSAGE)) {
                  Realm.init(context)
                  instance!!.realmInstance = Realm.getDefaultInstance()
               } else {
                  BLCommon.handleException(e)
               }
            }

         }
         return instance!!
      }

      fun getAInstanceMyDecksProgress(context: Context): FCDatabase {
         if (null == instanceMyDecksProgress) {
            // The configuration is installed only when the main instance has not been created yet;
            // otherwise the one it set is reused.
            if (instance == null) {
               Realm.init(context)
               setRealmConfiguration()
            }
            val realm = Realm.getDefaultInstance()
            instanceMyDecksProgress = FCDatabase(realm)
         } else {
            try {
               if (null == instanceMyDecksProgress!!.realmInstance || instanceMyDecksProgress!!.realmInstance.isClosed) {
                  instanceMyDecksProgress!!.realmInstance = Realm.getDefaultInstance()
               }
            } catch (e: IllegalStateException) {
               if (e.message!!.contains(ILLEGAL_STATE_EXCEPTION_MESSAGE)) {
                  Realm.init(context)
                  instanceMyDecksProgress!!.realmInstance = Realm.getDefaultInstance()
               } else {
                  BLCommon.handleException(e)
               }
            }

         }
         return instanceMyDecksProgress!!
      }

      fun getAInstanceExpertDecksProgress(context: Context): FCDatabase {
         if (null == instanceExpertDecksProgress) {
            // Same configuration rule as getAInstanceMyDecksProgress.
            if (instance == null) {
               Realm.init(context)
               setRealmConfiguration()
            }
            val realm = Realm.getDefaultInstance()
            instanceExpertDecksProgress = FCDatabase(realm)
         } else {
            try {
               if (null == instanceExpertDecksProgress!!.realmInstance || instanceExpertDecksProgress!!.realmInstance.isClosed) {
                  instanceExpertDecksProgress!!.realmInstance = Realm.getDefaultInstance()
               }
            } catch (e: IllegalStateException) {
               if (e.message!!.contains(ILLEGAL_STATE_EXCEPTION_MESSAGE)) {
                  Realm.init(context)
                  instanceExpertDecksProgress!!.realmInstance = Realm.getDefaultInstance()
               } else {
                  BLCommon.handleException(e)
               }
            }

         }
         return instanceExpertDecksProgress!!
      }

      private fun setRealmConfiguration() {
         // Realm runs the migration when the file on disk has a lower schema version than the one
         // given here.
         Realm.setDefaultConfiguration(RealmConfiguration.Builder().schemaVersion(8) // Must be bumped when the schema changes
               .modules(Realm.getDefaultModule(), InAppRealmModule()) // InApp Module
               .migration(object : RealmMigration {
                  override fun migrate(realm: DynamicRealm, oldVersion: Long, newVersion: Long) {
                     val schema = realm.schema
                     // Each step checks the current version and increments it, so an old file runs
                     // every later step in order. For example, oldVersion 4 runs steps 4, 5, 6 and
                     // 7; versions below 3 match no step.
                     var version = oldVersion
                     if (version == 3L) {
                        schema.get("Card")!!.addField("archived", Boolean::class.java)
                        // Existing cards get archived set to false so they remain visible to
                        // getCards.
                        schema.get("Card")!!.transform { obj -> obj.setBoolean("archived", false) }
                        version++
                     }
                     if (version == 4L) {
                        schema.create("CoinOffline")
                              .addField("numberOfCoins", Int::class.java)
                              .addField("eventName", String::class.java)
                              .addField("eventDateTime", Date::class.java)
                              .addField("userId", String::class.java)
                        schema.create("CoinSummary")
                              .addField("userId", String::class.java, FieldAttribute.PRIMARY_KEY)
                              .addField("totalCoins", Int::class.java)
                              .addField("todayCoins", Int::class.java)
                        schema.create("CoinEvent")
                              .addField("eventType", String::class.java, FieldAttribute.PRIMARY_KEY)
                              .addField("points", Int::class.java)
                        schema.create("KeepPracticeHistory")
                              .addField("deckId", String::class.java, FieldAttribute.PRIMARY_KEY)
                              .addField("matchingGame", Date::class.java)
                              .addField("practice", Date::class.java)
                        // The new IABRecord fields are filled with empty strings and false for
                        // existing records.
                        schema.get("IABRecord")!!.addField("title", String::class.java)
                        schema.get("IABRecord")!!.addField("author", String::class.java)
                        schema.get("IABRecord")!!.addField("subject", String::class.java)
                        schema.get("IABRecord")!!.addField("isFree", Boolean::class.java)
                        schema.get("IABRecord")!!.transform { obj ->
                           obj.setString("title", "")
                           obj.setString("author", "")
                           obj.setString("subject", "")
                           obj.setBoolean("isFree", false)
                        }
                        version++
                     }
                     if (version == 5L) {
                        // Adding Preference To Realm
                        val preferenceSchema = realm.schema.create(Preference::class.java.simpleName)
                              .addField("skin", String::class.java)
                        schema.get("Deck")!!
                              .addRealmObjectField("preference", preferenceSchema)
                        // Existing decks start with no preference object.
                        schema.get("Deck")!!.transform { obj ->
                           obj.setObject("preference", null)
                        }
                        version++
                     }
                     if (version == 6L) {
                        schema.get("Deck")!!.addField("isDeckViewed", Boolean::class.java)
                        // Existing decks are marked as already viewed.
                        schema.get("Deck")!!.transform { obj -> obj.setBoolean("isDeckViewed", true) }
                        version++
                     }
                     if (version == 7L) {
                        // The last step creates the CategoryOffline table.
                        schema.create("CategoryOffline")
                              .addField("id", String::class.java)
                              .addField("name", String::class.java)
                              .addField("description", String::class.java)
                     }

                  }

                  // Any two RealmMigration objects compare equal and share a constant hash, so
                  // configurations built by separate calls do not differ just because each holds a
                  // new anonymous migration object.
                  override fun equals(other: Any?): Boolean {
                     return other is RealmMigration
                  }

                  override fun hashCode(): Int {
                     return 37
                  }
               })
               .build())
      }

      //Method that clears previously used instance of FCDatabase
      fun clearInstanceMyDecksProgress() {
         if (instanceMyDecksProgress != null) {
            // Closes the Realm and drops the cached object, so the next getter call opens a fresh
            // Realm.
            instanceMyDecksProgress!!.realmInstance.close()
            instanceMyDecksProgress = null
         }
      }

      //Method that clears previously used instance of FCDatabase
      fun clearInstanceExpertDecksProgress() {
         if (instanceExpertDecksProgress != null) {
            instanceExpertDecksProgress!!.realmInstance.close()
            instanceExpertDecksProgress = null
         }
      }

      //Method that clears previously used instance of FCDatabase
      fun clearInstance() {
         if (instance != null) {
            instance!!.realmInstance.close()
            instance = null
         }
      }
   }

}
