package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.os.Parcel
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.ExpandableListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.dratetia.alespacedrepetition.callback.PLACallbackActivityPost
import com.dratetia.alespacedrepetition.callback.PLACallbackSession
import com.dratetia.alespacedrepetition.model.PLACardDetails
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.PLASession
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.net.PLAErrorEvent
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.alespacedrepetition.service.ServiceSpacedRepetitionOffline
import com.dratetia.aquila.studytools.match.widget.MatchCardView
import com.dratetia.matchinggame.MGMainActivity
import com.dratetia.matchinggame.MGSummaryActivity
import com.dratetia.matchinggame.model.Content
import com.dratetia.matchinggame.model.TermDef
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.models.sync.SyncActivityCard
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityPracticeCards
import com.dratetia.smartflashcards.view.activity.ActivityPracticeCardsReview
import com.dratetia.smartflashcards.view.activity.ActivitySummary
import com.google.gson.JsonObject
import com.solladex.samplematchinggame.model.TermDefSet
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Date
import standin.StandInServer

/**
 * Jobs 16 to 19: practise a deck (confidence, multiple-choice and fill-in cards) through the
 * spaced-repetition service, online and offline; the summary and the review of the answers; the
 * matching game; the day's practice coins. Then the rules they rest on.
 */
class PracticeTest : AppTest() {

    /** The new user's first deck, as the user knows its cards: prompt to right answer. */
    private val answers = mapOf(
        "How do you see the answer of a card?" to "Tap the card",
        "Where do new decks come from?" to "You make them or get them from the store",
        "What do you earn by practising every day?" to "Coins")
    private val tap = "How do you see the answer of a card?"
    private val where = "Where do new decks come from?"
    private val earn = "What do you earn by practising every day?"

    @Test
    fun practisesOnlineThenReviewsTheSummary() {
        val dashboard = openDeck()
        // A change not yet synced goes first, then the practice opens
        val database = FCDatabase.getAInstance(context)
        FCDatabaseSyncCards.addSyncActivityCard(deckId, database.getCards(database.getDeck(deckId)!!).first().id!!, SyncActivityCard.ACTIVITY_TYPE_UPDATE_CARD)
        dashboard.findViewById<View>(R.id.buttonPractice).performClick()
        val practice = Host.run()
        assertTrue(Host.texts(practice).contains("1 / 3"))

        val summary = practise(setOf(tap))
        assertEquals(listOf("flashCard", "multi", "flashCard"), shown.map { it.second })
        val texts = Host.texts(summary)
        assertEquals(listOf("3", "Cards practised"), texts.subList(texts.indexOf("Cards practised") - 1, texts.indexOf("Cards practised") + 1))
        assertEquals("1", texts[texts.indexOf("Correct") + 1])
        assertEquals("2", texts[texts.indexOf("Incorrect") + 1])
        // One right of three: (1/3 + 0 + 0) / 3, here, in the deck and at the server
        assertEquals(11.11f, summary.findViewById<RoundCornerProgressBar>(R.id.progressBarMyProgress).progress, 0.01f)
        assertEquals(11, FCDatabase.getAInstance(context).getDeck(deckId)!!.progress)
        val server = recommendation()
        assertEquals(0.1111, server.get("mastery").asDouble, 0.0)
        assertEquals(mapOf(tap to 2, where to 1, earn to 1), groups(server))

        // The incorrect answers, opened at the first of them
        tapRow(summary, "Incorrect")
        tapRow(summary, "${shown.indexOfFirst { it.first == where } + 1}. $where")
        val review = Host.run()
        assertTrue(review is ActivityPracticeCardsReview)
        assertTrue(Host.texts(review).contains("Incorrect 1 / 2"))
        val options = page(review).findViewById<ViewGroup>(R.id.containerOptions)
        val marked = (0 until options.childCount).map { options.getChildAt(it) }
            .filter { it.findViewById<View>(R.id.imageViewStatus).visibility == View.VISIBLE }
            .map { it.findViewById<TextView>(R.id.textViewAnswer).text.toString() }
        assertEquals(where, prompt(page(review)))
        // The answer picked, and the right one
        assertEquals(setOf(picked, answers[where]), marked.toSet())
    }

    @Test
    fun practisesOfflineThenTheAnswersReachTheServer() {
        val dashboard = openDeck()
        StandInServer.stop()
        network(false)
        dashboard.findViewById<View>(R.id.buttonPractice).performClick()
        Host.run()
        var summary = practise(setOf(tap, where))
        assertEquals(setOf("flashCard", "multi"), shown.map { it.second }.toSet())
        assertEquals("2", Host.texts(summary)[Host.texts(summary).indexOf("Correct") + 1])
        assertEquals(22.22f, summary.findViewById<RoundCornerProgressBar>(R.id.progressBarMyProgress).progress, 0.01f)

        // Back on a network, the server still unreachable: the queued answers can't go, nor the session come
        network(true)
        summary.findViewById<View>(R.id.imageButtonClose).performClick()
        Host.run().findViewById<View>(R.id.buttonPractice).performClick()
        Host.run().onBackPressed()
        assertEquals("Cards loading fail.", ShadowToast.getTextOfLatestToast())
        assertTrue(ServiceSpacedRepetitionOffline.getPLAActivityContainer(deckId) != null)

        StandInServer.start()
        assertEquals(mapOf(tap to 0, where to 0, earn to 0), groups(recommendation()))
        Host.run().findViewById<View>(R.id.buttonPractice).performClick()
        Host.run()
        // The queued answers went first, once; the card answered right comes back as a fill-in card
        assertEquals(mapOf(tap to 2, where to 2, earn to 1), groups(recommendation()))
        assertNull(ServiceSpacedRepetitionOffline.getPLAActivityContainer(deckId))
        summary = practise(setOf(tap, where, earn))
        assertTrue(shown.contains(tap to "fillIn"))
        assertEquals("3", Host.texts(summary)[Host.texts(summary).indexOf("Correct") + 1])
        assertEquals(mapOf(tap to 3, where to 3, earn to 2), groups(recommendation()))
        // The coins earned offline (1 + 5 + 10) went with the next ones (1 + 5 + 5 + 10)
        assertEquals(37, coins().get("totalCoins").asInt)
    }

    @Test
    fun earnsTheKeepPractisingCoinsOnceADay() {
        openDeck().findViewById<View>(R.id.buttonPractice).performClick()
        Host.run()
        // Right answers: confidence 1, multiple choice 5, confidence 1; a completed session 10
        var summary = practise(answers.keys)
        assertEquals("17", coinsEarned(summary))

        summary.findViewById<View>(R.id.buttonPractice).performClick()
        assertEquals("5", points(Host.run()))
        // Keep practising 5; fill-in 5, multiple choice 5, fill-in 5; a completed session 10
        summary = practise(answers.keys)
        assertEquals("30", coinsEarned(summary))

        summary.findViewById<View>(R.id.buttonPractice).performClick()
        assertEquals("0", points(Host.run()))
        val coins = coins()
        assertEquals(47, coins.get("totalCoins").asInt)
        assertEquals(47, coins.get("todayCoins").asInt)
        val local = FCCoinController.getCoinsSummary(context, FCDatabase.getAInstance(context), userId)
        assertEquals(47 to 47, local.totalCoins to local.todayCoins)
    }

    @Test
    fun playsTheMatchingGameToItsSummary() {
        openDeck().findViewById<View>(R.id.buttonMatching).performClick()
        val game = Host.run()
        assertTrue(game is MGMainActivity)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("Try again", match(game, "Tap the card", where))
        assertEquals("Correct!", match(game, "Tap the card", tap))
        assertEquals("Correct!", match(game, "You make them or get them from the store", where))
        assertEquals("Correct!", match(game, "Coins", earn))
        val summary = Host.top()
        assertTrue(summary is MGSummaryActivity)
        // A match after a miss 2, then 5 with four cards left, 1 with two
        assertTrue(Host.texts(summary).contains("8 coins"))
        assertEquals(listOf(tap, "Tap the card", "+2"), rows(summary).first { it[0] == tap })
        assertEquals(8, coins().get("totalCoins").asInt)
    }

    /** MatchView and MatchItemView: three terms a page, points by the cards still shown, then the summary. */
    @Test
    fun theMatchingGameGoesPageByPage() {
        val terms = (1..4).map { TermDef("q$it", Content.from("answer $it"), Content.from("question $it"), true, null, "", ArrayList()) }
        MGMainActivity.matchingGameInteraction = null
        MGSummaryActivity.matchingGameInteraction = null
        val game = Host.launch(Intent(context, MGMainActivity::class.java)
            .putParcelableArrayListExtra(MGMainActivity.KEY_CARD_LIST, ArrayList(terms))
            .putExtra(MGMainActivity.KEY_DECK_TITLE, "Four")
            .putExtra(MGMainActivity.KEY_DECK_ID, "d4"))
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        assertEquals("1 of 2", game.findViewById<Toolbar>(R.id.toolbar).title)
        (1..3).forEach { match(game, "answer $it", "question $it") }
        assertEquals("2 of 2", game.findViewById<Toolbar>(R.id.toolbar).title)
        match(game, "answer 4", "question 4")
        // Six cards shown 5, four 5, two 1; the last page's two 1
        val summary = Host.top()
        assertTrue(Host.texts(summary).contains("12 coins"))
        assertEquals((1..4).map { listOf("question $it", "answer $it") }.zip(listOf("+5", "+5", "+1", "+1")) { row, points -> row + points },
            rows(summary).sortedBy { it[0] })

        // A set of terms comes back whole from a parcel
        val parcel = Parcel.obtain()
        TermDefSet(id = "d4", items = ArrayList(terms)).writeToParcel(parcel, 0)
        parcel.setDataPosition(0)
        assertEquals(terms.map { it.id }, TermDefSet.createFromParcel(parcel).items.map { it.id })
    }

    /** ConSpacedRepetition and ConMastery: where each answer moves a card, and its next card type. */
    @Test
    fun answersMoveCardsBetweenGroupsAndCardTypes() {
        PLAService.addCards("d1", listOf(
            PLACardDetails("s", "flashCard", "SHORT_ANSWER"),
            PLACardDetails("m", "multi", "MULTIPLE_CHOICE"),
            PLACardDetails("a", "multi", "ALL")))
        network(false)
        assertEquals(3, session("d1").size)

        answer("d1", "s" to true, "m" to false, "a" to true)
        assertEquals(mapOf("s" to (2 to "fillIn"), "m" to (1 to "multi"), "a" to (2 to "flashCard")), cards("d1"))
        answer("d1", "s" to false, "m" to false, "a" to true)
        assertEquals(mapOf("s" to (1 to "flashCard"), "m" to (1 to "multi"), "a" to (3 to "fillIn")), cards("d1"))
        answer("d1", "a" to true, "a" to true)
        assertEquals(4 to "fillIn", cards("d1")["a"])
        // Groups 1, 1 and mastered: (0 + 0 + 1) / 3
        assertEquals(0.3333, PLAService.getDeckMastery("d1", false), 0.0)
        answer("d1", "a" to false)
        assertEquals(3 to "flashCard", cards("d1")["a"])
        assertEquals(0.2222, PLAService.getDeckMastery("d1", false), 0.0)
    }

    /** ConSessionCreation: forgetting first, then up to 20 cards, each once. */
    @Test
    fun aSessionForgetsStaleCardsAndHandsOutEachCardOnce() {
        val ids = (1..25).map { "c$it" }
        PLAService.addCards("d2", ids.map { PLACardDetails(it, "flashCard", "SHORT_ANSWER") })
        network(false)
        val day = 24 * 60 * 60 * 1000L
        val now = Date().time // the wall clock, as the app's Date() reads it
        // c1 to group 3 three days ago, c2 to group 3 two whole days ago (not yet forgotten), c3 to group 1 a week ago
        answer("d2", now - 3 * day - 1000, "c1" to true, "c1" to true)
        answer("d2", now - 2 * day - 60000, "c2" to true, "c2" to true)
        answer("d2", now - 7 * day, "c3" to false)

        val session = session("d2")
        assertEquals(20, session.size)
        assertEquals(20, session.toSet().size)
        val deck = PLAService.getDeck("d2")!!
        fun group(id: String) = deck.listGroups.first { g -> g.listCards.any { it.id == id } }
        assertEquals(2, group("c1").id)
        assertTrue(group("c1").listCards.first { it.id == "c1" }.hasForgettingApplied)
        assertEquals(3, group("c2").id)
        assertEquals(1, group("c3").id)
    }

    // ----- helpers

    private var deckId = ""
    private var userId = ""

    /** The last multiple-choice answer picked. */
    private var picked = ""

    /** Cards shown in the last practice: prompt and card type. */
    private val shown = mutableListOf<Pair<String, String>>()

    /** Signs in, skips the tutorial and opens the first of my decks; returns its dashboard. */
    private fun openDeck(): Activity {
        val welcome = launchSignedIn()
        userId = FCUserController.currentUserId.toString()
        welcome.findViewById<Button>(R.id.button_skip).performClick()
        val home = Host.run()
        home.findViewById<View>(R.id.navigationMyDecks).performClick()
        Host.run()
        home.findViewById<RecyclerView>(R.id.recyclerViewMyDeck).getChildAt(0).performClick()
        val dashboard = Host.run()
        deckId = SmartFlashCardsApplication.getCurrentlySelectedDeck(dashboard)!!.id!!
        return dashboard
    }

    /**
     * Answers every card of the practice on top, right when its prompt is in [right], moving on
     * to the next card after each; returns the summary.
     */
    private fun practise(right: Set<String>): Activity {
        shown.clear()
        var practice = Host.top()
        while (practice is ActivityPracticeCards) {
            val page = page(practice)
            val prompt = prompt(page)
            val isRight = prompt in right
            val answer = answers.getValue(prompt)
            val edit = page.findViewById<EditText>(R.id.editTextAnswer)
            val options = page.findViewById<ViewGroup>(R.id.containerOptions)
            when {
                page.findViewById<View>(R.id.buttonCorrect) != null -> {
                    shown.add(prompt to "flashCard")
                    page.findViewById<View>(R.id.clickableLayoutQuestion).performClick()
                    page.findViewById<View>(if (isRight) R.id.buttonCorrect else R.id.buttonInCorrect).performClick()
                }
                options != null -> {
                    shown.add(prompt to "multi")
                    val option = (0 until options.childCount).map { options.getChildAt(it) }
                        .first { (it.findViewById<TextView>(R.id.textViewAnswer).text == answer) == isRight }
                    picked = option.findViewById<TextView>(R.id.textViewAnswer).text.toString()
                    option.findViewById<View>(R.id.viewAnswer).performClick()
                }
                else -> {
                    shown.add(prompt to "fillIn")
                    // Typed with spaces around and each word's first letter in the other case
                    val typed = answer.split(" ").joinToString(" ") { it.replaceFirstChar { c -> if (c.isUpperCase()) c.lowercaseChar() else c.uppercaseChar() } }
                    edit.setText(if (isRight) " $typed " else "No idea")
                    edit.onEditorAction(EditorInfo.IME_ACTION_DONE)
                }
            }
            // Swipes on to the next card, if any
            val pager = practice.findViewById<ViewPager>(R.id.viewPagerCards)
            if (pager.currentItem + 1 < pager.adapter!!.count) pager.currentItem = pager.currentItem + 1
            practice = Host.run()
        }
        assertTrue(practice is ActivitySummary)
        return practice
    }

    private fun coinsEarned(summary: Activity): String = Host.texts(summary).let { it[it.indexOf("Coins earned") - 1] }

    /** The coins counter in the practice screen's toolbar. */
    private fun points(practice: Activity): String = practice.findViewById<TextView>(R.id.points).text.toString()

    /** An offline session of the deck: its card ids. */
    private fun session(deckId: String): List<String> {
        var cards = listOf<String>()
        PLAService.getSession(context, "", "", deckId, object : PLACallbackSession {
            override fun onSuccess(session: PLASession) {
                cards = session.listCardDetails.map { it.id }
            }

            override fun onFailure(error: PLAErrorEvent) = throw AssertionError(error.toString())
        })
        return cards
    }

    /** Posts the answers (card id, right) as the practice screen does, played now. */
    private fun answer(deckId: String, vararg answers: Pair<String, Boolean>) = answer(deckId, Date().time, *answers)

    private fun answer(deckId: String, time: Long, vararg answers: Pair<String, Boolean>) {
        for ((card, right) in answers) {
            val type = cards(deckId).getValue(card).second
            val event = if (right) PLACardEvent.CORRECTLY_ANSWERED else PLACardEvent.INCORRECTLY_ANSWERED
            PLAService.postActivity("", "", deckId, arrayListOf(PLACardActivity(card, type, event, "a", "s", Date(time), Date(time), Date(time))),
                object : PLACallbackActivityPost {
                    override fun onSuccess(score: Double) {}
                    override fun onFailure(error: PLAErrorEvent) = throw AssertionError(error.toString())
                })
        }
    }

    /** The deck's cards in the local store: group and card type, by id. */
    private fun cards(deckId: String): Map<String, Pair<Int, String>> =
        PLAService.getDeck(deckId)!!.listGroups.flatMap { group -> group.listCards.map { it.id!! to (group.id to it.type) } }.toMap()

    /**
     * Taps the matching game's cards that show the two texts, one after the other; returns the
     * toolbar's title then.
     */
    private fun match(game: Activity, term: String, definition: String): String {
        fun card(text: String): View {
            val cards = mutableListOf<MatchCardView>()
            fun collect(view: View) {
                if (view is MatchCardView && view.isShown) cards.add(view)
                else if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
            }
            collect(game.window.decorView)
            return cards.first { texts(it).contains(text) }
        }
        card(term).performClick()
        card(definition).performClick()
        val title = game.findViewById<Toolbar>(R.id.toolbar).title.toString()
        Host.run()
        return title
    }

    /** The matching game summary's rows, each as its texts, scrolled through as the user would. */
    private fun rows(summary: Activity): List<List<String>> {
        val list = summary.findViewById<RecyclerView>(R.id.recyclerViewSummary)
        return (1 until list.adapter!!.itemCount).map {
            list.scrollToPosition(it)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            texts(list.findViewHolderForAdapterPosition(it)!!.itemView)
        }
    }

    /** The view of the page on show in a pager of cards. */
    private fun page(activity: Activity): View {
        val pager = activity.findViewById<ViewPager>(R.id.viewPagerCards)
        return (pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment).requireView()
    }

    /** The prompt a card shows in its web view. */
    private fun prompt(page: View): String =
        shadowOf(page.findViewById<WebView>(R.id.webView)).lastLoadDataWithBaseURL.data

    /** Taps the summary's row that shows the text. */
    private fun tapRow(summary: Activity, text: String) {
        val list = summary.findViewById<ExpandableListView>(R.id.expandableListViewCards)
        val row = (0 until list.childCount).map { list.getChildAt(it) }.first { texts(it).contains(text) }
        list.performItemClick(row, list.getPositionForView(row), 0)
        Host.run()
    }

    private fun texts(view: View): List<String> =
        if (view is ViewGroup) (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else listOfNotNull((view as? TextView)?.text?.toString())

    /** Turns the device's network on or off. */
    private fun network(on: Boolean) {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        if (!on) network = connectivity.activeNetworkInfo
        shadowOf(connectivity).setActiveNetworkInfo(if (on) network else null)
    }

    private var network: NetworkInfo? = null

    /** What the spaced-repetition service recommends for the deck now, asked as the app asks. */
    private fun recommendation(): JsonObject =
        server("POST", "aggregation/api/learninganalytics/recommendations", "{\"person\":\"$userId\",\"deck\":\"$deckId\"}").asJsonObject

    /** The user's coins at the server. */
    private fun coins(): JsonObject = server("GET", "api/events/$userId").asJsonObject

    /** Each card's group at the server, by prompt. */
    private fun groups(recommendation: JsonObject): Map<String, Int> {
        val prompts = FCDatabase.getAInstance(context)
            .getCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!)
            .associate { it.id to it.question!!.prompt!! }
        return recommendation.getAsJsonArray("cards").associate {
            prompts.getValue(it.asJsonObject.get("cardId").asString) to it.asJsonObject.get("group").asInt
        }
    }
}
