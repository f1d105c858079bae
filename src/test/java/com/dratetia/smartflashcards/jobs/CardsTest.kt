/*
 * Drives the card screens end to end under Robolectric: each test signs in through the launcher,
 * walks from the home screen to a deck's card list or Copy to screen by clicking views and menu
 * items, and calls Host.run() after each step so queued work and activity starts settle before the
 * next lookup. Results are checked two ways. On screen, the test reads RecyclerView rows, dialogs
 * and the latest toast. On StandInServer, it makes direct requests as the same user. The private
 * helpers at the end carry that path: navigation helpers return the activity Host.run() lands on,
 * row lookups scroll a RecyclerView until a holder exists, and the server helpers read decks and
 * cards as JSON.
 */
package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.app.AlertDialog
import android.text.Selection
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.EditText
import android.widget.TabHost
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import androidx.viewpager.widget.ViewPager
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityCopyTo
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityEditCard
import com.dratetia.smartflashcards.view.activity.ActivityEditCardAuto
import com.dratetia.smartflashcards.view.activity.ActivityNewCard
import com.dratetia.smartflashcards.view.activity.ActivityViewCards
import com.dratetia.smartflashcards.view.custom.selectableTextView.SelectableTextView
import com.dratetia.smartflashcards.view.dialog.DialogAddCard
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/**
 * Jobs 12-15: a deck's cards listed, filtered and paged through; cards added several at once and
 * one alone; a text card and a fill-in card edited; cards archived, restored, deleted; a deck's
 * cards copied to another deck; and each change on the stand-in server.
 */
class CardsTest : AppTest() {
    /**
     * The title of the deck a new user starts with and the prompts of its three cards; rows and
     * server cards are matched on these exact strings.
     */
    private val welcome = "Welcome to flash cards"
    private val textCard = "How do you see the answer of a card?"
    private val mcqCard = "Where do new decks come from?"
    private val coinsCard = "What do you earn by practising every day?"

    @Test
    fun listsFiltersAndPagesThroughADecksCards() {
        val list = openCards()
        // Compared as a set because no sort has been chosen yet, so the list's order is not fixed.
        assertEquals(setOf(textCard, mcqCard, coinsCard), prompts(list).toSet())

        filter(list, sortAlphabetically = true)
        // Alphabetical by prompt: "How…" sorts before "What…", which sorts before "Where…" (a
        // before e at the fourth letter), so the coins card sits between the other two.
        assertEquals(listOf(textCard, coinsCard, mcqCard), prompts(list))

        // A starred card's holder, recycled for another card, shows that card's star, then its own again
        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewCards)
        // Stars the first row, which after the sort is the text card.
        row(list, 0).findViewById<View>(R.id.buttonFavourite).performClick()
        val holder = rows.findViewHolderForAdapterPosition(0)!!
        fun star() = shadowOf(holder.itemView.findViewById<ImageButton>(R.id.buttonFavourite).drawable).createdFromResId
        assertEquals(R.drawable.ic_favourite_24dp, star())
        // Rebinding the same holder to position 1 is what recycling does; the unstarred coins card
        // must replace the filled star, and rebinding to 0 must bring it back.
        rows.adapter!!.bindViewHolder(holder, 1)
        assertEquals(R.drawable.ic_star_border_black_24dp, star())
        rows.adapter!!.bindViewHolder(holder, 0)
        assertEquals(R.drawable.ic_favourite_24dp, star())

        // Row 1 in sorted order is the coins card, so the viewer opens on the second of three.
        row(list, 1).performClick()
        val viewer = Host.run() as ActivityViewCards
        assertTrue(Host.texts().containsAll(listOf("2 / 3", "Coins")))
        // Page index 2 is the third card in sorted order, the MCQ card, whose answer and one
        // option must then be on screen.
        viewer.findViewById<ViewPager>(R.id.viewPagerCards).currentItem = 2
        Host.run()
        assertTrue(Host.texts().containsAll(listOf("3 / 3", "You make them or get them from the store", "Only from files")))
        viewer.finish()

        // Finishing the viewer returns to the list. No card is archived yet, so the archived
        // filter leaves it empty, and the header names the filter.
        filter(Host.run() as ActivityCardsList, archived = true)
        assertEquals(emptyList<String>(), prompts(list))
        assertTrue(list.findViewById<TextView>(R.id.textViewLastModified).text.contains("Archived Cards"))
    }

    @Test
    fun addsSeveralCardsAtOnceRefusingAnEmptyAnswerAndOneCardAlone() {
        val list = openCards()
        val deckId = deckId(welcome)
        val create = menu(list, R.id.addCard)
        val rows = create.findViewById<RecyclerView>(R.id.recyclerViewCards)
        // Four removals bring the list down to one item. Card rows are then filled and read from
        // position 1 on, so item 0 is never a card row.
        repeat(4) { create.findViewById<View>(R.id.fabRemoveCard).performClick() }
        assertEquals(1, rows.adapter!!.itemCount)
        repeat(2) { create.findViewById<View>(R.id.fabAddCard).performClick() }
        // Host.run() lays out the two new rows, so row() can find their holders.
        Host.run()
        fillRow(rows, 1, "Capital of France?", "Paris")
        // A null answer leaves the Spain row with an empty answer. This is the row the save must
        // refuse.
        fillRow(rows, 2, "Capital of Spain?", null)
        create.findViewById<View>(R.id.fabAddCard).performClick()
        Host.run()
        fillRow(rows, 3, "Capital of Italy?", "Rome")
        menu(create, R.id.save)

        // Three rows filled, one without an answer: two are saved and one is reported.
        assertEquals("2 cards successfully saved. 1 card have errors", toast())
        // Saved rows leave the form, so only the Spain row remains after item 0, and its field
        // shows the error text.
        assertEquals(listOf("Capital of Spain?"), (1 until rows.adapter!!.itemCount).map {
            row(rows, it).findViewById<EditText>(R.id.editTextQuestion).text.toString() })
        assertTrue(Host.texts().contains("This field cannot be empty"))
        assertEquals(mapOf("Capital of France?" to "Paris", "Capital of Italy?" to "Rome"),
                serverCards(deckId).filter { "Capital" in prompt(it) }.associate { prompt(it) to answer(it) })

        // Leaving with an unsaved row raises a confirmation dialog; its positive button goes back
        // to the card list.
        menu(create, android.R.id.home)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        assertTrue(Host.run() is ActivityCardsList)
        assertTrue(prompts(list).containsAll(listOf("Capital of France?", "Capital of Italy?")))

        // Nothing in the app shows this dialog: it is shown on the card list it is written for
        DialogAddCard.show(list)
        // The dialog's new-card button opens the single-card screen.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.buttonNewCard).performClick()
        val alone = Host.run() as ActivityNewCard
        alone.findViewById<EditText>(R.id.editTextQuestion).setText("Capital of Peru?")
        menu(alone, R.id.save)
        // Saving with only a question fails with a toast and switches the tab host to tab 1.
        assertEquals("This field cannot be empty", toast())
        assertEquals(1, alone.findViewById<TabHost>(R.id.tabHost).currentTab)
        alone.findViewById<EditText>(R.id.editTextAnswer).setText("Lima")
        // Once the answer is filled, save returns to the list, and the new card shows first.
        assertTrue(menu(alone, R.id.save) is ActivityCardsList)
        assertEquals("Lima", answer(serverCards(deckId).single { prompt(it) == "Capital of Peru?" }))
        assertEquals("Capital of Peru?", prompts(list).first())
    }

    @Test
    fun editsATextCardAndAFillInCardButNotAnMcqCard() {
        signIn()
        val deckId = deckId(welcome)
        // A fill-in card the server made from a clipped text, which the app gets at its next sync
        server("POST", "aggregation/api/aggregated_questions/text", """{"text": "Plants make sugar from sunlight.",
            "deckId": "$deckId", "creatorPlatform": "Mobile", "creatoredSource": "Clipper", "creatoredType": "Auto"}""")
        // The fill-in card is posted before the list opens, so the list's first sync brings it
        // down; Host.top() reuses the signed-in activity instead of signing in a second time.
        val list = openCards(Host.top())

        cardOptions(list, mcqCard).findViewById<View>(R.id.buttonEditCard).performClick()
        // An MCQ card is refused with a toast; the list stays on top, and its options sheet is
        // still open, so it is dismissed.
        assertEquals("This cards cannot be edited", toast())
        assertTrue(Host.run() is ActivityCardsList)
        ShadowDialog.getLatestDialog().dismiss()

        cardOptions(list, textCard).findViewById<View>(R.id.buttonEditCard).performClick()
        val edit = Host.run() as ActivityEditCard
        assertEquals("Tap the card", edit.findViewById<EditText>(R.id.editTextAnswer).text.toString())
        // An emptied answer keeps the edit screen open and switches the tab host to tab 1, as for
        // a new card.
        edit.findViewById<EditText>(R.id.editTextAnswer).setText("")
        menu(edit, R.id.save)
        assertEquals(1, edit.findViewById<TabHost>(R.id.tabHost).currentTab)
        edit.findViewById<EditText>(R.id.editTextAnswer).setText("Tap it")
        assertTrue(menu(edit, R.id.save) is ActivityCardsList)
        assertEquals("Tap it", answer(serverCards(deckId).single { prompt(it) == textCard }))
        // The edited card moves to the top of the list.
        assertEquals(textCard, prompts(list).first())

        rowWith(list, "Plants make sugar from").performClick()
        val auto = menu(Host.run() as ActivityViewCards, R.id.edit) as ActivityEditCardAuto
        // The auto card's question comes back with a space before the full stop.
        assertEquals("Plants make sugar from sunlight .", auto.findViewById<EditText>(R.id.editTextQuestion).text.toString())
        // Tab 1 holds the SelectableTextView, whose words are clickable spans.
        auto.findViewById<TabHost>(R.id.tabHost).currentTab = 1
        Host.run()
        val words = auto.findViewById<ViewGroup>(R.id.selectableTextViewContainer).getChildAt(0) as SelectableTextView
        tapWord(words, "sugar")
        // "sunlight" is not next to "sugar" because "from" lies between them, so the second pick
        // is refused with a toast.
        tapWord(words, "sunlight")
        assertEquals("Select only words next to each other", toast())
        tapWord(words, "from")
        // "from" does sit next to "sugar", so both become blanks, in the order they were tapped.
        assertEquals(listOf("sugar", "from"), words.blanks)
        assertTrue(menu(auto, R.id.save) is ActivityCardsList)
        val filledIn = serverCards(deckId).single { prompt(it).startsWith("Plants") }
        // On the server the two chosen words are replaced by six underscore tokens, and the answer
        // holds the words joined by a space.
        assertEquals("Plants make _ _ _ _ _ _ sunlight .", prompt(filledIn))
        assertEquals("sugar from", answer(filledIn))
    }

    @Test
    fun archivesRestoresAndDeletesACard() {
        val list = openCards()
        val deckId = deckId(welcome)

        cardOptions(list, textCard).findViewById<View>(R.id.buttonArchive).performClick()
        Host.run()
        assertEquals("Card archived", toast())
        assertFalse(prompts(list).contains(textCard))
        // Archiving hides the card from the default list and sets the server's archived flag.
        assertTrue(serverCards(deckId).single { prompt(it) == textCard }["archived"].asBoolean)

        filter(list, archived = true)
        assertEquals(listOf(textCard), prompts(list))
        val options = cardOptions(list, textCard)
        // Archived cards offer no edit button. The archive button on the same sheet restores the
        // card.
        assertEquals(View.GONE, options.findViewById<View>(R.id.buttonEditCard).visibility)
        options.findViewById<Button>(R.id.buttonArchive).performClick()
        Host.run()
        assertEquals("Card unarchived", toast())
        // Once restored, the card leaves the archived view, which is then empty.
        assertEquals(emptyList<String>(), prompts(list))
        assertFalse(serverCards(deckId).single { prompt(it) == textCard }["archived"].asBoolean)

        // Back to unarchived cards, where delete needs confirmation in an AppCompat AlertDialog.
        filter(list, archived = false)
        cardOptions(list, textCard).findViewById<View>(R.id.buttonDelete).performClick()
        Host.run()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.run()
        assertEquals("Card deleted", toast())
        // Both lists are sorted before comparing, since only membership matters after the delete.
        assertEquals(listOf(mcqCard, coinsCard).sorted(), prompts(list).sorted())
        assertEquals(listOf(mcqCard, coinsCard).sorted(), serverCards(deckId).map { prompt(it) }.sorted())
    }

    @Test
    fun copiesADecksCardsIntoANewDeckAndIntoAnExistingOne() {
        // A var, because home is replaced by the activity the new-deck save lands on.
        var home = myDecks(signIn())
        // On the Copy to screen, buttonNew makes the target a new deck; saving its title copies
        // the cards and returns home.
        copyTo(home, welcome).findViewById<View>(R.id.buttonNew).performClick()
        val create = Host.run()
        create.findViewById<EditText>(R.id.editTextDeckTitle).setText("Geography")
        create.findViewById<View>(R.id.buttonSave).performClick()
        home = Host.run()
        assertTrue(home is ActivityDecksHome)
        assertEquals("Cards copied", toast())
        val geography = deckId("Geography")
        // All three Welcome cards now exist in Geography.
        assertEquals(listOf(coinsCard, textCard, mcqCard).sorted(), serverCards(geography).map { prompt(it) }.sorted())

        val copy = copyTo(home, "Geography")
        // Copying Geography back into Welcome adds its three cards to Welcome's three, for 6.
        rowWith(copy.findViewById(R.id.recyclerViewDecks), welcome).performClick()
        copy.findViewById<View>(R.id.buttonCopy).performClick()
        Host.run()
        assertEquals("Cards copied", toast())
        assertEquals(6, serverCards(deckId(welcome)).size)
    }

    @Test
    fun copyNeedsATargetDeckAndStaysUnderFiveHundredCards() {
        signIn {
            // Seeded before sign-in so the first sync sees it: a deck with 497 cards.
            val big = server("POST", "aggregation/api/decks", """{"title": "Big"}""").asJsonObject["id"].asString
            server("POST", "aggregation/api/v1/questions/multiple", """{"questions": [${(1..497).joinToString {
                """{"kind": "SHORT_ANSWER", "deckId": "$big", "question": {"prompt": "Q$it"}, "answers": [{"value": "A$it"}]}""" }}]}""")
        }
        val copy = copyTo(myDecks(Host.top()), "Big")
        copy.findViewById<View>(R.id.buttonCopy).performClick()
        Host.run()
        // Copy with no deck selected is refused with a toast.
        assertEquals("Must select a deck to copy to.", toast())

        rowWith(copy.findViewById(R.id.recyclerViewDecks), welcome).performClick()
        copy.findViewById<View>(R.id.buttonCopy).performClick()
        // Welcome holds 3 cards, and 3 + 497 = 500 is not fewer than 500, so the screen stays open
        // with the limit message and Welcome keeps 3.
        assertTrue(Host.run() is ActivityCopyTo)
        assertTrue(Host.texts().contains("A deck can hold fewer than 500 cards. Copying these cards would go over that limit."))
        assertEquals(3, serverCards(deckId(welcome)).size)
    }

    @Test
    fun changesMadeOfflineReachTheServerAtTheNextSync() {
        val list = openCards()
        val deckId = deckId(welcome)
        // The list is open before the server stops, so every change below is made offline.
        StandInServer.stop()

        val create = menu(list, R.id.addCard)
        fillRow(create.findViewById(R.id.recyclerViewCards), 1, "Capital of France?", "Paris")
        menu(create, R.id.save)
        // The save still reports success while the server is stopped.
        assertEquals("1 card successfully saved", toast())
        menu(create, android.R.id.home)
        cardOptions(list, textCard).findViewById<View>(R.id.buttonEditCard).performClick()
        val edit = Host.run()
        edit.findViewById<EditText>(R.id.editTextAnswer).setText("Tap it")
        menu(edit, R.id.save)
        cardOptions(list, coinsCard).findViewById<View>(R.id.buttonDelete).performClick()
        Host.run()
        (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        Host.run()
        // Locally, the list shows the new card, the edit and the delete.
        assertEquals(listOf("Capital of France?", textCard, mcqCard).sorted(), prompts(list).sorted())
        StandInServer.start()
        // After restart the server still holds the original three cards, so nothing was sent while
        // it was down.
        assertEquals(listOf(textCard, mcqCard, coinsCard).sorted(), serverCards(deckId).map { prompt(it) }.sorted())

        // The refresh syncs the queued changes: the server gains the new card and the edit and
        // loses the coins card, and the MCQ answer resolves to its correct option.
        pullToRefresh(list)
        val cards = serverCards(deckId).associate { prompt(it) to answer(it) }
        assertEquals(mapOf("Capital of France?" to "Paris", textCard to "Tap it", mcqCard to "You make them or get them from the store"), cards)
        assertEquals(listOf("Capital of France?", textCard, mcqCard).sorted(), prompts(list).sorted())
    }

    /**
     * Signs in (after seed, which may fill the server), skips the tutorial and lands on the home
     * screen.
     */
    private fun signIn(seed: () -> Unit = {}): Activity {
        // seed runs after the user exists so its server calls can act as ann, and before launch so
        // the first sync sees what it made.
        StandInServer.addUser("ann", "secret1A")
        seed()
        // Signs in through the launcher, then skips the tutorial screen that follows sign-in.
        signIn(Host.launch(Host.launcherIntent()), "ann", "secret1A").findViewById<Button>(R.id.button_skip).performClick()
        return Host.run()
    }

    private fun myDecks(home: Activity): Activity {
        home.findViewById<View>(R.id.navigationMyDecks).performClick()
        return Host.run()
    }

    /** From home, the first of my decks' dashboard, then its cards. */
    private fun openCards(home: Activity = signIn()): ActivityCardsList {
        // Row 0 of my decks opens its dashboard, whose buttonViewCards opens the card list.
        row(myDecks(home).findViewById(R.id.recyclerViewMyDeck), 0).performClick()
        Host.run().findViewById<View>(R.id.buttonViewCards).performClick()
        return Host.run() as ActivityCardsList
    }

    /** From my decks, the deck's options sheet, then Copy to. */
    private fun copyTo(home: Activity, deck: String): Activity {
        // Each deck row has its own more button; it opens a sheet holding the Copy to entry.
        rowWith(home.findViewById(R.id.recyclerViewMyDeck), deck).findViewById<View>(R.id.imageViewMoreButton).performClick()
        Host.run()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.constraintLayoutCopyTo).performClick()
        return Host.run() as ActivityCopyTo
    }

    /**
     * A null archived leaves the filter row untouched.
     */
    private fun filter(list: ActivityCardsList, archived: Boolean? = null, sortAlphabetically: Boolean = false) {
        list.findViewById<View>(R.id.textViewLastModified).performClick()
        Host.run()
        val dialog = ShadowDialog.getLatestDialog()
        // The filter row is a toggle, and imageViewFilterBy shows while archived cards are
        // selected, so it is clicked only when that state differs from the one wanted. For
        // example, archived = true with the icon hidden gives one click.
        if (archived != null && archived != (dialog.findViewById<View>(R.id.imageViewFilterBy).visibility == View.VISIBLE)) {
            dialog.findViewById<View>(R.id.relativeLayoutFilterBy).performClick()
        }
        // Alphabetical is clicked, not toggled: false leaves the current sort as it is.
        if (sortAlphabetically) dialog.findViewById<View>(R.id.relativeLayoutAlphabetical).performClick()
        dialog.findViewById<View>(R.id.buttonApply).performClick()
        Host.run()
    }

    /** The card's options sheet, opened from its row in the list. */
    private fun cardOptions(list: ActivityCardsList, prompt: String): android.app.Dialog {
        rowWith(list, prompt).findViewById<View>(R.id.buttonCardOptions).performClick()
        Host.run()
        return ShadowDialog.getLatestDialog()
    }

    private fun fillRow(rows: RecyclerView, position: Int, question: String, answer: String?) {
        // The row is looked up again after each click, so a holder rebound by the click is not
        // used.
        row(rows, position).findViewById<EditText>(R.id.editTextQuestion).setText(question)
        // With no answer, the answer field is never opened.
        if (answer == null) return
        row(rows, position).findViewById<View>(R.id.buttonAnswer).performClick()
        row(rows, position).findViewById<EditText>(R.id.editTextAnswer).setText(answer)
    }

    /**
     * A tap on a word, as LinkMovementMethod handles it: the touched span selected, then clicked
     * (Robolectric's text layout does not place characters where a touch could find them).
     */
    private fun tapWord(view: TextView, word: String) {
        val text = view.text as Spannable
        // getSpans at the first occurrence of the word, with single(), needs exactly one clickable
        // span covering that position.
        val span = text.getSpans(text.indexOf(word), text.indexOf(word), ClickableSpan::class.java).single()
        Selection.setSelection(text, text.getSpanStart(span), text.getSpanEnd(span))
        span.onClick(view)
        Host.run()
    }

    /** A pull on the list: the layout's own refresh listener (a drag gesture has no other way in). */
    private fun pullToRefresh(list: ActivityCardsList) {
        val pull = list.findViewById<SwipeRefreshLayout>(R.id.pullSwipeContainer)
        // mListener is SwipeRefreshLayout's private field holding the listener the app set.
        val listener = SwipeRefreshLayout::class.java.getDeclaredField("mListener").apply { isAccessible = true }
        // Sets the spinner as a real pull would before the listener runs.
        pull.isRefreshing = true
        (listener.get(pull) as SwipeRefreshLayout.OnRefreshListener).onRefresh()
        Host.run()
    }

    private fun menu(activity: Activity, id: Int): Activity {
        // Robolectric's shadow dispatches the menu item as a tap would, and Host.run() returns
        // whatever activity is then on top.
        shadowOf(activity).clickMenuItem(id)
        return Host.run()
    }

    private fun row(list: ActivityCardsList, position: Int) = row(list.findViewById(R.id.recyclerViewCards), position)

    private fun row(list: RecyclerView, position: Int): View {
        // A holder that is already laid out is used directly. Otherwise the list scrolls and
        // Host.run() lays it out; the !! throws if the position still has no holder.
        list.findViewHolderForAdapterPosition(position)?.let { return it.itemView }
        list.scrollToPosition(position)
        Host.run()
        return list.findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowWith(list: ActivityCardsList, text: String) = rowWith(list.findViewById(R.id.recyclerViewCards), text)

    private fun rowWith(list: RecyclerView, text: String): View =
            (0 until list.adapter!!.itemCount).map { row(list, it) }.first { text in texts(it) }

    /**
     * Text of a view tree: a TextView's own text, a group's children joined with newlines, and an
     * empty string for anything else.
     */
    private fun texts(view: View): String = when (view) {
        is TextView -> view.text.toString()
        is ViewGroup -> (0 until view.childCount).joinToString("\n") { texts(view.getChildAt(it)) }
        else -> ""
    }

    /** The prompts the card list shows, in its order. */
    private fun prompts(list: ActivityCardsList): List<String> {
        val rows = list.findViewById<RecyclerView>(R.id.recyclerViewCards)
        // Scrolls through every adapter position, so rows off screen are read too.
        return (0 until rows.adapter!!.itemCount).map { row(rows, it).findViewById<TextView>(R.id.textViewCardTitle).text.toString() }
    }

    /** The latest toast's text, the app's own toast layout or a plain one. */
    private fun toast(): String {
        val toast = ShadowToast.getLatestToast()
        assertNotNull(toast)
        // A toast with the app's layout carries its text in textViewMessage; without that view the
        // shadow's plain text is used.
        return toast.view?.findViewById<TextView>(R.id.textViewMessage)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    // The stand-in server as another client of the user's account sees it

    private fun deckId(title: String): String =
            server("GET", "aggregation/api/decks/users/ann").asJsonArray.map { it.asJsonObject }.single { it["title"].asString == title }["id"].asString

    /**
     * The server's cards for one deck, read from the questions array of its reply.
     */
    private fun serverCards(deckId: String): List<JsonObject> =
            server("GET", "aggregation/api/v1/questions?deckId=$deckId").asJsonObject["questions"].asJsonArray.map { it.asJsonObject }

    private fun prompt(card: JsonObject) = card["question"].asJsonObject["prompt"].asString

    /** The answer of a one-answer card, or the correct one of an MCQ card. */
    private fun answer(card: JsonObject): String {
        val answers = card["answers"].asJsonArray.map { it.asJsonObject }
        return (answers.singleOrNull() ?: answers.single { it["correct"].asBoolean })["value"].asString
    }
}
