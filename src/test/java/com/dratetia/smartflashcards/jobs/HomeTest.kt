/*
 * Robolectric tests that drive the app through its real screens, from the launcher through
 * sign-in, the welcome tutorial, the home tabs, deck editing, the deck dashboard and the
 * maintenance message. Each test first seeds server state through StandInServer and the server
 * helper. It then launches the app and taps views, calling Host.run() after each tap and using the
 * Activity it returns as the next screen. The assertions check the screens and also the server's
 * or local database's copy of the data. The private helpers at the bottom share the navigation
 * steps. Those steps run in order: sign in, skip the tutorial, pick a tab, find a row, open its
 * options sheet.
 */
package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.app.AlertDialog
import android.app.DatePickerDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratetia.alespacedrepetition.model.PLACardEvent
import com.dratetia.alespacedrepetition.model.realm.PLACardActivity
import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.alespacedrepetition.service.ServiceSpacedRepetitionOffline
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityCreateDeck
import com.dratetia.smartflashcards.view.activity.ActivityDecksDashboard
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityWelcome
import com.dratetia.smartflashcards.view.activity.MainActivity
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.firebase.remoteconfig.internal.ConfigStorageClient
import com.google.gson.JsonObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import standin.StandInServer
import java.time.LocalDate
import java.time.ZoneOffset
import java.util.Date

/**
 * Jobs 1, 7-11: from the launcher through the welcome tutorial to the home screen and its tabs,
 * and the deck screens reached from it. The user's decks are put on the server as another of the
 * user's devices would, through its API.
 */
class HomeTest : AppTest() {

    // ----- job 1: start

    @Test
    fun startSyncsTheUsersDecksAndOpensWelcome() {
        // addUser returns the id that the local database and server lookups key on, and the user
        // must exist before createDeck can post as that user.
        val userId = StandInServer.addUser("ann", "secret1A")
        // The deck is seeded before launch, so only the sync done at sign-in can bring it into the
        // local database.
        createDeck("ann", """{"title":"Verbs"}""")

        val welcome = signedIn()

        assertEquals(ActivityWelcome::class.java, welcome.javaClass)
        // Reads the local database rather than the screen, so the check covers what the sync
        // stored; the expected set also holds a welcome deck that the test never created.
        val titles = FCDatabase.getAInstance(context).getMyDecks(userId).map { it.title }
        assertEquals(setOf("Welcome to flash cards", "Verbs"), titles.toSet())
    }

    @Test
    fun startWithANewerVersionOnTheServerForcesTheUpdate() {
        // The server now reports this version code, and the test expects the app to treat it as
        // newer than its own and block the user.
        StandInServer.setVersionCode("10000501")

        val top = launchSignedIn()

        assertEquals(MainActivity::class.java, top.javaClass)
        assertTrue(Host.texts().contains(context.getString(R.string.dialog_force_update_title)))
        // Idling the main looper after the tap lets the click's work run before the started
        // activity is read.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val store = shadowOf(top).nextStartedActivity
        // An ACTION_VIEW intent with a market: URI built from this package name opens the store
        // page for this app.
        assertEquals(Intent.ACTION_VIEW, store.action)
        assertEquals("market://details?id=" + context.packageName, store.dataString)
        assertTrue(top.isFinishing)
    }

    // ----- job 7: welcome

    @Test
    fun tutorialLeadsHomeOnceWithThePushTokenRegistered() {
        val userId = StandInServer.addUser("ann", "secret1A")
        val welcome = signedIn()
        // Sign-in alone, before any tutorial tap, registers exactly one push token for the user.
        assertEquals(1, StandInServer.pushTokensOf(userId).size)

        val next = welcome.findViewById<Button>(R.id.button_next)
        // Three taps move through the tutorial pages, with Host.run() after each so every page
        // change settles before the next tap.
        repeat(3) { next.performClick(); Host.run() }
        assertEquals(context.getString(R.string.activity_welcome_button_next_text1), next.text)
        // On the last page the next button carries the final label and the skip button is hidden.
        assertFalse(welcome.findViewById<Button>(R.id.button_skip).isShown)
        next.performClick()
        val home = Host.run()
        assertEquals(ActivityDecksHome::class.java, home.javaClass)
        // The first arrival on home shows the tip layout.
        assertTrue(home.findViewById<View>(R.id.constraintLayout_tip).isShown)

        // The next start skips the tutorial
        assertEquals(ActivityDecksHome::class.java, Host.launch(Host.launcherIntent()).javaClass)
        // A second launch goes straight to home with the tip hidden, so both the finished tutorial
        // and the dismissed tip persist across launches.
        assertFalse(Host.top().findViewById<View>(R.id.constraintLayout_tip).isShown)
    }

    // ----- job 8: home

    @Test
    fun homeShowsTheServerDecksInTheirTabs() {
        val userId = StandInServer.addUser("ann", "secret1A")
        createDeck("ann", """{"title":"Verbs"}""")
        createDeck("ann", """{"title":"Old notes","archived":true}""")
        // One active deck, one archived deck and a store purchase give each home tab something to
        // show.
        server("POST", "aggregation/api/store/purchase/decks/bio-cell/users/$userId", "{}")

        val home = launchHome()

        assertTrue(Host.texts().contains("Biology: The Cell by R. Hooke"))
        // Sorted because this test does not pin the row order; sortingMyDecksIsKept covers
        // ordering.
        assertEquals(listOf("Verbs", "Welcome to flash cards"), tab(home, R.id.navigationMyDecks).sorted())
        assertEquals(listOf("Old notes"), tab(home, R.id.navigationArchived))
        // The browse tab has no deck list, so tab returns empty, and the categories are checked
        // through Host.texts() instead.
        tab(home, R.id.navigationBrowse)
        assertTrue(Host.texts().containsAll(listOf("Biology", "Chemistry", "History")))
        tab(home, R.id.navigationSettings)
        assertEquals("ann", home.findViewById<TextView>(R.id.textViewUsername).text)

        // Settings replays the tutorial and comes back
        home.findViewById<Button>(R.id.buttonHowTo).performClick()
        Host.run().findViewById<Button>(R.id.button_skip).performClick()
        // Skipping the replayed tutorial returns to the same home Activity object, not a new one.
        assertEquals(home, Host.run())
    }

    @Test
    fun sortingMyDecksIsKept() {
        StandInServer.addUser("ann", "secret1A")
        createDeck("ann", """{"title":"Zoology"}""")
        // The two titles sit at opposite ends of the alphabet, so a change of sort order is
        // visible.
        createDeck("ann", """{"title":"Algebra"}""")
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)

        // The last-modified label doubles as the sort button, and tapping it opens a sheet of sort
        // options.
        home.findViewById<TextView>(R.id.textViewLastModified).performClick()
        Host.run()
        assertTrue(Host.texts().contains(context.getString(R.string.sort_option_alphabetical)))
        sheetView(R.id.relativeLayoutAlphabetical).performClick()
        Host.run()

        // Alphabetical order: "Algebra" < "Welcome to flash cards" < "Zoology", with the seeded
        // welcome deck falling between the two created ones.
        assertEquals(listOf("Algebra", "Welcome to flash cards", "Zoology"), titles(home, R.id.recyclerViewMyDeck))
        assertEquals(context.getString(R.string.sort_option_alphabetical), home.findViewById<TextView>(R.id.textViewLastModified).text)
        // Another tab and back: the order stays
        tab(home, R.id.navigationArchived)
        // tab re-reads the list after switching back, so this proves the sort choice outlives the
        // list being rebuilt.
        assertEquals(listOf("Algebra", "Welcome to flash cards", "Zoology"), tab(home, R.id.navigationMyDecks))
    }

    @Test
    fun pullingSyncsDecksAddedElsewhere() {
        StandInServer.addUser("ann", "secret1A")
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)
        // The deck is created after home has loaded, so only a refresh can bring it in.
        createDeck("ann", """{"title":"Added on the web"}""")

        // A real touch gesture, not a direct call to the refresh listener, so the layout's own
        // pull detection is exercised.
        pull(home.findViewById(R.id.pullSwipeContainer))

        assertTrue(titles(home, R.id.recyclerViewMyDeck).contains("Added on the web"))
        // The spinner must stop once the sync ends.
        assertFalse(home.findViewById<SwipeRefreshLayout>(R.id.pullSwipeContainer).isRefreshing)
    }

    @Test
    fun coinsPanelShowsTheServersCoins() {
        StandInServer.addUser("ann", "secret1A")
        val today = LocalDate.now(ZoneOffset.UTC)
        // Two coin events in UTC: 5 coins today and 3 coins three days ago. Today's count is
        // therefore 5 and the total is 5 + 3 = 8.
        server("POST", "api/events", """{"events":[{"eventCoins":5,"utcTime":"${today}T08:00:00.000"},
            {"eventCoins":3,"utcTime":"${today.minusDays(3)}T08:00:00.000"}]}""")
        val home = launchHome()

        // Tapping the awards container opens the coins dashboard.
        home.findViewById<View>(R.id.constraintLayoutAwardsButtonContainer).performClick()
        Host.run()

        assertEquals("5", home.findViewById<TextView>(R.id.textViewCoinsToday).text)
        assertEquals("8", home.findViewById<TextView>(R.id.textViewCoinsTotal).text)
        assertTrue(home.findViewById<Button>(R.id.buttonRedeemCoins).isShown)
        home.findViewById<Button>(R.id.imageViewCloseCoinsDashboard).performClick()
        assertFalse(home.findViewById<View>(R.id.constraintLayout_coinsDashboard).isShown)
    }

    // ----- job 9: create and edit a deck

    @Test
    fun createDeckRefusesAnEmptyTitleThenSavesWithTheExamDate() {
        val userId = StandInServer.addUser("ann", "secret1A")
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)
        // The addNewDeck menu item opens ActivityCreateDeck with an empty form.
        shadowOf(home).clickMenuItem(R.id.addNewDeck)
        val create = Host.run()
        assertEquals(ActivityCreateDeck::class.java, create.javaClass)

        create.findViewById<Button>(R.id.buttonSave).performClick()
        Host.run()
        // Saving with an empty title sets the required-field error on the title field and leaves
        // the create screen on top.
        assertEquals(context.getString(R.string.error_text_required_field), create.findViewById<EditText>(R.id.editTextDeckTitle).error)
        assertEquals(create, Host.top())

        create.findViewById<EditText>(R.id.editTextDeckTitle).setText("Anatomy")
        // The exam date is 20 days ahead, so the stored examDate must exceed the current time.
        val exam = LocalDate.now(ZoneOffset.UTC).plusDays(20)
        create.findViewById<EditText>(R.id.editTextExamDate).performClick()
        val picker = ShadowDialog.getLatestDialog() as DatePickerDialog
        // DatePicker months are zero-based, so March (monthValue 3) is passed as 2.
        picker.updateDate(exam.year, exam.monthValue - 1, exam.dayOfMonth)
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.run()
        // The form is recreated before saving, so the title and picked date must survive
        // recreation; save is tapped on the returned new instance.
        Host.recreate(create).findViewById<Button>(R.id.buttonSave).performClick()
        assertEquals(home, Host.run())

        val deck = serverDecks("ann", userId).first { it["title"].asString == "Anatomy" }
        // The test never touched the reminder settings, so notifications are expected to be on by
        // default for a deck with an exam date.
        assertTrue(deck["notificationSettings"].asJsonObject["areNotificationsEnabled"].asBoolean)
        // examDate comes back from the server as a string of epoch milliseconds.
        assertTrue(deck["examDate"].asString.toLong() > System.currentTimeMillis())
        assertTrue(titles(home, R.id.recyclerViewMyDeck).contains("Anatomy"))
    }

    @Test
    fun editDeckChangesItsTitleAndReminders() {
        val userId = StandInServer.addUser("ann", "secret1A")
        // 864_000_000 ms is 864,000 s, or ten days ahead, with reminders enabled.
        createDeck("ann", """{"title":"Verbs","examDate":"${System.currentTimeMillis() + 864_000_000}",
            "notificationSettings":{"areNotificationsEnabled":true,"notificationFrequency":"0","notificationTime":"08:30"}}""")
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)

        options(home, R.id.recyclerViewMyDeck, "Verbs")
        sheetView(R.id.constraintLayoutEditDeck).performClick()
        // Edit opens the same ActivityCreateDeck that creation uses, now filled with the deck.
        val edit = Host.run()
        assertEquals(ActivityCreateDeck::class.java, edit.javaClass)
        edit.findViewById<EditText>(R.id.editTextDeckTitle).setText("Irregular verbs")
        // Removing the date should also turn the deck's reminders off, as checked below.
        edit.findViewById<Button>(R.id.buttonRemoveDate).performClick()
        edit.findViewById<Button>(R.id.buttonSave).performClick()
        assertEquals(home, Host.run())

        val deck = serverDecks("ann", userId).first { it["title"].asString == "Irregular verbs" }
        // A removed exam date is stored as the literal string "null", not as a JSON null.
        assertEquals("null", deck["examDate"].asString)
        assertFalse(deck["notificationSettings"].asJsonObject["areNotificationsEnabled"].asBoolean)
        assertTrue(titles(home, R.id.recyclerViewMyDeck).contains("Irregular verbs"))
    }

    // ----- job 10: deck options

    @Test
    fun archiveRestoreAndDeleteADeck() {
        val userId = StandInServer.addUser("ann", "secret1A")
        createDeck("ann", """{"title":"Verbs"}""")
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)

        options(home, R.id.recyclerViewMyDeck, "Verbs")
        sheetView(R.id.constraintLayoutArchive).performClick()
        Host.run()
        // Archiving updates the server copy as well as moving the deck out of My Decks.
        assertTrue(serverDecks("ann", userId).first { it["title"].asString == "Verbs" }["archived"].asBoolean)
        assertFalse(titles(home, R.id.recyclerViewMyDeck).contains("Verbs"))
        assertEquals(listOf("Verbs"), tab(home, R.id.navigationArchived))

        options(home, R.id.recyclerViewArchiveDeck, "Verbs")
        // Restoring is done from the archive list's own options sheet.
        sheetView(R.id.buttonUnArchive).performClick()
        Host.run()
        assertFalse(serverDecks("ann", userId).first { it["title"].asString == "Verbs" }["archived"].asBoolean)
        assertTrue(tab(home, R.id.navigationMyDecks).contains("Verbs"))

        options(home, R.id.recyclerViewMyDeck, "Verbs")
        sheetView(R.id.constraintLayoutDelete).performClick()
        Host.run()
        // Delete asks for confirmation, and the deck leaves the server only after the positive
        // button.
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.run()
        assertFalse(serverDecks("ann", userId).any { it["title"].asString == "Verbs" })
        assertFalse(titles(home, R.id.recyclerViewMyDeck).contains("Verbs"))
    }

    // ----- job 11: a deck's dashboard

    @Test
    fun aDecksDashboardShowsTheMasteryTheProgressServicesWorkOut() {
        val userId = StandInServer.addUser("ann", "secret1A")
        // Its examDate is the string "null", matching what the server stores for a deck with no
        // date; the returned id keys the cards and the mastery lookup.
        val deckId = createDeck("ann", """{"title":"Verbs","examDate":"null"}""")["id"].asString
        val cards = listOf("to be", "to have").map { createCard("ann", deckId, it)["id"].asString }
        val home = launchHome()
        tab(home, R.id.navigationMyDecks)

        row(home, R.id.recyclerViewMyDeck, "Verbs").performClick()
        var dashboard = Host.run()
        assertEquals(ActivityDecksDashboard::class.java, dashboard.javaClass)
        assertTrue(Host.texts().contains("Verbs"))
        // Before any answers, the dashboard's progress bar starts at 0.
        assertEquals(0, dashboard.findViewById<ProgressBar>(R.id.progressBarDeckProgress).progress)
        dashboard.onBackPressed()
        Host.run()

        // The first card was answered right in a practice session
        val now = Date()
        // Records one correct answer for the first card directly through the offline service,
        // bypassing the practice UI; all three Date arguments are the same instant.
        ServiceSpacedRepetitionOffline.updateCardStatus(deckId, listOf(PLACardActivity(cards[0], "TEXT", PLACardEvent.CORRECTLY_ANSWERED, "a1", "s1", now, now, now)))
        // The expected percent comes from the same service the screens use, scaled and truncated;
        // a mastery of 0.5 gives 50.
        val mastery = (PLAService.getDeckMastery(deckId, true) * 100).toInt()
        assertTrue(mastery > 0)
        tab(home, R.id.navigationArchived)
        // Switching tabs away and back rebuilds the My Decks rows, so they pick up the new
        // mastery.
        tab(home, R.id.navigationMyDecks)
        assertEquals(mastery, row(home, R.id.recyclerViewMyDeck, "Verbs").findViewById<ProgressBar>(R.id.progressBarDeckProgress).progress)
        row(home, R.id.recyclerViewMyDeck, "Verbs").performClick()
        dashboard = Host.run()
        assertEquals(mastery, dashboard.findViewById<ProgressBar>(R.id.progressBarDeckProgress).progress)
    }

    @Test
    fun anExpertDeckGotInTheStoreIsBadgedUntilItsDashboardIsOpened() {
        StandInServer.addUser("ann", "secret1A")
        val home = launchHome()
        tab(home, R.id.navigationBrowse)
        // Buys an expert deck through the store: browse tab, category, bundle, then the purchase
        // button in its sheet.
        row(home, R.id.recyclerViewCategories, "Biology").performClick()
        val category = Host.run()
        row(category, R.id.recyclerViewCategoryDeckBundle, "The Cell").performClick()
        Host.run()
        sheetView(R.id.textViewPurchase).performClick()
        Host.run()
        category.onBackPressed()
        assertEquals(home, Host.run())

        // The pink dot counts one unopened expert deck.
        assertEquals("1", home.findViewById<TextView>(R.id.textViewPinkDotCount).text)
        tab(home, R.id.navigationExpertDecks)
        row(home, R.id.recyclerViewExpertDeck, "The Cell").performClick()
        val dashboard = Host.run()
        assertEquals(ActivityDecksDashboard::class.java, dashboard.javaClass)
        // The dashboard title uses " : " between the category and the title, unlike the store row
        // checked in homeShowsTheServerDecksInTheirTabs.
        assertTrue(Host.texts().contains("Biology : The Cell by R. Hooke"))
        dashboard.onBackPressed()
        Host.run()
        // Opening the deck's dashboard once clears the badge.
        assertFalse(home.findViewById<View>(R.id.imageViewPinkDotCount).isShown)
    }

    // ----- job 26: maintenance message

    @Test
    fun theMaintenanceMessageShowsWhenTheAppComesToTheForeground() {
        // The window runs from 2000 to 2999, so the current time falls inside it.
        activatedDowntimeMessage(endDateTime = "2999-12-31T23:59:59.000")

        // No sign-in is needed; the message is expected on the first foreground screen.
        Host.launch(Host.launcherIntent())

        assertTrue(Host.texts().containsAll(listOf("Down for maintenance", "Back at noon.")))
        dialogButton(DialogInterface.BUTTON_POSITIVE).performClick()
        Host.run()
        // The positive button dismisses the message.
        assertFalse(Host.texts().contains("Back at noon."))
    }

    @Test
    fun theMaintenanceMessageIsNotShownOutsideItsHours() {
        // The window ended in 2001, so the current time is past it and nothing should show.
        activatedDowntimeMessage(endDateTime = "2001-01-01T00:00:00.000")

        Host.launch(Host.launcherIntent())

        assertFalse(Host.texts().contains("Back at noon."))
    }

    /** The remote config that an earlier fetch activated: its downtime message for production. */
    private fun activatedDowntimeMessage(endDateTime: String) {
        // The JSON is keyed by "prd", with an enable flag, a start and end of the window, a title
        // and a body.
        val message = """{"prd":{"isMessageEnable":true,"startDateTime":"2000-01-01T00:00:00.000","endDateTime":"$endDateTime",
            "title":"Down for maintenance","body":"Back at noon."}}"""
        // Writes into the Remote Config store for activated values, under a file name built from
        // this app's id, so the app reads the message as already active without any fetch.
        ConfigStorageClient.getInstance(context, "frc_${context.getString(R.string.google_app_id)}_firebase_activate.json")
                .write(ConfigContainer.newBuilder().replaceConfigsWith(mapOf("android_general_downtime_message" to message)).build())
    }

    // ----- helpers

    /** Launches the app and signs in as ann, whom the test has added to the server. */
    private fun signedIn(): Activity = signIn(Host.launch(Host.launcherIntent()), "ann", "secret1A")

    /** Signs in, skips the tutorial, and lands on the home screen. */
    private fun launchHome(): Activity {
        // Skips the tutorial and asserts the home screen here, so later steps fail early if
        // navigation went elsewhere.
        val welcome = signedIn()
        welcome.findViewById<Button>(R.id.button_skip).performClick()
        val home = Host.run()
        assertEquals(ActivityDecksHome::class.java, home.javaClass)
        return home
    }

    /** Selects the home tab and returns the titles of its deck list, if it has one. */
    private fun tab(home: Activity, item: Int): List<String> {
        // Setting selectedItemId selects the tab as a tap would.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = item
        Host.run()
        // Only My Decks and Archived map to a list; every other tab returns an empty list straight
        // from the else branch.
        val list = when (item) {
            R.id.navigationMyDecks -> R.id.recyclerViewMyDeck
            R.id.navigationArchived -> R.id.recyclerViewArchiveDeck
            else -> return emptyList()
        }
        return titles(home, list)
    }

    private fun titles(activity: Activity, list: Int): List<String> {
        // Returns empty when the list is absent or hidden, so a tab that is not shown reads as
        // having no decks.
        val recycler = activity.findViewById<RecyclerView>(list) ?: return emptyList()
        if (!recycler.isShown) return emptyList()
        // Counts only the attached child rows, so rows scrolled off screen are not listed.
        return (0 until recycler.childCount).map { recycler.getChildAt(it).findViewById<TextView>(R.id.textViewBundleTitle).text.toString() }
    }

    /** The row whose title holds this text, in the lists with this id (a pager may hold several). */
    private fun row(activity: Activity, list: Int, title: String): View {
        // Walks the whole view tree recursively and collects every RecyclerView with this id,
        // since several pager pages can share it.
        fun lists(view: View): List<RecyclerView> = when {
            view is RecyclerView && view.id == list -> listOf(view)
            view is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
            else -> emptyList()
        }
        // Matches with contains, so "The Cell" finds a longer title. first throws
        // NoSuchElementException when no row matches.
        return lists(activity.window.decorView).flatMap { recycler -> (0 until recycler.childCount).map { recycler.getChildAt(it) } }
                .first { it.findViewById<TextView>(R.id.textViewBundleTitle).text.toString().contains(title) }
    }

    /** Taps the more-options button of the deck with this title. */
    private fun options(activity: Activity, list: Int, title: String) {
        row(activity, list, title).findViewById<View>(R.id.imageViewMoreButton).performClick()
        Host.run()
    }

    /** A view of the shown bottom sheet (or other dialog). */
    private fun sheetView(id: Int): View =
            ShadowDialog.getShownDialogs().filter { it.isShowing }.mapNotNull { it.findViewById<View>(id) }.last()

    private fun dialogButton(which: Int): Button {
        val dialog = ShadowDialog.getShownDialogs().last { it.isShowing }
        // Tries the platform AlertDialog first and falls back to the AppCompat one; the cast fails
        // if the dialog is neither.
        return (dialog as? AlertDialog)?.getButton(which) ?: (dialog as androidx.appcompat.app.AlertDialog).getButton(which)
    }

    /** A pull-down gesture on the list, as a finger would make it. */
    private fun pull(swipe: SwipeRefreshLayout) {
        val x = swipe.width / 2f
        val time = SystemClock.uptimeMillis()
        // The finger goes down 10 px from the top, centred horizontally.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, 10f, 0))
        // Twenty moves of 40 px each, 10 ms apart, carry the finger from y = 10 to y = 810.
        for (step in 1..20) swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + step * 10, MotionEvent.ACTION_MOVE, x, 10f + step * 40, 0))
        // The finger lifts at y = 810, 300 ms after going down.
        swipe.dispatchTouchEvent(MotionEvent.obtain(time, time + 300, MotionEvent.ACTION_UP, x, 810f, 0))
        Host.run()
    }

    /**
     * Posts as the given user and returns the created deck, including the id the server gave it.
     */
    private fun createDeck(user: String, deck: String): JsonObject =
            server("POST", "aggregation/api/decks", deck, user).asJsonObject

    private fun createCard(user: String, deckId: String, prompt: String): JsonObject =
            server("POST", "aggregation/api/questions", """{"deckId":"$deckId","kind":"SHORT_ANSWER",
                "question":{"prompt":"$prompt","media":"TEXT","promptType":"TEXT"},"answers":[{"type":"TEXT","value":"x","correct":true}],
                "archived":false,"deleted":false}""", user).asJsonObject

    private fun serverDecks(user: String, userId: String): List<JsonObject> =
            server("GET", "aggregation/api/decks/users/$userId", user = user).asJsonArray.map { it.asJsonObject }
}
