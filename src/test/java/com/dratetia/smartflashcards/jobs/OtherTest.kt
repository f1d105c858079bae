/*
 * Checks that reminder defaults reach a new deck's notification settings on the server, that a
 * push token is registered and a push opens its deck, that feedback builds an email chooser, that
 * FAQ pages and their links stay in the app, and that Get help follows a remote config switch. It
 * also checks that two activities can be started directly from intents. Like the import tests,
 * each click is followed by Host.run(), and Host.others holds the intents sent outside the app.
 * activateRemoteConfig writes into Firebase's activated cache, so it affects only clicks made
 * after it returns.
 */
package com.dratetia.smartflashcards.jobs

import android.app.Activity
import android.app.DatePickerDialog
import android.app.NotificationManager
import android.app.TimePickerDialog
import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.view.View
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.widget.Button
import android.widget.EditText
import android.widget.RadioButton
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.smartflashcards.AppTest
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.host.Host
import com.dratetia.smartflashcards.host.MessagingHost
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityDeckView
import com.dratetia.smartflashcards.view.activity.ActivityDecksDashboard
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.activity.ActivityFeedback
import com.dratetia.smartflashcards.view.activity.ActivityWebView
import com.dratetia.smartflashcards.view.activity.store.ActivityCategoryView
import com.dratetia.smartflashcards.view.custom.CustomeWebViewClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigCacheClient
import com.google.firebase.remoteconfig.internal.ConfigContainer
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import standin.StandInServer

/**
 * Jobs 25, 27 and 28: default reminders taken by a new deck, push tokens and notifications,
 * feedback by email, web pages and the Apptentive switch in Settings, and the two screens that
 * nothing in the app starts.
 */
class OtherTest : AppTest() {
    @Test
    fun newDeckTakesTheDefaultReminders() {
        val home = settings(launchSignedIn())
        home.findViewById<Button>(R.id.buttonNotifications).performClick()
        val reminders = Host.run()
        reminders.findViewById<TextView>(R.id.textViewReminderTime).performClick()
        (ShadowDialog.getLatestDialog() as TimePickerDialog).run {
            // The hour is on a 24-hour clock: 19:45 is shown later as "07:45 PM" and stored as
            // "19:45".
            updateTime(19, 45)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Option 3 shows as "Once a week" on the new deck screen and is sent as
        // notificationFrequency "2".
        reminders.findViewById<RadioButton>(R.id.radioButtonOption3).performClick()
        shadowOf(reminders).clickMenuItem(android.R.id.home)
        Host.run()

        // Setting selectedItemId fires the navigation listener as a tap would.
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigationMyDecks
        Host.run()
        shadowOf(home).clickMenuItem(R.id.addNewDeck)
        val create = Host.run()
        assertTrue(Host.texts().containsAll(listOf("07:45 PM", "Once a week")))
        create.findViewById<EditText>(R.id.editTextDeckTitle).setText("Biology")
        create.findViewById<EditText>(R.id.editTextExamDate).performClick()
        (ShadowDialog.getLatestDialog() as DatePickerDialog).run {
            // DatePicker months start at zero, so 5 is June.
            updateDate(2030, 5, 1)
            getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        }
        // Runs the tasks the date dialog posted before Save reads the field.
        shadowOf(Looper.getMainLooper()).idle()
        create.findViewById<Button>(R.id.buttonSave).performClick()
        Host.run()

        // single() fails unless exactly one deck is titled Biology.
        val deck = server("GET", "aggregation/api/decks/users/${FCUserController.currentUserId}").asJsonArray
            .map { it.asJsonObject }.single { it.get("title").asString == "Biology" }
        // The comparison is between JsonElements, so key order does not matter but value types do:
        // the frequency must be the string "2".
        assertEquals(JsonParser().parse("""{"areNotificationsEnabled":true,"notificationTime":"19:45","notificationFrequency":"2"}"""),
            deck.get("notificationSettings"))
    }

    @Test
    fun pushTokenIsRegisteredAndAPushMessageOpensItsDeck() {
        launchSignedIn()
        val userId = FCUserController.currentUserId!!
        // Host.run() lets the token upload finish before the server is checked.
        MessagingHost.newToken("device-token-2")
        Host.run()
        assertTrue(StandInServer.pushTokensOf(userId).contains("device-token-2"))

        // A new user is expected to have exactly one deck.
        val deck = FCDatabase.getAInstance(context).getMyDecks(userId).single()
        // The push's title and body become the notification's title and text, and its id names the
        // deck to open.
        MessagingHost.deliver(mapOf("id" to deck.id!!, "title" to "Time to study", "body" to deck.title!!))
        val notification = shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.single()
        assertEquals("Time to study", shadowOf(notification).contentTitle)
        assertEquals(deck.title, shadowOf(notification).contentText)

        // Sending the content intent is what a tap on the notification does.
        notification.contentIntent.send()
        assertTrue(Host.run() is ActivityDecksDashboard)
        assertTrue(Host.texts().any { it.contains(deck.title!!) })
    }

    @Test
    fun feedbackGoesToTheEmailChooser() {
        val home = settings(launchSignedIn())
        home.findViewById<Button>(R.id.buttonFeedback).performClick()
        val feedback = Host.run() as ActivityFeedback
        // With no comment, an error is set and nothing is started.
        feedback.findViewById<Button>(R.id.buttonSend).performClick()
        assertEquals("Required", feedback.findViewById<EditText>(R.id.editTextComment).error)
        assertTrue(Host.others.isEmpty())

        // buttonGood gives the rating "Pretty good" in the email body.
        feedback.findViewById<android.view.View>(R.id.buttonGood).performClick()
        feedback.findViewById<EditText>(R.id.editTextComment).setText("Clear cards")
        feedback.findViewById<Button>(R.id.buttonSend).performClick()
        Host.run()
        val chooser = Host.others.single()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val email = chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("message/rfc822", email.type)
        assertEquals(listOf("feedback@mail.example"), email.getStringArrayExtra(Intent.EXTRA_EMAIL)!!.toList())
        // The match is exact, including the space before each newline.
        assertEquals("User : ann \nRating : Pretty good \nComment : Clear cards", email.getStringExtra(Intent.EXTRA_TEXT))

        // The user comes back from the email app
        shadowOf(feedback).receiveResult(chooser, Activity.RESULT_CANCELED, null)
        assertTrue(Host.run() is ActivityDecksHome)
        assertEquals("Thank you for your feedback..!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun webPagesOpenInTheAppAndGetHelpFollowsRemoteConfig() {
        val home = settings(launchSignedIn())
        home.findViewById<Button>(R.id.buttonFAQ).performClick()
        val page = Host.run() as ActivityWebView
        val webView = page.findViewById<WebView>(R.id.webView)
        assertEquals("FAQs", page.findViewById<Toolbar>(R.id.toolbar).title)
        assertEquals("file:///android_asset/FAQ.html", shadowOf(webView).lastLoadedUrl)
        assertTrue(page.assets.open("FAQ.html").reader().readText().contains("Reminder settings"))

        // A link followed in the page stays in it; a mail link goes to the mail app
        val client = shadowOf(webView).webViewClient as CustomeWebViewClient
        // Returning true means the client handles the URL itself; it loads the URL in the same web
        // view, as the assertion below shows.
        assertTrue(client.shouldOverrideUrlLoading(webView, link("https://portal.example/faq.html")))
        client.shouldOverrideUrlLoading(webView, link("mailto:help@mail.example"))
        Host.run()
        assertEquals("https://portal.example/faq.html", shadowOf(webView).lastLoadedUrl)
        // Intent has no value equality, so both intents are compared as URI strings.
        assertEquals(Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:help@mail.example")).toUri(0), Host.others.single().toUri(0))
        shadowOf(page).clickMenuItem(android.R.id.home)
        Host.run()

        // Apptentive messaging is off by default: Get help is a web page
        home.findViewById<Button>(R.id.buttonGetHelp).performClick()
        val help = Host.run()
        assertEquals(context.getString(R.string.url_get_help), shadowOf(help.findViewById<WebView>(R.id.webView)).lastLoadedUrl)
        shadowOf(help).clickMenuItem(android.R.id.home)
        Host.run()

        // Switched on, Get help asks Apptentive's message center instead (which the stand-in never has)
        activateRemoteConfig("android_apptentive_messaging", """{"dev":{"isEnable":true},"prd":{"isEnable":true}}""")
        home.findViewById<Button>(R.id.buttonGetHelp).performClick()
        // With no message center available, Get help stays on the home screen.
        assertTrue(Host.run() is ActivityDecksHome)
    }

    @Test
    fun theScreensNothingStartsOpenFromTheirIntents() {
        launchSignedIn()
        val userId = FCUserController.currentUserId!!
        listOf(ActivityCategoryView::class.java, ActivityDeckView::class.java).forEach {
            // getActivityInfo throws if the activity is not declared in the manifest, so both
            // activities are checked before launch.
            context.packageManager.getActivityInfo(ComponentName(context, it), 0)
        }

        Host.launch(Intent(context, ActivityCategoryView::class.java).putExtra("category", "Biology"))
        assertTrue(Host.texts().containsAll(listOf("Biology", "Biology Starter", "The Cell")))

        val deck = FCDatabase.getAInstance(context).getMyDecks(userId).single()
        // ActivityDeckView reads the selected deck, so it must be set before the launch.
        SmartFlashCardsApplication.setCurrentlySelectedDeck(context, deck)
        val deckView = Host.launch(Intent(context, ActivityDeckView::class.java))
        assertTrue(Host.texts().containsAll(listOf(deck.title, "View cards")))
        deckView.findViewById<View>(R.id.buttonViewCards).performClick()
        assertTrue(Host.run() is ActivityCardsList)
        assertTrue(Host.texts().containsAll(listOf(deck.title, "How do you see the answer of a card?")))
    }

    /** From the welcome tutorial to the home screen's Settings tab. */
    private fun settings(welcome: Activity): Activity {
        // Skipping the tutorial opens home; setting the tab runs its listener like a tap.
        welcome.findViewById<Button>(R.id.button_skip).performClick()
        val home = Host.run()
        home.findViewById<BottomNavigationView>(R.id.bottomNavigationView).selectedItemId = R.id.navigationSettings
        Host.run()
        return home
    }

    /**
     * A minimal main-frame GET request with a user gesture and no redirect, enough for
     * shouldOverrideUrlLoading.
     */
    private fun link(url: String) = object : WebResourceRequest {
        override fun getUrl() = Uri.parse(url)
        override fun isForMainFrame() = true
        override fun isRedirect() = false
        override fun hasGesture() = true
        override fun getMethod() = "GET"
        override fun getRequestHeaders() = emptyMap<String, String>()
    }

    /** A value that Firebase's Remote Config backend delivered and the app activated. */
    private fun activateRemoteConfig(key: String, value: String) {
        // Reflection reaches the private activated cache field of the FirebaseRemoteConfig
        // instance.
        val field = FirebaseRemoteConfig::class.java.getDeclaredField("activatedConfigsCache").apply { isAccessible = true }
        val activated = field.get(FirebaseRemoteConfig.getInstance()) as ConfigCacheClient
        activated.put(ConfigContainer.newBuilder().replaceConfigsWith(mapOf(key to value)).build())
        // put is asynchronous, so this polls every 10 ms until the key is readable; it never
        // returns if the key does not appear.
        while (activated.getBlocking()?.configs?.has(key) != true) Thread.sleep(10)
    }
}
