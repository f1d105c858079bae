/*
 * Shows the result of a finished practice session for the currently selected deck: onCreate reads
 * the score, coins and completion flag from the Intent, awards session coins, builds the header
 * with progress and counts, and fills the expandable list of answered cards from
 * PracticeController. The order matters, because initUI creates the list header that confUI and
 * animateProgress dereference, and the coin award runs before confUI so that the shown coin count
 * includes it. Analytics are pushed on creation and again in onDestroy, using a summary timer
 * started in onCreate. From here the user can close, go home, review a card or start another
 * practice.
 */
package com.dratetia.smartflashcards.view.activity

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ExpandableListView
import android.widget.ExpandableListView.OnChildClickListener
import android.widget.ExpandableListView.OnGroupClickListener
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.dratetia.sfcapi.cont.FCCoinController
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseSyncCards
import com.dratetia.sfcapi.db.FCDatabaseSyncDecks
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.coin.CoinOffline
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.adapter.AdapterSummaryQuestions
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.apptentive.SFCAppTentiveManager
import com.dratetia.smartflashcards.apptentive.SFCApptentive
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.activity.base.ActivityPracticeCardBase
import com.dratetia.smartflashcards.view.utils.UIUtils

import java.util.ArrayList
import java.util.HashMap

class ActivitySummary : AppCompatActivity() {

    /**
     * Set in initValues; when it stays null the screen finishes and every later step is skipped,
     * so the !! uses below rely on this check.
     */
    private var selectedDeck: Deck? = null
    /**
     * Treated as a fraction of 1 and shown as a percentage, so 0.75 becomes 75.0.
     */
    private var score: Double = 0.toDouble()
    /**
     * Starts as the Intent value and grows by the session award in handlePointsAward before it is
     * shown and reported.
     */
    var noOfCoins: Int = 0
    /**
     * Inflated once in initUI and only attached to the list in confUI, so initUI must run first.
     */
    private var listHeader: View? = null


    private var expandableListTitle: ArrayList<String>? = null
    private var expandableListDetail: HashMap<String, ArrayList<PracticeCard>>? = null

    var hasCompletedSession: Boolean = false



    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_summary)

        initValues()
        // initValues has already called finish() in this case; returning here keeps the UI and
        // analytics code from running without a deck.
        if (selectedDeck == null) {
            return
        }
        initUI()

        // Must run before confUI so the coin label shows the updated noOfCoins.
        handlePointsAward()

        confUI()

        val event = SFCAnalyticsEvent()
        event.deck = selectedDeck

        event.cardsCorrect = PracticeController.correctCardArray.size.toString()
        event.cardsIncorrect = PracticeController.incorrectCardArray.size.toString()
        event.progressState = ((score / (1.0)) * 100).toString()

        SFCAnalyticsManager.pushScreenView(this@ActivitySummary, "Summary View", event)


        // Sends noOfCoins after the award, so this count includes the completed-session coins.
        SFCAnalyticsManager.pushPracticeEnd(this@ActivitySummary,
                SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivitySummary), noOfCoins)

        // Read and removed in onDestroy to report how long the summary was open.
        TaskTimerController.startTimer(TaskTimerController.TASK_SUMMARY)


        UIUtils.hideSoftKeyboard(this@ActivitySummary)


        SFCAppTentiveManager.sendEvent(this@ActivitySummary, SFCApptentive.EVENT_NAME_PRACTICE_SUMMARY_SCREEN)

        FCCoinController.syncAndGetCoins(this@ActivitySummary,
                FCDatabase.getAInstance(this@ActivitySummary),
                FCUserController.getCurrentUserId().toString())

    }

    fun initValues() {
        score = intent.getDoubleExtra(KEY_SCORE, 0.0)
        noOfCoins = intent.getIntExtra(KEY_COINS, 0)
        hasCompletedSession = intent.getBooleanExtra(KEY_HAS_COMPETED_SESSION, false)
        selectedDeck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivitySummary)

        if (selectedDeck == null) {
            finish()
            return
        }

    }

    /**
     * Adds the summary coins only for a completed session on a non-sample deck. For example, 10
     * coins from the Intent plus an event value of 5 gives 15. The toast and saveCoins both use
     * that same event value.
     */
    fun handlePointsAward() {
        //award points
        if (hasCompletedSession) {
            if (BLCommon.hasSampleDeckSelected(this@ActivitySummary)) {
                return
            }
            val currentCoins = FCCoinController.getCoinsForEvent(CoinOffline.EVENT_SUMMARY_PRACTICE, FCDatabase.getAInstance(this@ActivitySummary))
            noOfCoins += currentCoins
            UIUtils.showCustomToastCoins(this@ActivitySummary, "+" + currentCoins + " coins  ", "You've completed a practice session", 3000)

            FCCoinController.saveCoins(this@ActivitySummary, FCDatabase.getAInstance(this@ActivitySummary), CoinOffline.EVENT_SUMMARY_PRACTICE, false, FCUserController.getCurrentUserId().toString())
        }
    }


    fun initUI() {
        val inflater = LayoutInflater.from(this@ActivitySummary)
        // Inflated with no parent, because the header is later handed to the list with
        // addHeaderView.
        listHeader = inflater.inflate(R.layout.item_summary_list_view_header, null, false)


        // The same percentage formula as the analytics, kept as a Float for the progress bar.
        val myProgress = ((score / (1.0)) * 100).toFloat()
        val txtMyProgress = listHeader!!.findViewById(R.id.textViewMyProgress) as TextView
        txtMyProgress.contentDescription = "My Progress" + myProgress + "% completed"

        // The stored progress is truncated to an Int, so 75.9 is saved as 75.
        FCDatabase.getAInstance(this@ActivitySummary)
                .updateDeckProgress(this@ActivitySummary.selectedDeck!!, myProgress.toInt())

        val myProgressBar = listHeader!!.findViewById(R.id.progressBarMyProgress) as RoundCornerProgressBar


        // The secondary bar jumps straight to the new value while the primary bar is animated up
        // to it.
        myProgressBar.secondaryProgress = myProgress

        // Animates from the progress PracticeController held before the session to the new score.
        animateProgress(PracticeController.oldProgress.toFloat(), myProgress)
    }


    fun confUI() {

        expandableListDetail = PracticeController.getData()
        expandableListTitle = PracticeController.getCategories()

        //check if there are any cards to display
        if (expandableListTitle == null || expandableListDetail == null) {
            //do nothing
        } else {

            val expandableListAdapter = AdapterSummaryQuestions(this@ActivitySummary, expandableListTitle!!, expandableListDetail!!)

            val expandableListView = findViewById(R.id.expandableListViewCards) as ExpandableListView

            expandableListView.setAdapter(expandableListAdapter)

        }

        val tvTotalCount = listHeader!!.findViewById(R.id.textViewCardsCount) as TextView
        tvTotalCount.text = PracticeController.getTotalCount().toString()

        val tvCoinsCount = listHeader!!.findViewById(R.id.textViewCoinsCount) as TextView
        tvCoinsCount.text = noOfCoins.toString()
        // Sample decks earn no coins in handlePointsAward, so the coin row is hidden for them.
        if (BLCommon.hasSampleDeckSelected(this@ActivitySummary)) {
            val llResultItemCoins = listHeader!!.findViewById(R.id.activitySummery_resultItemCoins_linearLayout) as LinearLayout
            llResultItemCoins.visibility = View.GONE
        }

        //add header
        val expandableListView = findViewById(R.id.expandableListViewCards) as ExpandableListView

        expandableListView.addHeaderView(listHeader)


        val imageButtonClose = findViewById(R.id.imageButtonClose) as ImageButton
        imageButtonClose.setOnClickListener(View.OnClickListener {
            finish()

        })


        val buttonHome = findViewById(R.id.buttonHome) as Button

        buttonHome.setOnClickListener(View.OnClickListener {
            // The deck is read again at click time and decides which home tab opens: non-expert
            // decks open My Decks, expert decks open Expert Decks.
            val selectedDeck: Deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this@ActivitySummary)!!
            val type = if (selectedDeck.isExpert == false) R.id.navigationMyDecks else R.id.navigationExpertDecks
            UIUtils.openHome(this@ActivitySummary, type.toString())
        })

        val buttonPractice = findViewById(R.id.buttonPractice) as Button
        buttonPractice.setOnClickListener(View.OnClickListener { handlePractice() })

        expandableListView.setOnChildClickListener(OnChildClickListener { parent, v, groupPosition, childPosition, id ->
            val intent = Intent(this@ActivitySummary, ActivityPracticeCardsReview::class.java)
            // Group 0 is passed as KEY_STATE true and any other group as false, together with the
            // card's position inside its group, so the review screen can find the tapped card.
            if (groupPosition == 0) {
                intent.putExtra(Constants.KEY_STATE, true)
            } else {
                intent.putExtra(Constants.KEY_STATE, false)
            }
            intent.putExtra(Constants.KEY_POSITION, childPosition)

            startActivity(intent)
            // Returning false leaves the click unconsumed by this listener.
            return@OnChildClickListener false
        })

        expandableListView.setOnGroupClickListener(OnGroupClickListener { parent, v, groupPosition, id ->

            if (groupPosition == 0) {
                SFCAnalyticsManager.pushCardExpandEvent(this@ActivitySummary, this@ActivitySummary.selectedDeck!!, true)
            } else {
                SFCAnalyticsManager.pushCardExpandEvent(this@ActivitySummary, this@ActivitySummary.selectedDeck!!, false)
            }
            // Returning false lets the list carry out its normal expand or collapse after the
            // analytics event is sent.
            false
        })

        // Read once and reused for both of the pushes below.
        val practiceTime = TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_PRACTICE)

        SFCAnalyticsManager.pushSessionProgress(this@ActivitySummary, this@ActivitySummary.selectedDeck!!, PracticeController.getTotalCount().toString(), PracticeController.getCorrectCount().toString(), PracticeController.getIncorrectCount().toString(), ((score / (1.0)) * 100).toString(), practiceTime)

        SFCAnalyticsManager.pushPracticeSummary(this@ActivitySummary, this@ActivitySummary.selectedDeck!!, PracticeController.getTotalCount().toString(), PracticeController.getCorrectCount().toString(), PracticeController.getIncorrectCount().toString(), ((score / (1.0)) * 100).toString(), practiceTime, noOfCoins)


    }

    /**
     * When online, pending sync entries for the deck or for its cards block a new session and show
     * a toast. When offline, practice starts without that check. finish() runs in every branch, so
     * the summary closes even when no practice starts.
     */
    fun handlePractice() {

        // while online, pending sync activity for the deck or its cards blocks practice
        if (NetworkUtils.isNetworkConnected(this@ActivitySummary)) {
            if (FCDatabaseSyncDecks.getSyncActivityDeck(this@ActivitySummary.selectedDeck?.id.toString()).isNotEmpty()) {
                UIUtils.showCustomToast(this@ActivitySummary, "No cards to practice", Toast.LENGTH_LONG)
            } else if (FCDatabaseSyncCards.getSyncActivityCards(this@ActivitySummary.selectedDeck?.id.toString()).isNotEmpty()) {
                UIUtils.showCustomToast(this@ActivitySummary, "No cards to practice", Toast.LENGTH_LONG)
            } else {
                practice()
            }
        } else {
            practice()
        }
        finish()
    }

    fun practice() {
        // Unregisters from the bus before the practice screen is launched.
        BusManager.unregister(this@ActivitySummary)
        val helper = FCDatabase.getAInstance(this@ActivitySummary)
        val cards = helper.getCards(this@ActivitySummary.selectedDeck!!)

        // An empty deck shows a toast and opens nothing; the caller still finishes this screen.
        if (cards.isEmpty()) {
            UIUtils.showCustomToast(this@ActivitySummary, "No cards to practice", Toast.LENGTH_LONG)
            return
        }
        val intent = Intent(this@ActivitySummary, ActivityPracticeCards::class.java)

        // Only a completed session asks the next practice screen to handle the keep-practice
        // coins.
        if (hasCompletedSession) {
            intent.putExtra(ActivityPracticeCardBase.KEY_IS_NEED_TO_HANDLE_KEEP_PRACTICE_COINS, true)
        }
        startActivity(intent)

        SFCAnalyticsManager.pushPracticeNowClick(this@ActivitySummary, this@ActivitySummary.selectedDeck)


    }

    fun animateProgress(start: Float, end: Float) {

        val progress = listHeader!!.findViewById(R.id.progressBarMyProgress) as RoundCornerProgressBar

        // Drives the bar's "progress" property from start to end over 2000 ms.
        val animation = ObjectAnimator.ofFloat(progress, "progress", start, end)
        animation.duration = 2000
        animation.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Matches the early return in onCreate: no deck means no summary analytics and no timer to
        // read.
        if (selectedDeck == null) {
            return
        }

        SFCAnalyticsManager.pushTimeInSummary(this@ActivitySummary, selectedDeck!!,
                PracticeController.getTotalCount().toString(),
                PracticeController.getCorrectCount().toString(),
                PracticeController.getIncorrectCount().toString(),
                ((score / (1.0)) * 100).toString(),
                TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_SUMMARY))
    }

    /**
     * Extra names read in initValues; the activity that opens this screen must put its values
     * under these same keys.
     */
    companion object {

        val KEY_SCORE = "score"
        val KEY_COINS = "noOfCoins"

        val KEY_HAS_COMPETED_SESSION = "completedSesion"

    }

}
