/*
 * Exercises the data layer without any screen. Each test gets a plain activity from signedIn(),
 * calls SyncManager or an FC*Controller method, and runs Host.run() so queued network work and
 * callbacks finish. It then compares the local database (FCDatabase, the sync queues, Realm
 * tables) with what StandInServer returns to direct requests. Asynchronous results land in the
 * small Reply and Done callbacks. StandInServer.stop() and start() bracket the offline cases:
 * calls made between them stay in the queues and must reach the server with a later syncDecks or
 * syncCards.
 */
package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.content.Intent
import androidx.appcompat.app.AppCompatActivity
import com.dratetia.authlib.conf.PIAuthLib
import com.dratetia.authlib.cont.PiAuthController
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCDeckController
import com.dratetia.sfcapi.cont.FCMPNSController
import com.dratetia.sfcapi.cont.FCQuestionController
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseCoins
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.db.models.deck.NotificationSettings
import com.dratetia.sfcapi.db.models.sync.SyncActivityDeck
import com.dratetia.sfcapi.db.models.sync.SyncDetails
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.sfcapi.models.purchase.FCPurchaseInitResponse
import com.dratetia.sfcapi.models.purchase.FcPurchaseInitRequest
import com.dratetia.sfcapi.models.question.FCPreviewCardRequest
import com.dratetia.sfcapi.models.question.FCQuestionResponse
import com.dratetia.sfcapi.models.update.UpdateData
import com.dratetia.sfcapi.net.service.FCUpdateService
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.host.Host
import com.google.gson.JsonObject
import io.realm.Realm
import io.realm.RealmList
import io.realm.RealmObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import standin.StandInServer

/**
 * The data layer's jobs, through SyncManager and the FC*Controller calls from an activity of a
 * signed-in user, against the stand-in server: what each sends reaches the server and the local
 * database, what changed on the server comes down with a sync, changes made while the server is
 * away are queued and reach it with the next sync, their temporary ids renamed.
 */
class DataLayerTest : AppTest() {
    /**
     * Set by signedIn(); any helper that names the user must run after it, or reading these
     * throws.
     */
    private lateinit var token: String
    private lateinit var userId: String
    /**
     * A getter, so each use asks FCDatabase for its instance again.
     */
    private val db get() = FCDatabase.getAInstance(context)

    @Test
    fun decksReachTheServerAndComeBackBySync() {
        val activity = signedIn()

        SyncManager.createDeck(activity, newDeck("Cells"))
        Host.run()
        // The server gets exactly one deck, and the local copy carries the server's id.
        val id = serverDecks().single()["id"].asString
        assertEquals("Cells", db.getMyDecks(userId).single { it.id == id }.title)

        // The stored deck is copied and the copy edited, so the update goes through SyncManager
        // and not through a change to the stored object.
        SyncManager.updateDeck(activity, db.getDeck(id)!!.copy().apply { title = "Cells and tissues" })
        Host.run()
        assertEquals("Cells and tissues", serverDeck(id)["title"].asString)

        SyncManager.archiveOrRestoreDeck(activity, true, db.getDeck(id)!!)
        Host.run()
        assertTrue(serverDeck(id)["archived"].asBoolean)
        // Archiving sets the server flag and moves the deck to the local archived list.
        assertEquals(id, db.getArchivedDecks(userId).single().id)

        SyncManager.deleteDeck(activity, db.getDeck(id)!!)
        Host.run()
        // Deletion empties both sides: no server decks, and getDeck returns null.
        assertEquals(0, serverDecks().size)
        assertEquals(null, db.getDeck(id))

        // Made and then removed on the server, as from another device: each sync brings the change
        val other = serverDeckMade("Rome")
        SyncManager.syncDecks(activity, true)
        Host.run()
        assertEquals("Rome", db.getDeck(other)!!.title)
        server("DELETE", "aggregation/api/decks/multiple?deckIds=$other")
        SyncManager.syncDecks(activity, true)
        Host.run()
        assertEquals(null, db.getDeck(other))
    }

    @Test
    fun cardsReachTheServerAndComeBackBySync() {
        val activity = signedIn()
        val deckId = serverDeckMade("Rome")
        // Synced first so that db.getDeck finds the server-made deck the card calls need.
        SyncManager.syncDecks(activity, true)
        Host.run()

        SyncManager.createCard(activity, newCard(deckId, "First emperor?", "Augustus"))
        SyncManager.createMultipleCards(activity, listOf(newCard(deckId, "River?", "Tiber"), newCard(deckId, "Founded?", "753 BC")))
        Host.run()
        assertEquals(setOf("First emperor?", "River?", "Founded?"), serverCards(deckId).map { prompt(it) }.toSet())
        // Each local card's answer is read from its first option, where newCard put it.
        assertEquals(setOf("Augustus", "Tiber", "753 BC"), db.getCards(db.getDeck(deckId)!!).map { it.answer!!.options!![0]!!.value }.toSet())
        val emperor = serverCards(deckId).single { prompt(it) == "First emperor?" }["id"].asString

        SyncManager.updateCard(activity, db.getCard(emperor)!!.copy().apply { question!!.prompt = "Who was the first emperor?" })
        Host.run()
        assertEquals("Who was the first emperor?", prompt(serverCard(deckId, emperor)))

        SyncManager.archiveOrRestoreCard(activity, deckId, db.getCard(emperor)!!, true, false)
        Host.run()
        assertTrue(serverCard(deckId, emperor)["archived"].asBoolean)
        assertTrue(db.getCard(emperor)!!.archived)

        // After the delete, neither side has the card.
        SyncManager.deleteCard(activity, db.getCard(emperor)!!, deckId)
        Host.run()
        assertFalse(serverCards(deckId).any { it["id"].asString == emperor })
        assertEquals(null, db.getCard(emperor))

        // Added on the server, as from another device: the deck's card sync brings it
        val added = serverCardMade(deckId, "Language?", "Latin")
        SyncManager.syncCards(activity, db.getDeck(deckId)!!, true)
        Host.run()
        assertEquals("Language?", db.getCard(added)!!.question!!.prompt)

        val copy = serverDeckMade("Rome again")
        val copied = Reply<String>()
        // The emperor card was deleted, so the copy gets the other three; copied.error must stay
        // null.
        FCDeckController.copyDeck(activity, deckId, null, copy, false, copied)
        Host.run()
        assertEquals(null, copied.error)
        assertEquals(setOf("River?", "Founded?", "Language?"), serverCards(copy).map { prompt(it) }.toSet())
    }

    @Test
    fun changesMadeOfflineAreQueuedAndReachTheServerWithTheirIdsRenamed() {
        val activity = signedIn()
        val rome = serverDeckMade("Rome")
        val emperor = serverCardMade(rome, "First emperor?", "Augustus")
        val river = serverCardMade(rome, "River?", "Tiber")
        SyncManager.syncDecks(activity, true)
        Host.run()
        SyncManager.syncCards(activity, db.getDeck(rome)!!, true)
        Host.run()
        // The server stops after both syncs, so the four changes below can only be queued.
        StandInServer.stop()

        SyncManager.updateDeck(activity, db.getDeck(rome)!!.copy().apply { title = "Ancient Rome" })
        SyncManager.updateCard(activity, db.getCard(emperor)!!.copy().apply { question!!.prompt = "Who was the first emperor?" })
        SyncManager.deleteCard(activity, db.getCard(river)!!, rome)
        SyncManager.createDeck(activity, newDeck("Offline deck"))
        Host.run()
        // A deck made offline carries a local id until a sync gives it one from the server.
        val tempDeckId = db.getMyDecks(userId).single { it.title == "Offline deck" }.id!!
        SyncManager.createCard(activity, newCard(tempDeckId, "Made offline?", "Yes"))
        Host.run()
        val tempCardId = db.getCards(db.getDeck(tempDeckId)!!).single().id!!
        // The deck queue holds the renamed deck and the new one. Rome's card queue holds the
        // edited and the deleted card, and the offline card is queued under the temporary deck id.
        assertEquals(setOf(rome, tempDeckId), FCDatabaseSyncDecks.getSyncActivityDecks(userId).map { it.deckId }.toSet())
        assertEquals(setOf(emperor, river), FCDatabaseSyncCards.getSyncActivityCards(rome).map { it.cardId }.toSet())
        assertEquals(listOf(tempCardId), FCDatabaseSyncCards.getSyncActivityCards(tempDeckId).map { it.cardId })

        StandInServer.start()
        // The deck sync sends the title change and creates the offline deck. The temporary deck id
        // disappears, and its card, still under its own temporary id, moves with its queue entry
        // to the server's deck id.
        SyncManager.syncDecks(activity, true)
        Host.run()
        assertEquals("Ancient Rome", serverDeck(rome)["title"].asString)
        val deckId = serverDecks().single { it["title"].asString == "Offline deck" }["id"].asString
        assertEquals(null, db.getDeck(tempDeckId))
        assertEquals(tempCardId, db.getCards(db.getDeck(deckId)!!).single().id)
        assertEquals(0, FCDatabaseSyncDecks.getSyncActivityDecks(userId).size)
        assertEquals(listOf(tempCardId), FCDatabaseSyncCards.getSyncActivityCards(deckId).map { it.cardId })

        // Card syncs per deck: Rome keeps only the renamed emperor, the new deck's card gets a
        // server id, and both card queues end empty.
        SyncManager.syncCards(activity, db.getDeck(rome)!!, true)
        Host.run()
        SyncManager.syncCards(activity, db.getDeck(deckId)!!, true)
        Host.run()
        assertEquals(listOf("Who was the first emperor?"), serverCards(rome).map { prompt(it) })
        assertEquals(listOf(emperor), db.getCards(db.getDeck(rome)!!).map { it.id })
        val card = serverCards(deckId).single()
        assertEquals("Made offline?", prompt(card))
        assertEquals(listOf(card["id"].asString), db.getCards(db.getDeck(deckId)!!).map { it.id })
        assertEquals(0, FCDatabaseSyncCards.getSyncActivityCards(rome).size + FCDatabaseSyncCards.getSyncActivityCards(deckId).size)
    }

    @Test
    fun storeListsProductsAndUnlocksOnlyFreeOnes() {
        val activity = signedIn()
        // This first call only starts the fetch; the call at the assertion reads what arrived
        // during Host.run().
        FCStoreController.getCategories(activity, db)
        val search = Reply<FCProduct>()
        FCStoreController.getResultsFromKeyword(activity, "rome", search)
        val biology = Reply<FCProduct>()
        FCStoreController.getProdcutsForCategory(activity, "Biology", biology)
        val bundleDecks = Reply<List<FCDeck>>()
        FCStoreController.getDecksOfBundle(activity, "bio-starter", bundleDecks)
        val preview = Reply<FCQuestionResponse>()
        FCQuestionController.getPreviewCards(activity, FCPreviewCardRequest().apply { questionIds = listOf("bio-cell-1", "bio-genetics-1") }, "bio-starter", preview)
        Host.run()
        assertEquals(listOf("Biology", "History", "Chemistry"), FCStoreController.getCategories(activity, db).map { it.name })
        assertEquals(listOf("Ancient Rome"), search.data!!.decks!!.map { it.title })
        assertEquals(listOf("The Cell", "Genetics Basics"), biology.data!!.decks!!.map { it.title })
        assertEquals(listOf("Biology Starter"), biology.data!!.bundles!!.map { it.title })
        assertEquals(listOf("bio-cell", "bio-genetics"), bundleDecks.data!!.map { it.id })
        assertEquals(listOf("Which part of the cell holds its DNA?", "What is a version of a gene called?"),
                preview.data!!.cards!!.map { it.question!!.prompt })

        // The store controller needs the activity set before initPurchase and purchaseDeck.
        FCStoreController.setActivity(activity)
        val init = Reply<FCPurchaseInitResponse>()
        FCStoreController.initPurchase(FcPurchaseInitRequest().apply { contentId = "bio-cell"; platform = "Android"; type = "Deck"; userId = this@DataLayerTest.userId }, init)
        Host.run()
        val free = Reply<IABRecord>()
        // Only a deck opened by initPurchase carries a transaction id, and that purchase succeeds.
        FCStoreController.purchaseDeck(IABRecord().apply { parentID = "bio-cell"; transactionId = init.data!!.transactionId }, free)
        val paid = Reply<IABRecord>()
        // A deck with no transaction id fails with the deck-purchase verify error and the
        // invalid-purchase code.
        FCStoreController.purchaseDeck(IABRecord().apply { parentID = "hist-rome" }, paid)
        val bundle = Reply<IABRecord>()
        FCStoreController.purchaseBundle(IABRecord().apply { parentID = "bio-starter" }, bundle)
        Host.run()
        assertEquals("bio-cell", free.data!!.parentID)
        assertEquals(FCError.ERROR_ID_DECK_PURCHASE_VERIFY to FCError.ERROR_CODE_INVALID_PURCHASE, paid.error!!.id to paid.error!!.code())
        assertEquals("bio-starter", bundle.data!!.parentID)

        // The store's sync after a purchase, with a deck change still queued: the new decks come unviewed
        StandInServer.stop()
        SyncManager.createDeck(activity, newDeck("Queued"))
        Host.run()
        StandInServer.start()
        // The third argument marks the store's sync. The bundle's two decks arrive as expert decks
        // that are not yet viewed, even with a deck change still queued.
        SyncManager.syncDecks(activity, true, true)
        Host.run()
        val expert = db.getExpertDecks(userId)
        assertEquals(setOf("The Cell", "Genetics Basics"), expert.map { it.title }.toSet())
        assertTrue(expert.none { it.isDeckViewed })
    }

    @Test
    fun coinsEarnedOfflineAreSyncedOnceAndTotalled() {
        val activity = signedIn()
        FCCoinController.syncCoinsEvents(activity, db)
        Host.run()
        // The server's events list sets the practice event at 10 points.
        assertEquals(10, FCDatabaseCoins.getCoinsEvent(db, CoinOffline.EVENT_SUMMARY_PRACTICE)!!.points)

        StandInServer.stop()
        // Saved while the server is down, a deck creation counts 5 coins locally.
        FCCoinController.saveCoins(activity, db, CoinOffline.EVENT_DECK_CREATION, true, userId)
        Host.run()
        assertEquals(5, FCCoinController.getCoinsSummary(activity, db, userId).totalCoins)

        StandInServer.start()
        // After the offline coins sync the server total is 5, the offline list is empty, and the
        // local total stays 5 instead of counting the event twice.
        FCCoinController.syncOfflineCoins(activity, db, userId)
        Host.run()
        assertEquals(5, server("GET", "api/events/$userId").asJsonObject["totalCoins"].asInt)
        assertEquals(0, FCDatabaseCoins.getCoinsOffline(db, userId).size)
        assertEquals(5, FCCoinController.getCoinsSummary(activity, db, userId).totalCoins)

        // Earned on another device: the server's summary brings them
        server("POST", "api/events", """{"events":[{"eventType":"summary_practice","userId":"$userId","platform":"Android",
                "eventCoins":10,"utcTime":"2020-01-01T00:00:00.000"}]}""")
        FCCoinController.updateCoinsSummary(activity, db, userId)
        Host.run()
        assertEquals(15, FCCoinController.getCoinsSummary(activity, db, userId).totalCoins)
    }

    @Test
    fun pushTokenAndVersionReachTheServerAndSignOutWipesTheData() {
        val activity = signedIn()
        val registered = Done()
        FCMPNSController.callRegisterMPNSToken(activity, userId, "fcm-1", registered)
        // checkForUpdates must return the version code set here.
        StandInServer.setVersionCode("10000501")
        val version = Reply<UpdateData>()
        FCUpdateService.checkForUpdates("prep", "android", version)
        Host.run()
        assertTrue(registered.done)
        assertEquals(setOf("fcm-1"), StandInServer.pushTokensOf(userId))
        assertEquals("10000501", version.data!!.versionCode)

        val unregistered = Done()
        // Deleting the token empties the user's token set on the server.
        FCMPNSController.deleteMPNSToken(activity, "fcm-1", unregistered)
        Host.run()
        assertTrue(unregistered.done)
        assertEquals(emptySet<String>(), StandInServer.pushTokensOf(userId))

        // What a user leaves: decks and cards synced, a change queued, a purchase begun
        val deckId = serverDeckMade("Rome")
        serverCardMade(deckId, "Language?", "Latin")
        SyncManager.syncDecks(activity, true)
        Host.run()
        SyncManager.syncCards(activity, db.getDeck(deckId)!!, true)
        Host.run()
        StandInServer.stop()
        SyncManager.createDeck(activity, newDeck("Queued"))
        Host.run()
        // A started purchase writes an IABRecord row.
        IABDatabase.startPurchase(IABRecord().apply { parentID = "bio-cell" })
        val tables = listOf(Deck::class.java, Card::class.java, Question::class.java, Answer::class.java, SyncDetails::class.java,
                SyncActivityDeck::class.java, IABRecord::class.java)
        // Every listed Realm table holds at least one row before clearAll.
        assertTrue(tables.all { rows(it) > 0 })

        SyncManager.clearAll(activity)
        // clearAll runs without Host.run(), and all seven tables are empty at once.
        assertEquals(tables.map { 0 }, tables.map { rows(it) })
    }

    /**
     * A plain activity, signed in as the login screen leaves a user (the account holding the
     * server's token), the user and token as MainActivity sets them. Launched first: the host
     * settles Retrofit's platform before the app's first service is made.
     */
    private fun signedIn(): Activity {
        // The activity comes first; the account, token and user id are set after it.
        val activity = Host.launch(Intent(context, AppCompatActivity::class.java))
        userId = StandInServer.addUser("ann", "secret1A")
        token = StandInServer.tokenFor("ann")
        PiAuthController.createAccount(context, "ann", "", token, userId)
        FCUserController.authToken = token
        // Read back from the account just created, so currentUserId is what the account holds.
        FCUserController.currentUserId = PIAuthLib.getUserId(activity)
        return activity
    }

    /** A deck as the create-deck screen makes it. */
    private fun newDeck(title: String) = Deck().apply {
        this.title = title
        // newDeck reads currentUserId, so it only has a value after signedIn().
        userId = FCUserController.currentUserId
        examDate = "null"
        notificationSettings = NotificationSettings().apply { areNotificationsEnabled = false }
    }

    /** A card as the add-card screens make it. */
    private fun newCard(deckId: String, prompt: String, answer: String) = Card().apply {
        question = Question().apply { kind = "SHORT_ANSWER"; this.prompt = prompt; media = "TEXT"; promptType = "TEXT" }
        // One text option holds the answer; the tests read it back as options[0].
        this.answer = Answer().apply { options = RealmList<Option>().apply { add(Option().apply { type = "TEXT"; value = answer; id = "1" }) } }
        this.deckId = deckId
        creatorId = userId
        creatorPlatform = "Mobile"
        creatoredType = "Manual"
        creatoredSource = "App"
    }

    /**
     * Counts every row of a Realm table through the default instance.
     */
    private fun rows(table: Class<out RealmObject>) = Realm.getDefaultInstance().where(table).findAll().size

    /**
     * Holds the data of the last success or the error of the last failure; neither is cleared, and
     * the server time is not kept.
     */
    private class Reply<T> : FCCallback<T> {
        var data: T? = null
        var error: FCError? = null

        override fun onSuccess(severTime: Long, response: FCResponse<T>) {
            data = response.data()
        }

        override fun onFailure(error: FCError) {
            this.error = error
        }
    }

    /**
     * Failure is recorded nowhere, so a failed call leaves done false and the assertion on it
     * fails.
     */
    private class Done : FCCallbackRegisterMpnsToken {
        var done = false

        override fun onSuccess() {
            done = true
        }

        override fun onFailure(error: FCError) {}
    }

    // The server asked directly, as this user (another device of theirs)

    private fun serverDeckMade(title: String) =
            server("POST", "aggregation/api/decks", """{"title":"$title","examDate":"0"}""").asJsonObject["id"].asString

    /**
     * All of this user's decks, by the userId set in signedIn().
     */
    private fun serverDecks(): List<JsonObject> = server("GET", "aggregation/api/decks/users/$userId").asJsonArray.map { it.asJsonObject }

    private fun serverDeck(id: String) = serverDecks().single { it["id"].asString == id }

    private fun serverCards(deckId: String): List<JsonObject> =
            server("GET", "aggregation/api/v1/questions?deckId=$deckId").asJsonObject["questions"].asJsonArray.map { it.asJsonObject }

    private fun serverCard(deckId: String, id: String) = serverCards(deckId).single { it["id"].asString == id }

    /**
     * The prompt and answer go into the JSON body unescaped, so they must not contain quotes or
     * backslashes.
     */
    private fun serverCardMade(deckId: String, prompt: String, answer: String) = server("POST", "aggregation/api/questions",
            """{"deckId":"$deckId","kind":"SHORT_ANSWER","question":{"prompt":"$prompt","media":"TEXT"},
               "answers":[{"type":"TEXT","value":"$answer","correct":true}]}""").asJsonObject["id"].asString

    private fun prompt(card: JsonObject) = card["question"].asJsonObject["prompt"].asString
}
