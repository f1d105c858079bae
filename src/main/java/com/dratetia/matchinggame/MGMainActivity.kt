/*
 * Runs one matching-game session over term/definition cards passed in the launching intent, shows
 * a running point total in the toolbar menu, and hands off to MGSummaryActivity when the session
 * ends. onCreate wraps the cards in a TermDefSet, gives it to the match view and registers a
 * listener. That listener retitles the toolbar for each page and each attempt, adds points, and
 * opens the summary when the match view reports completion. pointsGained is the shared score:
 * initValues seeds it from the intent, each attempt raises it, and openSummaryScreen reports it.
 * The points widgets exist only after onPrepareOptionsMenu binds them, so point updates made
 * before then change nothing on screen.
 */
package com.dratetia.matchinggame

import android.animation.ObjectAnimator
import android.app.AlertDialog
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dratetia.matchinggame.model.Feedback
import com.dratetia.matchinggame.model.ItemSummary
import com.dratetia.matchinggame.model.TermDef
import com.solladex.samplematchinggame.IntTextValueProperty
import com.solladex.samplematchinggame.model.TermDefSet

import kotlinx.android.synthetic.main.activity_main_mg.*

class MGMainActivity : AppCompatActivity() {

    // Star and points views are taken from the menu item's action view in onPrepareOptionsMenu and
    // stay null until then.
    private var imageViewStarEnd: ImageView? = null
    private var imageViewStarStart: ImageView? = null
    private var pointsView: TextView? = null
    // Replaced in onCreate by the card list from the intent; openSummaryScreen builds one summary
    // row per entry.
    var listTermDefs: java.util.ArrayList<TermDef> = arrayListOf()

    var deckTitle: String = ""
    var deckId: String = ""
    // Running session score; it starts from the intent value rather than zero, so points carried
    // in are part of the reported score.
    private var pointsGained: Int = 0
    private var isNeedToHandleKeepPracticeCoins: Boolean = false

    companion object {
        val KEY_CARD_LIST = "cardlist"

        val KEY_DECK_TITLE = "deckTitle"

        val KEY_DECK_ID = "deckId"

        val ACTIVITY_REQUEST_CODE = 100

        val KEY_NO_COINS_FROM_KEEP_PRACTICE = "KeepPracticeCoins"
        /**
         * Held in the companion object, so one hook is shared by every instance; when it is null,
         * attempts and session ends notify no one.
         */
        var matchingGameInteraction: MatchingGameInteraction? = null


    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_mg)
        // Seeds pointsGained before the match view exists, so every attempt adds to the carried-in
        // value.
        initValues()
        setToolbarTitle(" ", ContextCompat.getColor(this, R.color.studytools_text))
        setSupportActionBar(toolbar)
        supportActionBar?.setHomeAsUpIndicator(R.drawable.ic_close_black_24dp)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        listTermDefs = intent.getParcelableArrayListExtra(KEY_CARD_LIST)
        deckTitle = intent.getStringExtra(KEY_DECK_TITLE)
        deckId = intent.getStringExtra(KEY_DECK_ID)
        val termDefSet = TermDefSet()
        termDefSet.caption = deckTitle
        termDefSet.id = "id1"
        termDefSet.title = deckTitle
        termDefSet.items = listTermDefs
    val listener = object : MatchEventListener {
            // pageIndex is zero-based, so index 0 of 3 pages is formatted as page 1 of 3.
            override fun onPageChanged(pageIndex: Int, totalPages: Int) {

                val title = getString(
                    R.string.studytools_toolbar_title,
                    pageIndex + 1,
                    totalPages
                )
                setToolbarTitle(title, ContextCompat.getColor(this@MGMainActivity, R.color.studytools_text))
            }

            override fun onComplete(feedbackMap: Map<String, Feedback>) {
                Log.d("trst", "test")
                // Passes true because the match view reported the session as finished, unlike the
                // close button, which passes false.
                this@MGMainActivity.openSummaryScreen(feedbackMap, true)
            }

            override fun onCardSelected(position: Int) {

            }

            override fun onDoneClicked() {

            }

            override fun onAttempt(
                    term: String,
                    status: Int,
                    pointsGained: Int,
                    bonusGained: Int
            ) {

                // Runs before the total is raised so the animation starts at the old value; a
                // total of 10 plus a gain of 5 counts up from 10 to 15.
                incrementPoints(this@MGMainActivity.pointsGained, pointsGained, true)
                this@MGMainActivity.pointsGained += pointsGained
                // The shared hook and the star animation fire only for a positive gain, but the
                // counter and title update on every attempt.
                if (pointsGained > 0) {
                    matchingGameInteraction?.onAttempt(pointsGained)
                    UtilAnimateScore.animate(pointsView, imageViewStarStart, imageViewStarEnd)
                }

                // Any status other than Feedback.SUCCESSFUL gets the incorrect colour and the
                // try-again text.
                val titleColor = ContextCompat.getColor(this@MGMainActivity,
                        if (status == Feedback.SUCCESSFUL) {
                            R.color.tinyquiz_match_title_correct
                        } else {

                            R.color.tinyquiz_match_title_incorrect
                        })
                val title = getString(if (status == Feedback.SUCCESSFUL) R.string.correct else R.string.try_again)
                setToolbarTitle(title, titleColor)

            }
        }
        tiny_quiz_match.setEventListener(listener)
        tiny_quiz_match.setValue(
                termDefSet,
                -1,
                null,
                null,
                MatchView.WidgetType.TINY_QUIZ
        )
        tiny_quiz_match.updateView()
        showPopUp()
    }

    fun initValues() {
        pointsGained = intent.getIntExtra(MGMainActivity.KEY_NO_COINS_FROM_KEEP_PRACTICE, 0)
    }

    // The close button ends the session early, with whatever feedback the match view holds and
    // hasCompletedSession false.
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            openSummaryScreen(tiny_quiz_match.getFeedback(),false)
        }
        return super.onOptionsItemSelected(item)
    }

    // Builds one data row per card, inserts a header row carrying the session score at index 0,
    // notifies the shared hook, then starts the summary screen and finishes this activity so the
    // game is removed from the back stack.
    fun openSummaryScreen(feedBackMap: Map<String, Feedback>?,hasCompletedSession : Boolean) {
        val summaryItems = ArrayList<ItemSummary>()
        val score = pointsGained
        for (termDef in listTermDefs) {
            val listItem = ItemSummary()
            listItem.type = ItemSummary.ITEM_TYPE_DATA
            listItem.answer = termDef.term.text
            listItem.question = termDef.definition.text
            listItem.score = 0
            listItem.attempts = 0
            // A card with no feedback entry, or a null or empty map, keeps a score of 0 and 0
            // attempts.
            if (feedBackMap != null && !feedBackMap.isEmpty() && feedBackMap.containsKey(termDef.id)) {
                    listItem.score = feedBackMap[termDef.id]!!.points
                    listItem.attempts = feedBackMap[termDef.id]!!.attempts
                    Log.d("Summary", "Question id-" + termDef.id)
                    Log.d("Summary", "Question -" + termDef.definition)
                    Log.d("Summary", "Score -" + listItem.score)
                    Log.d("Summary", "Attempts -" + listItem.attempts)
                }
            summaryItems.add(listItem)
        }
        val summaryHeaderItem = ItemSummary()
        summaryHeaderItem.type = ItemSummary.ITEM_TYPE_HEADER
        summaryHeaderItem.score = score.toInt()
        // The header goes to index 0 so it comes before the per-card rows.
        summaryItems.add(0, summaryHeaderItem)
        matchingGameInteraction?.onSessionCompleted(hasCompletedSession,score)
        val intent = Intent(this@MGMainActivity, MGSummaryActivity::class.java)
        intent.putExtra(MGSummaryActivity.KEY_DECK_TITLE, deckTitle)
        intent.putExtra(MGSummaryActivity.KEY_LIST_SUMMARY_ITEMS, ArrayList<ItemSummary>(summaryItems))
        intent.putExtra(KEY_DECK_ID, deckId)
        intent.putExtra(KEY_CARD_LIST, listTermDefs)
        intent.putExtra(MGSummaryActivity.KEY_HAS_USER_COMPLETED_THE_SESSION,hasCompletedSession)
        startActivityForResult(intent, MGSummaryActivity.ACTIVITY_REQUEST_CODE)

        finish()
    }

    // Shows the notice only for decks whose flag is not yet set, and sets the flag only when OK is
    // pressed. Because the dialog cannot be cancelled, OK is the only way to close it.
    fun showPopUp(){
        if(!BLCommonMG.hasMatchingGamePopUpShown(this, deckId!!)) {
            var builder: AlertDialog.Builder = AlertDialog.Builder(this)
            builder.setMessage("Some cards may be excluded from the Matching Game due to formatting, so make sure to use Practice mode to study this entire deck")
            builder.setCancelable(false)
            builder.setPositiveButton(getString(R.string.common_text_ok), object : DialogInterface.OnClickListener {
                override fun onClick(di: DialogInterface?, i: Int) {
                    BLCommonMG.setMatchingGamePopUpStatus(this@MGMainActivity, deckId!!)
                }
            })
            var alert: AlertDialog = builder.create()
            alert.show()

        }
    }

    fun setToolbarTitle(title: String, color: Int) {
        toolbar.title = title
        toolbar.setTitleTextColor(color)
    }

    // The null check limits binding to the first preparation that finds the points item. The stars
    // stay hidden until an attempt animates them, and the current total is shown without
    // animation.
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val itemPoints = menu?.findItem(R.id.action_points)

        if (pointsView == null && itemPoints != null) {
            itemPoints.actionView.apply {
                pointsView = findViewById(R.id.points)
                imageViewStarStart = findViewById(R.id.imageViewStarStart)
                imageViewStarEnd = findViewById(R.id.imageViewStarEnd)
                imageViewStarStart?.visibility = View.INVISIBLE
                imageViewStarEnd?.visibility = View.INVISIBLE
            }
            incrementPoints(0, pointsGained, false)
        }
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_studytools_matching, menu)
        return true
    }

    // Shows from + by in the points view, either counted up over 300 ms through
    // IntTextValueProperty or set at once. The accessibility description always gets the final
    // value, for example 15 when from is 10 and by is 5. If the view is not bound yet, nothing
    // changes.
    private fun incrementPoints(from: Int, by: Int, animate: Boolean) {
        pointsView?.apply {
            if (animate) {
                ObjectAnimator.ofInt(this, IntTextValueProperty(), from, from + by).apply {
                    duration = 300
                    interpolator = DecelerateInterpolator()
                    start()
                }
            } else {
                text = (from + by).toString()
            }
        }
        pointsView?.contentDescription = getString(R.string.studytools_coins, from + by)
    }
}
