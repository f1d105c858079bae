/*
 * Drives the app under Robolectric to turn shared text and picked Drive files into cards, then
 * checks the results on the server and in the local database. Each step clicks a view and then
 * calls Host.run() before reading the next screen, so the screen that follows is the one on top.
 * StandInServer holds the users and decks, and the server(...) calls read and change that same
 * state. Rows and files are found by the text they show, so these tests depend on the visible
 * labels. Tests that stop StandInServer start it again before any further server call.
 */
package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityMultiCardCreation
import com.dratetia.smartflashcards.view.activity.ActivityWelcome
import com.dratetia.smartflashcards.view.activity.clipper.ActivityCardCreationResult
import com.dratetia.smartflashcards.view.activity.clipper.ActivityClipperDeckList
import com.melvivik.drive.view.activity.ActivityViewGoogleDrive
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/**
 * Job 23: a text shared to the app (the clipper) made into cards of a deck the user picks.
 * Job 24: a Google Drive file, picked in the Drive picker from a deck, made into cards of that deck.
 */
class ImportTest : AppTest() {
    /**
     * The text has three sentences, but only two cards are expected, each with one word blanked,
     * so the last sentence is expected to yield no card.
     */
    private val text = "The mitochondria produce energy for the cell. Ribosomes assemble proteins. Hi there."
    private val textCards = listOf("The _____ produce energy for the cell.", "_____ assemble proteins.")

    @Test
    fun clipsSharedTextIntoAPickedDeck() {
        StandInServer.addUser("ann", "secret1A")
        val biology = newDeck("Biology")
        val history = newDeck("History")

        // Sign-in comes first because the share is launched signed out; the clipper's deck list is
        // expected only after it.
        val list = signIn(Host.launch(share(text)), "ann", "secret1A")
        assertEquals(ActivityClipperDeckList::class.java, list.javaClass)
        rowWith(list.findViewById(R.id.recyclerView_decks), "Biology").performClick()

        val result = Host.run()
        assertEquals(ActivityCardCreationResult::class.java, result.javaClass)
        assertTrue(Host.texts().containsAll(listOf("Cards created", "Your new cards are in the deck you chose.")))
        assertEquals(textCards, prompts(biology))
        // History staying empty shows that cards go only to the tapped deck.
        assertEquals(emptyList<String>(), prompts(history))

        result.findViewById<View>(R.id.textView_open_flashCards).performClick()
        // Opening the flash cards from the result screen is expected to land on the welcome
        // screen.
        assertEquals(ActivityWelcome::class.java, Host.run().javaClass)
    }

    @Test
    fun aShareWithoutTextGoesToTheWelcomeScreen() {
        StandInServer.addUser("ann", "secret1A")
        newDeck("Biology")

        // share(null) puts no EXTRA_TEXT, so there is nothing to clip.
        val top = signIn(Host.launch(share(null)), "ann", "secret1A")

        assertEquals(ActivityWelcome::class.java, top.javaClass)
    }

    @Test
    fun clipsIntoADeckCreatedForIt() {
        StandInServer.addUser("ann", "secret1A")
        val list = signIn(Host.launch(share(text)), "ann", "secret1A")

        list.findViewById<View>(R.id.button_createDeck).performClick()
        val create = Host.run()
        create.findViewById<EditText>(R.id.editTextDeckTitle).setText("Cells")
        create.findViewById<View>(R.id.buttonSave).performClick()

        assertEquals(ActivityCardCreationResult::class.java, Host.run().javaClass)
        assertTrue(Host.texts().contains("Cards created"))
        // single() fails unless the user's server deck list holds exactly the one deck just
        // created.
        val cells = server("GET", "aggregation/api/decks/users/any").asJsonArray.single().asJsonObject
        assertEquals("Cells", cells["title"].asString)
        assertEquals(textCards, prompts(cells["id"].asString))
    }

    @Test
    fun tellsWhyNoCardsWereMade() {
        StandInServer.addUser("ann", "secret1A")
        val biology = newDeck("Biology")

        // No connection when the deck is picked
        var list = signIn(Host.launch(share(text)), "ann", "secret1A")
        // The server is down only for the tap and its Host.run(), so that request fails; it is
        // started again before the assertions and the second part.
        StandInServer.stop()
        rowWith(list.findViewById(R.id.recyclerView_decks), "Biology").performClick()
        Host.run()
        StandInServer.start()
        assertTrue(Host.texts().containsAll(listOf("Cards not created", "No internet connection. Please connect and try again.")))

        // The server refuses: the deck was deleted on another device meanwhile
        list = Host.launch(share(text))
        // The deck is deleted only at the server, so the list still shows the Biology row and the
        // request for it is refused.
        server("DELETE", "aggregation/api/decks/multiple?deckIds=$biology")
        rowWith(list.findViewById(R.id.recyclerView_decks), "Biology").performClick()
        Host.run()
        assertTrue(Host.texts().containsAll(listOf("Cards not created", "The server could not make cards from this text. Please try again later.")))
    }

    @Test
    fun importsADriveFileFromAFolder() {
        val creation = openCardCreation()
        // openCardCreation opened the currently selected deck; its id is used to read the deck's
        // prompts on the server.
        val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!
        val picker = openPicker(creation)
        assertTrue(Host.texts().containsAll(listOf("My Drive", "History", "Reading list.txt", "Solar System.txt")))

        tapFile(picker, "History")
        assertTrue(Host.texts().containsAll(listOf("History", "Printing Press.txt")))
        tapFile(picker, "Printing Press.txt")
        picker.findViewById<View>(R.id.activityViewGoogleDrive_selectButton).performClick()

        // The same creation activity is back on top, so the picker closed itself after the import.
        assertEquals(creation, Host.run())
        assertEquals("4 cards added to your deck.", toast())
        val fileCards = listOf(
            "Johannes _____ built a printing press with movable type around 1440.",
            "The press made books far _____ than copies written by hand.",
            "Printed pamphlets spread the ideas of the _____ quickly across Europe.",
            "Within fifty years, _____ worked in more than two hundred cities.")
        // takeLast(4) is used because the deck already had cards, and the four new prompts are
        // expected at the end.
        assertEquals(fileCards, prompts(deck.id!!).takeLast(4))
        // The cards must also reach the local database, not only the server.
        val synced = FCDatabase.getAInstance(context).getCards(deck).map { it.question.prompt }
        assertTrue(synced.containsAll(fileCards))

        creation.onBackPressed()
        assertEquals(ActivityCardsList::class.java, Host.run().javaClass)
        assertTrue(Host.texts().contains(fileCards[0]))
    }

    @Test
    fun pickerClimbsBackAndCancels_andAFailedImportIsReported() {
        val creation = openCardCreation()
        val deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(context)!!
        val cards = FCDatabase.getAInstance(context).getCards(deck).size
        var picker = openPicker(creation)
        val select = picker.findViewById<Button>(R.id.activityViewGoogleDrive_selectButton)
        // Select stays disabled until a file is tapped.
        assertFalse(select.isEnabled)
        tapFile(picker, "Solar System.txt")
        assertTrue(select.isEnabled)

        // Into a folder the selection is dropped; Back climbs out to My Drive, Cancel leaves
        tapFile(picker, "History")
        // Opening a folder clears the file that was selected.
        assertFalse(select.isEnabled)
        picker.onBackPressed()
        Host.run()
        assertTrue(Host.texts().containsAll(listOf("My Drive", "Reading list.txt")))
        picker.findViewById<View>(R.id.activityViewGoogleDrive_cancelButton).performClick()
        assertEquals(creation, Host.run())

        // The server cannot be reached when the file is chosen
        picker = openPicker(creation)
        tapFile(picker, "Solar System.txt")
        StandInServer.stop()
        picker.findViewById<View>(R.id.activityViewGoogleDrive_selectButton).performClick()
        assertEquals(creation, Host.run())
        StandInServer.start()
        assertEquals("Cards could not be made from this file. Please try again.", toast())
        // A failed import leaves the local card count unchanged.
        assertEquals(cards, FCDatabase.getAInstance(context).getCards(deck).size)
    }

    /** From the home screen, a deck's cards and their "Add card" screen. */
    private fun openCardCreation(): Activity {
        launchSignedIn()
        Host.top().findViewById<View>(R.id.button_skip).performClick()
        Host.run().findViewById<View>(R.id.navigationMyDecks).performClick()
        Host.run().findViewById<RecyclerView>(R.id.recyclerViewMyDeck).findViewHolderForAdapterPosition(0)!!.itemView.performClick()
        Host.run().findViewById<View>(R.id.buttonViewCards).performClick()
        shadowOf(Host.run()).clickMenuItem(R.id.addCard)
        val creation = Host.run()
        assertEquals(ActivityMultiCardCreation::class.java, creation.javaClass)
        return creation
    }

    /** "Upload a file" on the card creation screen, through its one-time notice, to the picker. */
    private fun openPicker(creation: Activity): Activity {
        val list = creation.findViewById<RecyclerView>(R.id.recyclerViewCards)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.buttonSave).performClick()
        Host.run()
        (ShadowDialog.getLatestDialog() as AlertDialog?)?.takeIf { it.isShowing }?.getButton(DialogInterface.BUTTON_POSITIVE)?.performClick()
        val picker = Host.run()
        assertEquals(ActivityViewGoogleDrive::class.java, picker.javaClass)
        return picker
    }

    /**
     * Host.run() lets a folder open or a selection settle before the next lookup.
     */
    private fun tapFile(picker: Activity, name: String) {
        rowWith(picker.findViewById(R.id.activityViewGoogleDrive_recyclerView), name).performClick()
        Host.run()
    }

    /**
     * Only the children that are currently laid out are searched, so the row must be on screen;
     * first() throws if no shown row holds the text.
     */
    private fun rowWith(list: RecyclerView, text: String): View = (0 until list.childCount).map { list.getChildAt(it) }
        .first { row -> row.isShown && texts(row).contains(text) }

    /**
     * Collects texts depth first; buttons and edit fields are TextView subclasses, so their labels
     * are included.
     */
    private fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Expects the latest toast to use the app's custom layout with textViewMessage; view!! throws
     * for a plain toast.
     */
    private fun toast(): String = ShadowToast.getLatestToast().view!!.findViewById<TextView>(R.id.textViewMessage).text.toString()

    /**
     * The intent is built on the launcher intent so it targets the app, and is turned into a
     * text/plain ACTION_SEND.
     */
    private fun share(text: String?): Intent {
        val intent = Host.launcherIntent().setAction(Intent.ACTION_SEND).setType("text/plain")
        text?.let { intent.putExtra(Intent.EXTRA_TEXT, it) }
        return intent
    }

    /** A deck made on another of the user's devices; returns its id. */
    private fun newDeck(title: String): String = server("POST", "aggregation/api/decks", """{"title":"$title"}""").asJsonObject["id"].asString

    /** The prompts of a deck's cards on the server. */
    private fun prompts(deckId: String): List<String> = server("GET", "aggregation/api/v1/questions?deckId=$deckId")
        .asJsonObject["questions"].asJsonArray.map { it.asJsonObject["question"].asJsonObject["prompt"].asString }
}
