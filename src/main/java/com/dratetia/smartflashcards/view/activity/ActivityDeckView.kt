/*
 * Shows the dashboard for the currently selected deck, with its title and buttons to view or
 * practise its cards, and brings the deck up to date first. callRelaventSync hides the card view
 * behind a progress view and starts a deck or card sync through SyncManager. The results return as
 * bus events to syncCompleteDecks and syncCompletedCards, which show the card view again and can
 * chain a card sync or a practice session. The activity registers on the bus in onStart and
 * unregisters before opening another screen and in onDestroy. onResume and onPause time each visit
 * for analytics.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Intent
import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncCards
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

import kotlinx.android.synthetic.main.activity_deck_view.*

class ActivityDeckView : AppCompatActivity() {

    // Passed to SyncManager.syncCards; the practice button sets it to false before it resyncs.
    var isNeedToLoadCards = true
    // Set by the practice button when a sync must finish first; syncCompletedCards clears it and
    // then starts practice.
    var isPracticeSeleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_deck_view)
        confUI()
        callRelaventSync()

        val sfcAnalyticsEvent = SFCAnalyticsEvent()
        sfcAnalyticsEvent.deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)
        SFCAnalyticsManager.pushScreenView(this@ActivityDeckView,"Deck Dashboard View", sfcAnalyticsEvent)
    }

    override fun onResume() {
        super.onResume()
        // Started on every resume and read then removed in onPause, which reports the time spent on
        // this screen.
        TaskTimerController.startTimer(TaskTimerController.TASK_DECK_SEEN)
    }

    override fun onPause() {
        super.onPause()
        // Reports the deck seen event with the time measured since the timer started in onResume.
        SFCAnalyticsManager.pushDeckSeenEvent(this@ActivityDeckView, SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView), TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_DECK_SEEN))
    }

    override fun onStart() {
        super.onStart()
        BusManager.register(this)
    }

    private fun confUI() {
        setSupportActionBar(findViewById(R.id.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        textViewBundleTitle.text = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)?.title

        buttonViewCards.setOnClickListener {
            // Unregistered before leaving, so this screen gets no sync events while another is in
            // front; onStart registers it again when the user returns.
            BusManager.unregister(this@ActivityDeckView)
            SFCAppTentiveManager.sendEvent(this@ActivityDeckView, SFCApptentive.EVENT_NAME_VIEW_CARDS)
            startActivity(Intent(this@ActivityDeckView, ActivityCardsList::class.java).putExtra(ActivityCardsList.FRAGMENT_DECK_TYPE, "MY_DECKS"))
        }

        buttonPractice.setOnClickListener {
            if (NetworkUtils.isNetworkConnected(this@ActivityDeckView)) {
                // With a connection, pending deck or card sync activity for this deck makes
                // practice wait for a fresh sync. With no pending activity, or with no network,
                // practice starts at once on the local cards.
                if (!FCDatabaseSyncDecks.getSyncActivityDeck(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)?.id.toString()).isEmpty() ||
                        !FCDatabaseSyncCards.getSyncActivityCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)?.id.toString()).isEmpty()) {

                    // If the deck has no local cards, nothing happens on this path.
                    if (!FCDatabase.getAInstance(this@ActivityDeckView).getCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)!!).isEmpty()) {
                        // The sync callbacks read these flags: practice runs once the card sync
                        // event arrives, and the cards are synced with isNeedToLoadCards false.
                        isPracticeSeleted = true
                        isNeedToLoadCards = false
                        callRelaventSync()
                    }
                } else {
                    practice()
                }
            } else {
                practice()
            }
        }
    }

    fun practice() {
        BusManager.unregister(this@ActivityDeckView)
        // An empty deck gets a toast instead of opening ActivityPracticeCards.
        if (!FCDatabase.getAInstance(this@ActivityDeckView).getCards(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)!!).isEmpty()) {
            startActivity(Intent(this@ActivityDeckView, ActivityPracticeCards::class.java))

            SFCAnalyticsManager.pushPracticeNowClick(this@ActivityDeckView, SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView))
        } else {
            UIUtils.showCustomToast(this@ActivityDeckView, "No cards to practice", Toast.LENGTH_LONG)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                finish()
                return true
            }
            else -> {
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun requestSyncCardList(isNeedToLoadCards: Boolean) {
        val pDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)

        // No card sync starts while no deck is selected or the deck has no id.
        if (pDeck != null && pDeck.id != null) {
            SyncManager.syncCards(this@ActivityDeckView, SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)!!, isNeedToLoadCards)
        }
    }

    companion object {
        val ACTIVITY_CODE = 556
    }


    // Syncs the decks first if this deck has pending deck sync activity, otherwise syncs its cards
    fun callRelaventSync() {

        // Hidden until a sync finished event shows the card view again.
        cardView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        if (!FCDatabaseSyncDecks.getSyncActivityDeck(SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivityDeckView)?.id.toString()).isEmpty()
        ) {
            // Decks are synced first; syncCompleteDecks then asks for the cards.
            SyncManager.syncDecks(this, false)
        } else {
            requestSyncCardList(isNeedToLoadCards)
        }
    }

    @Subscribe
    fun syncCompleteDecks(event: SyncFinishEventSyncAllDecks) {
        // Cards are synced only after a successful deck sync. On failure the card view is shown,
        // and a chosen practice does not start because no card event follows.
        if (event.isSuccessful) {
            requestSyncCardList(isNeedToLoadCards)
        }
        cardView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
    }

    @Subscribe
    fun syncCompletedCards(event: SyncFinishEventSyncCards) {
        cardView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        // Runs practice after a sync that the practice button asked for; the flag is cleared first
        // so later card sync events do not start practice again.
        if (isPracticeSeleted) {
            isPracticeSeleted = false
            practice()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this)
    }
}
