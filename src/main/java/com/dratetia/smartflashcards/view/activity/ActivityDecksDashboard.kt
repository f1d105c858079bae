/*
 * Shows the dashboard for the currently selected deck (title, progress, exam date) with buttons
 * for the matching game, the card list and practice. On creation it starts a sync chain. If the
 * deck has pending deck-sync entries, decks sync first and then cards; otherwise cards sync
 * directly. The card view stays hidden behind a progress view until an Otto bus event reports the
 * sync finished. The activity registers on the bus in onStart and unregisters before opening the
 * card list or practice, so it only handles sync results while it is in front.
 */
package com.dratetia.smartflashcards.view.activity

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.MenuItem
import android.view.View
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.dratetia.matchinggame.MGMainActivity
import com.dratetia.matchinggame.MGSummaryActivity
import com.dratetia.matchinggame.MatchingGameInteraction
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.coin.KeepPracticeHistory
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncCards
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.SmartFlashCardsApplication.Companion.getCurrentlySelectedDeck
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.util.bl.BLCommon.hasSampleDeckSelected
import com.dratetia.smartflashcards.util.bl.BLCommonEvents
import com.dratetia.smartflashcards.util.bl.ExamDateTimeUtil
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe
import kotlinx.android.synthetic.main.activity_decks_dashboard.*

import java.util.Calendar

class ActivityDecksDashboard : AppCompatActivity() {

    companion object {
        val ACTIVITY_CODE = 556
    }

    /**
     * Passed to every card sync request; the practice button sets it to false before re-syncing.
     */
    var isNeedToLoadCards = true
    /**
     * Set when practice was requested during a pending sync; syncCompletedCards clears it and
     * starts practice, so a later sync will not start practice again.
     */
    var isPracticeSeleted = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_decks_dashboard)

        confUI()
        callRelaventSync()
        // Reads the elapsed time of the deck-seen timer and removes that timer in the same call,
        // so the time is reported only once.
        SFCAnalyticsManager.pushDeckSeenEvent(this, getCurrentlySelectedDeck(this), TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_DECK_SEEN))
        // screen view tracking
        val event = SFCAnalyticsEvent()
        event.deck=getCurrentlySelectedDeck(this)
        SFCAnalyticsManager.pushScreenView(this, "Deck Dashboard View", event)
        BusManager.post(BLCommonEvents.EVENT_OPEN_A_DECK);
    }

    override fun onStart() {
        super.onStart()
        // Registering here rather than in onCreate means returning from the card list or practice,
        // which both unregister, subscribes this screen to sync events again.
        BusManager.register(this)
    }

    private fun confUI() {
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        /**Deck details */
        val currentlySelectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        // Example: subjectId "BIO", title "Cells", author "A" gives "<b>BIO</b> : Cells by A".
        // With no subjectId the bold tag is never closed, so the title and author render in bold.
        val authorSuffix = if (currentlySelectedDeck?.book?.bookAuthor!=null)  " by " + currentlySelectedDeck?.book?.bookAuthor else ""
        val deckSubjectId = if ( !currentlySelectedDeck?.subjectId.isNullOrBlank())  currentlySelectedDeck?.subjectId+"</b> : " else ""
        textViewdeckTitle.setText( Html.fromHtml("<b>"+deckSubjectId+   currentlySelectedDeck?.title + authorSuffix))

        // The !! throws if there is no selected deck or its progress is null; after it the deck is
        // smart-cast to non-null, which is why the following lines use no safe calls.
        progressBarDeckProgress.progress = currentlySelectedDeck?.progress!!
        progressBarDeckProgress.contentDescription = getString(R.string.cd_deck_progress)+ " "+currentlySelectedDeck.progress
        // The exam date is held as a string, and the literal "null" means none is set; any other
        // value is parsed as epoch milliseconds and formatted against the current time.
        if(currentlySelectedDeck.examDate!="null") {
            examDate.text=ExamDateTimeUtil.getFormattedExamDate(this, currentlySelectedDeck.examDate!!.toLong(), Calendar.getInstance().timeInMillis)
        }else{
            examDate.setText("")
        }


        buttonMatching.setOnClickListener {
            // This callback object carries the game's outcomes (coins, analytics, navigation) back
            // to this screen.
            val matchingGameInteraction = object : MatchingGameInteraction {
                override fun onHome() {
                    this@ActivityDecksDashboard.finish()
                }

                override fun onKeepPractice(hasUserCompletedSession: Boolean) {
                    var earnedCoins = 0
                    // Coins are granted only for a completed session on a non-sample deck;
                    // otherwise the game restarts with 0 earned.
                    if (hasUserCompletedSession && !hasSampleDeckSelected(this@ActivityDecksDashboard)) {
                        earnedCoins = this@ActivityDecksDashboard.handleCoinsRelatedToMatchingGameKeepPractice()
                    }
                    UIUtils.startMatchingGame(this@ActivityDecksDashboard, earnedCoins)
                }

                override fun onAttempt(noOfCoinsEarned: Int) {
                    // Zero or negative amounts are not saved.
                    if (noOfCoinsEarned > 0) {
                        FCCoinController.saveCoins(
                            this@ActivityDecksDashboard,
                            FCDatabase.getAInstance(this@ActivityDecksDashboard),
                            CoinOffline.EVENT_MATCHING_GAME,
                            noOfCoinsEarned,
                            false,
                            FCUserController.getCurrentUserId().toString()
                        )
                    }
                }

                override fun onSessionCompleted(hasUserCompletedSession: Boolean, noOfCoinsEarned: Int) {
                    if (hasUserCompletedSession) {
                        SFCAnalyticsManager.pushMatchingGameSummaryEvent(
                            this@ActivityDecksDashboard,
                            getCurrentlySelectedDeck(this@ActivityDecksDashboard),
                            noOfCoinsEarned
                        )
                    }
                    // Offline coins are synced after every session, whether or not it was
                    // completed.
                    FCCoinController.syncOfflineCoins(
                        this@ActivityDecksDashboard,
                        FCDatabase.getAInstance(this@ActivityDecksDashboard),
                        FCUserController.getCurrentUserId().toString()
                    )
                }
            }
            // Static fields on both game screens hold this callback, and through it this activity,
            // until another callback is assigned.
            MGMainActivity.matchingGameInteraction = matchingGameInteraction
            MGSummaryActivity.matchingGameInteraction = matchingGameInteraction

            UIUtils.startMatchingGame(
                this@ActivityDecksDashboard,
                0
            )

            SFCAnalyticsManager.pushMatchingGameClickEvent(this@ActivityDecksDashboard, getCurrentlySelectedDeck(
                this@ActivityDecksDashboard))

        }

        // Read once from the launching intent and forwarded unchanged to the card list.
        val fragmentType = intent.getStringExtra("FRAGMENT_DECK_TYPE")
        buttonViewCards.setOnClickListener {
            // Unregisters before leaving so that sync events finishing while the card list is open
            // are not handled here; onStart registers again on return.
            BusManager.unregister(this@ActivityDecksDashboard);
            val intent = Intent(this@ActivityDecksDashboard, ActivityCardsList::class.java)
            intent.putExtra("FRAGMENT_DECK_TYPE", fragmentType);
            startActivity(intent)
        }

        buttonPractice.setOnClickListener {
            if (NetworkUtils.isNetworkConnected(this@ActivityDecksDashboard)) {
                // When online with no pending deck or card sync entries, practice starts at once.
                // With pending entries and local cards, a sync runs and syncCompletedCards then
                // launches practice. With pending entries and no local cards, nothing happens.
                // When offline, practice uses local cards. A null deck id becomes the string
                // "null" here.
                if (FCDatabaseSyncDecks.getSyncActivityDeck(getCurrentlySelectedDeck(this@ActivityDecksDashboard)?.id.toString()).isEmpty() && FCDatabaseSyncCards.getSyncActivityCards(getCurrentlySelectedDeck(this@ActivityDecksDashboard)?.id.toString()).isEmpty()) {
                    practice()
                } else if(!FCDatabase.getAInstance(this@ActivityDecksDashboard).getCards(getCurrentlySelectedDeck(this@ActivityDecksDashboard)!!).isEmpty()){
                    isPracticeSeleted = true
                    isNeedToLoadCards = false
                    callRelaventSync()
                }
            } else {
                practice()
            }
        }

        hideMatchingGameForSampleDeck()
    }

    /**
     * Returns the keep-practice coin amount, or 0 if this deck has already used its matching-game
     * keep-practice reward. Awarding saves the coins and records history, so the eligibility check
     * can refuse the next time.
     */
    fun handleCoinsRelatedToMatchingGameKeepPractice() : Int{
        var coins = 0
        if (FCCoinController.isEligibleForKeepPracticeCoins(
                FCDatabase.getAInstance(this),
                getCurrentlySelectedDeck(this)?.id.toString(),
                KeepPracticeHistory.EVENT_KEEP_PRACTICE_MATCHING_GAME
            )
        ) {
            // The amount comes from the EVENT_SUMMARY_PRACTICE_KEEP setting in the database, not
            // from a constant here.
            coins = (FCCoinController.getCoinsForEvent(
                CoinOffline.EVENT_SUMMARY_PRACTICE_KEEP,
                FCDatabase.getAInstance(this)
            ))
            UIUtils.showCustomToastCoins(
                this,
                "+$coins coins  ",
                "You chose to continue practicing. Nice job!", 3000
            )

            FCCoinController.saveCoins(
                this,
                FCDatabase.getAInstance(this),
                CoinOffline.EVENT_SUMMARY_PRACTICE_KEEP,
                false,
                FCUserController.getCurrentUserId().toString()
            )

            // Recording the history after saving ties the reward to this deck id and the
            // matching-game event, which the eligibility check above reads.
            FCCoinController.saveKeepPracticeHistory(
                FCDatabase.getAInstance(this),
                getCurrentlySelectedDeck(this)?.id.toString(),
                KeepPracticeHistory.EVENT_KEEP_PRACTICE_MATCHING_GAME
            )
        }
        return coins
    }

    private fun hideMatchingGameForSampleDeck() {
        // Matches the sample-deck check in onKeepPractice: sample decks get no matching game and
        // no coins.
        if (hasSampleDeckSelected(this)) {
            buttonMatching.visibility = View.GONE
        }
    }

    fun practice() {
        // Unregisters before checking for cards, so it also unregisters when only the toast is
        // shown.
        BusManager.unregister(this@ActivityDecksDashboard);
        // The !! throws if no deck is selected; the deck's cards are read from the local database.
        if (!FCDatabase.getAInstance(this).getCards(getCurrentlySelectedDeck(this)!!).isEmpty()) {
            startActivity(Intent(this, ActivityPracticeCards::class.java))
            SFCAnalyticsManager.pushPracticeNowClick(this, getCurrentlySelectedDeck(this))
        } else {
            UIUtils.showCustomToast(this,"No cards to practice", Toast.LENGTH_LONG)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow closes this screen and does not start a parent activity.
            android.R.id.home -> {
                finish()
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private fun requestSyncCardList(isNeedToLoadCards: Boolean) {
        // Both checks must pass before the !! below; otherwise no card sync starts and the
        // progress view stays until another sync event arrives.
        if (getCurrentlySelectedDeck(this) != null && getCurrentlySelectedDeck(this)?.id != null) {
            SyncManager.syncCards(this, SmartFlashCardsApplication.getCurrentlySelectedDeck(this)!!, isNeedToLoadCards)
        }
    }

    /**
     * The card view is hidden before the sync starts and shown again by one of the two subscribers
     * below.
     */
    fun callRelaventSync() {
        cardView.visibility = View.GONE
        progressView.visibility = View.VISIBLE
        if (!FCDatabaseSyncDecks.getSyncActivityDeck(getCurrentlySelectedDeck(this)?.id.toString()).isEmpty()) {
            // When pending deck entries exist, decks sync first, and syncCompleteDecks chains to
            // the card sync on success.
            SyncManager.syncDecks(this, false)
        } else {
            requestSyncCardList(isNeedToLoadCards)
        }
    }
    @Subscribe
   public fun  syncCompleteDecks(syncAllDecksEvent: SyncFinishEventSyncAllDecks) {
        // Card sync runs only after a successful deck sync; on failure the views are restored and
        // the chain stops, leaving isPracticeSeleted as it was.
        if (syncAllDecksEvent.isSuccessful) {
            requestSyncCardList(isNeedToLoadCards)
        }
       cardView.visibility = View.VISIBLE
       progressView.visibility = View.GONE
    }
    @Subscribe
   public fun syncCompletedCards(syncAllCardsEvent: SyncFinishEventSyncCards) {
        // Views are restored before practice is launched, so returning from practice shows the
        // dashboard content.
        cardView.visibility = View.VISIBLE
        progressView.visibility = View.GONE
        if (isPracticeSeleted) {
            isPracticeSeleted = false
            practice()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Unregisters on destroy for the cases where the screen closes without going through
        // practice or the card list.
        BusManager.unregister(this);
    }
}
