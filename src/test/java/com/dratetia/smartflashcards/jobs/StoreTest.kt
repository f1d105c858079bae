package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.view.KeyEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.preview.ActivityPreviewCardContainerBase
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectSkin
import com.dratetia.smartflashcards.view.activity.store.ActivityBundleDetails
import com.dratetia.smartflashcards.view.activity.store.ActivityCategoryDeckBundleView
import com.dratetia.smartflashcards.view.activity.store.ActivitySearchResults
import com.google.android.material.bottomnavigation.BottomNavigationView
import io.realm.Realm
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer
import java.net.HttpURLConnection
import java.net.URL

/**
 * Jobs 20-22: browse the store, get expert decks (free ones unlock, paid ones stay locked as
 * billing answers unpaid), and apply a skin paid with coins.
 */
class StoreTest : AppTest() {
    private lateinit var userId: String

    /** Job 20: categories, a category's bundles and decks, a search, a bundle and its preview cards. */
    @Test
    fun browsesTheStore() {
        store()
        assertTrue(Host.texts().containsAll(listOf("Biology", "Chemistry", "History")))

        tap("Biology")
        tap("Decks")
        assertTrue(Host.texts().containsAll(listOf("Bundles", "Decks", "Biology Starter", "The Cell", "Genetics Basics")))
        assertFalse(Host.texts().contains("Atoms and Elements"))
        Host.top().onBackPressed()
        Host.run()

        search("biology")
        assertEquals(ActivitySearchResults::class.java, Host.top().javaClass)
        assertTrue(Host.texts().containsAll(listOf("3 results", "Biology Starter", "The Cell", "Genetics Basics")))

        tap("Biology Starter")
        assertEquals(ActivityBundleDetails::class.java, Host.top().javaClass)
        assertTrue(Host.texts().containsAll(listOf("Biology Starter", "Get all", "The Cell", "Genetics Basics")))

        tap("Preview cards")
        val preview = Host.top() as AppCompatActivity
        assertEquals(ActivityPreviewCardContainerBase::class.java, preview.javaClass)
        assertEquals("1 / 2", preview.supportActionBar!!.title)
        // the first card of each of the bundle's decks
        assertTrue(Host.texts().containsAll(listOf("Nucleus", "Allele")))
    }

    /** A search shorter than four letters is refused, with the reason; a category's list filters as the user types, a category with an empty tab too. */
    @Test
    fun searchRules() {
        val home = store()
        search("bio")
        assertEquals(home, Host.top())
        assertEquals(context.getString(R.string.dialog_message_minimum_search_characters), toast().single())

        fun filter(keyword: String) {
            val searchView = (Host.top() as ActivityCategoryDeckBundleView).menu!!.findItem(R.id.action_search).actionView as SearchView
            searchView.setQuery(keyword, false)
            Host.run()
        }
        tap("Biology")
        tap("Decks")
        filter("genetics")
        assertTrue(Host.texts().contains("Genetics Basics"))
        assertFalse(Host.texts().contains("The Cell"))
        Host.top().onBackPressed()
        Host.run()

        // History has decks and no bundles: its empty Bundles tab keeps its message
        tap("History")
        tap("Decks")
        filter("rome")
        assertTrue(Host.texts().contains("Ancient Rome"))
        Host.top().findViewById<ViewPager>(R.id.viewPagerCategoryDeckBundle).currentItem = 0
        Host.run()
        assertTrue(Host.texts().contains(context.getString(R.string.store_empty_bundles_msg)))
    }

    /** Job 21: a free expert deck unlocks through the server and shows under Expert Decks after the sync. */
    @Test
    fun getsAFreeExpertDeck() {
        store()
        tap("Biology")
        tap("Decks")
        tap("The Cell")
        assertTrue(Host.texts().containsAll(listOf("Free", "Add to Expert Decks")))
        tap("Add to Expert Decks")
        assertTrue(Host.texts().contains("Added"))
        assertEquals(listOf("+5 coins  ", "Successfully added to Expert Decks"), toast())

        Host.top().onBackPressed()
        tab(Host.run(), R.id.navigationExpertDecks)
        assertTrue(Host.texts().contains("Biology: The Cell by R. Hooke"))
        val deck = Realm.getDefaultInstance().where(Deck::class.java).equalTo("title", "The Cell").findFirst()!!
        assertTrue(deck.isExpert)
        assertEquals(1, server("GET", "aggregation/api/decks/users/$userId").asJsonArray.count { it.asJsonObject["parentDeckId"]?.asString == "bio-cell" })
    }

    /** Job 21: a free bundle unlocks all its decks. */
    @Test
    fun getsAFreeBundle() {
        store()
        tap("Biology")
        tap("Biology Starter")
        tap("Get all")
        assertTrue(Host.texts().contains("Added"))
        assertEquals(listOf("+15 coins  ", "Successfully added to Expert Decks"), toast())

        Host.top().onBackPressed()
        Host.run()
        Host.top().onBackPressed()
        tab(Host.run(), R.id.navigationExpertDecks)
        assertTrue(Host.texts().containsAll(listOf("Biology: The Cell by R. Hooke", "Biology: Genetics Basics by G. Mendel")))
    }

    /** Job 21: a paid deck goes to billing, which answers unpaid: it stays locked and nothing is unlocked. */
    @Test
    fun aPaidExpertDeckStaysLocked() {
        store()
        tap("Chemistry")
        tap("Decks")
        tap("Atoms and Elements")
        assertTrue(Host.texts().containsAll(listOf("USD 0.99", "Add to Expert Decks")))
        tap("Add to Expert Decks")
        assertFalse(Host.texts().contains("Added"))
        assertTrue(Host.texts().contains("USD\n0.99"))
        // the purchase ended in a payment error, not unlocked (9), and is no longer in progress
        val record = Realm.getDefaultInstance().where(IABRecord::class.java).equalTo("parentID", "chem-atoms").findAll().last()
        assertEquals(5, record.status)
        assertFalse(record.inProgress)

        Host.top().onBackPressed()
        tab(Host.run(), R.id.navigationExpertDecks)
        assertFalse(Host.texts().any { it.contains("Atoms and Elements") })
        assertEquals(0, server("GET", "aggregation/api/decks/users/$userId").asJsonArray.count { it.asJsonObject["expert"].asBoolean })
    }

    /** Job 22: a skin bought with coins is applied to a deck, and the coins are spent. */
    @Test
    fun appliesASkinBoughtWithCoins() {
        skins(210).findViewById<RecyclerView>(R.id.rcvSelectSkin).findViewHolderForAdapterPosition(2)!!
            .itemView.findViewById<View>(R.id.imageViewselectSkin).performClick()
        Host.run()
        Host.top().findViewById<Button>(R.id.buttonSkinNext).performClick()
        Host.run()
        tap("Welcome to flash cards")
        Host.top().findViewById<Button>(R.id.button_activity_select_deck_next).performClick()

        val after = Host.run()
        assertTrue(after is ActivityDecksHome)
        val row = after.findViewById<View>(R.id.constraintLayout_item_mydecklist)
        assertEquals(R.drawable.skins_03, shadowOf(row.background).createdFromResId)
        val deck = server("GET", "aggregation/api/decks/users/$userId").asJsonArray.single().asJsonObject
        assertEquals("Multi colored background", deck["preference"].asJsonObject["skin"].asString)
        assertEquals(10, server("GET", "api/events/$userId").asJsonObject["totalCoins"].asInt)
    }

    /** Job 22: with fewer coins than a skin costs, the user is told so and cannot go on. */
    @Test
    fun tooFewCoinsForASkin() {
        val screen = skins(150)
        assertFalse(screen.findViewById<Button>(R.id.buttonSkinNext).isEnabled)
        assertTrue(Host.texts().contains(context.getString(R.string.skin_text_not_enough_coins)))
    }

    /** Signs in, skips the tutorial and opens the Store tab. */
    private fun store(): Activity {
        val home = launch()
        tab(home, R.id.navigationBrowse)
        return home
    }

    private fun launch(earnedCoins: Int = 0): Activity {
        userId = StandInServer.addUser("ann", "secret1A")
        if (earnedCoins > 0) earn(earnedCoins)
        signIn(Host.launch(Host.launcherIntent()), "ann", "secret1A").findViewById<Button>(R.id.button_skip).performClick()
        return Host.run()
    }

    /** With coins earned before, opens My Decks, the coins panel and its Redeem: the skins screen. */
    private fun skins(earnedCoins: Int): Activity {
        val home = launch(earnedCoins)
        tab(home, R.id.navigationMyDecks)
        home.findViewById<View>(R.id.constraintLayoutAwardsButtonContainer).performClick()
        Host.run()
        tap("Redeem")
        assertEquals(ActivitySelectSkin::class.java, Host.top().javaClass)
        return Host.top()
    }

    private fun tab(home: Activity, id: Int) {
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = id
        Host.run()
    }

    /** Types a query into the store's search field and presses the keyboard's search key. */
    private fun search(query: String) {
        val input = Host.top().findViewById<EditText>(com.arlib.floatingsearchview.R.id.search_bar_text)
        input.setText(query)
        input.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER))
        Host.run()
    }

    /** Taps the shown view with this text (or the nearest parent that takes taps), dialogs first. */
    private fun tap(text: String) {
        fun find(view: View): View? {
            if (!view.isShown) return null
            if (view is TextView && view.text.toString() == text) return view
            if (view is ViewGroup) (0 until view.childCount).forEach { i -> find(view.getChildAt(i))?.let { return it } }
            return null
        }
        val windows = listOf(Host.top().window.decorView) + ShadowDialog.getShownDialogs().filter { it.isShowing }.map { it.window!!.decorView }
        var view = windows.reversed().firstNotNullOfOrNull { find(it) } ?: throw AssertionError("No \"$text\" in ${Host.texts()}")
        while (!view.hasOnClickListeners()) view = view.parent as View
        view.performClick()
        Host.run()
    }

    /** The texts of the last toast shown. */
    private fun toast(): List<String> {
        val texts = mutableListOf<String>()
        fun collect(view: View) {
            if (view is TextView && view.text.isNotBlank()) texts.add(view.text.toString())
            if (view is ViewGroup) (0 until view.childCount).forEach { collect(view.getChildAt(it)) }
        }
        collect(ShadowToast.getLatestToast().view!!)
        return texts
    }

    /** The user earned coins before: ten for each practice summary, sent as the app sends them. */
    private fun earn(coins: Int) {
        val events = (1..coins / 10).joinToString(",") { """{"eventType":"summary_practice","eventCoins":10,"utcTime":"2020-01-06T10:00:00.000Z"}""" }
        val connection = URL(StandInServer.start() + "api/events/").openConnection() as HttpURLConnection
        connection.requestMethod = "POST"
        connection.doOutput = true
        connection.setRequestProperty("Content-Type", "application/json")
        connection.setRequestProperty("X-Authorization", StandInServer.tokenFor("ann"))
        connection.outputStream.use { it.write("""{"events":[$events]}""".toByteArray()) }
        assertEquals(200, connection.responseCode)
    }
}
