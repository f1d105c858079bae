/*
 * Lets the user edit an auto-made card by marking which words of its question are blanks. onCreate
 * loads the currently selected card and shows its prompt with the first answer option highlighted
 * in an editable field. The second tab rebuilds a SelectableTextView from that field, and the user
 * picks blanks there. saveCard joins the chosen blanks into the answer, and requestSaveCard builds
 * a replacement card and hands it to SyncManager. The screen closes only when a SyncFinishEvent
 * arrives on the bus while the activity is resumed.
 */
package com.dratetia.smartflashcards.view.activity

import android.graphics.Color
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.BackgroundColorSpan
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.Gravity
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.accessibility.AccessibilityEvent
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat

import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.SyncFinishEvent
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.card.Answer
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.sfcapi.db.models.card.Option
import com.dratetia.sfcapi.db.models.card.Question
import com.dratetia.sfcapi.db.models.card.Stats
import com.dratetia.sfcapi.util.bl.BLCommon
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.analytics.TaskTimerController
import com.dratetia.smartflashcards.view.custom.selectableTextView.SelectableTextView
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

import io.realm.RealmList

import kotlinx.android.synthetic.main.activity_edit_card_auto.*

import java.util.StringTokenizer

class ActivityEditCardAuto : AppCompatActivity() {

    /**
     * Set once a save starts; onPrepareOptionsMenu reads it to disable the home and save items so
     * a second save cannot be started.
     */
    var isSaving = false
    /**
     * The card being edited; requestSaveCard copies its identity fields (id, tempId, deckId,
     * createdAt and creator fields) into the replacement card.
     */
    lateinit var mCard: Card
    /**
     * Warning toast built lazily and reused; set back to null when the back tab opens with a
     * non-blank question, so the next warning builds a fresh toast.
     */
    private var mToastWarning: Toast? = null
    /**
     * Replaced by a new instance on every setSelectableText call; saveCard reads its blanks and
     * question, so it must have been built first, which initUI does.
     */
    lateinit var selectableTextView: SelectableTextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_edit_card_auto)
        // The !! throws if no card is currently selected, so this screen needs a selected card
        // before it starts.
        mCard = SmartFlashCardsApplication.getCurrentlySelectedCard(this)!!
        initUI()
        // This timer measures editing time; requestSaveCard reads and removes it for the save
        // analytics event.
        TaskTimerController.startTimer(TaskTimerController.TASK_CARD_EDIT)
    }

    private fun initUI() {
        toolbar.title = getString(R.string.screen_title_edit_card)
        toolbar.contentDescription = getString(R.string.screen_title_edit_card)

        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        tabHost.setup()
        var tabSpec = tabHost.newTabSpec(getString(R.string.text_front_question))
        tabSpec.setContent(R.id.tabFront)
        tabSpec.setIndicator(getString(R.string.text_front_question))
        tabHost.addTab(tabSpec)

        tabSpec = tabHost.newTabSpec(getString(R.string.text_back_answer))
        tabSpec.setContent(R.id.tabBack)
        tabSpec.setIndicator(getString(R.string.text_back_answer))
        tabHost.addTab(tabSpec)

        tabHost.tabWidget.getChildAt(0).setBackgroundResource(R.drawable.drawable_tab_item_background)
        tabHost.tabWidget.getChildAt(1).setBackgroundResource(R.drawable.drawable_tab_item_background)

        // The selected tab's title is white and the other uses the accent colour; the tab listener
        // swaps these when the tab changes.
        tabHost.tabWidget.getChildAt(0).findViewById<TextView>(android.R.id.title).setTextColor(Color.WHITE)
        tabHost.tabWidget.getChildAt(1).findViewById<TextView>(android.R.id.title).setTextColor(ContextCompat.getColor(this, R.color.colorAccent))


        tabHost.tabWidget.getChildAt(0).findViewById<TextView>(android.R.id.title).isAllCaps = false
        tabHost.tabWidget.getChildAt(1).findViewById<TextView>(android.R.id.title).isAllCaps = false

        tabHost.setOnTabChangedListener { _ ->

            when (tabHost.currentTab) {
                0 -> {
                    tabHost.tabWidget.getChildAt(0).findViewById<TextView>(android.R.id.title).setTextColor(Color.WHITE)
                    tabHost.tabWidget.getChildAt(1).findViewById<TextView>(android.R.id.title).setTextColor(ContextCompat.getColor(this@ActivityEditCardAuto, R.color.colorAccent))
                }

                1 -> {
                    tabHost.tabWidget.getChildAt(0).findViewById<TextView>(android.R.id.title).setTextColor(ContextCompat.getColor(this@ActivityEditCardAuto, R.color.colorAccent))
                    tabHost.tabWidget.getChildAt(1).findViewById<TextView>(android.R.id.title).setTextColor(Color.WHITE)
                    // The selectable view is rebuilt from the current edit text before the blank
                    // check, so it is refreshed even when the switch is then refused.
                    setSelectableText()

                    if (!editTextQuestion.text.isNullOrBlank()) {
                        UIUtils.hideSoftKeyboard(this@ActivityEditCardAuto)
                        mToastWarning?.cancel()
                        mToastWarning = null
                    } else {
                        // A blank question forces the user back to the front tab, so the back tab
                        // is never left open with nothing to select.
                        tabHost.currentTab = 0
                        showWarningToast(R.string.error_question_cant_be_empty)
                    }
                }
            }
        }
        tabHost.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_SELECTED)


        // Needs the card to have an answer with at least one option: a null answer or options list
        // throws at the !!, and an empty list fails on index 0.
        val question = getQuestionWithAnswer(mCard.question?.prompt.toString(), mCard.answer?.options!![0].value.toString())


        editTextQuestion.setText(question)
        setSelectableText()

    }

    /**
     * Splits the prompt on underscores, collapsing runs of them. It inserts the answer before the
     * last non-space piece and highlights it with accent-background and white-text spans. For
     * example, "The ___ is blue" with answer "sky" gives "The sky is blue" with spans over [4, 8),
     * which is the answer and the space after it. A prompt without underscores, such as "Capital
     * of France", gets the answer in front: "Paris Capital of France" with spans over [0, 5).
     */
    fun getQuestionWithAnswer(question: String, answer: String): SpannableString {
        Log.e("Question-", question)

        val st = StringTokenizer(question, "_")
        var formattedQuestion = ""
        var index = 0
        var ending = false
        var start = 0
        var end = 0
        while (st.hasMoreElements()) {
            val firstHalf = st.nextElement().toString()
            // Pieces that are exactly one space, such as what is left after a trailing underscore,
            // are skipped and not counted in index.
            if (firstHalf != " ") {
                // the answer is placed in front of the last part of the question
                if (!st.hasMoreElements()) {
                    var answerPart = " $answer "
                    if (formattedQuestion.isEmpty()) {
                        answerPart = "$answer "
                        start = 0
                    } else {
                        start = formattedQuestion.length + 1
                    }
                    formattedQuestion += answerPart
                    end = answerPart.length + start - 1
                    ending = true
                }

                if (formattedQuestion.isNotEmpty() && !formattedQuestion.endsWith(" ")) formattedQuestion += " "
                formattedQuestion += firstHalf.trim()
                index++
            }
        }

        // Covers a single counted piece whose last token was a skipped space, such as "What is ___
        // ". Here the answer is added at the end, since no piece came after the blank. If neither
        // branch places the answer, start and end stay 0 and both spans are empty.
        if (index == 1 && !ending) {
            val answerPart = " $answer"
            start = formattedQuestion.length + 1
            formattedQuestion += answerPart
            end = answerPart.length + start - 1
        }
        val spannableStr = SpannableString(formattedQuestion)
        spannableStr.setSpan(BackgroundColorSpan(ContextCompat.getColor(this, R.color.colorAccent)), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        val foregroundColorSpan = ForegroundColorSpan(Color.WHITE)
        spannableStr.setSpan(foregroundColorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        Log.e("Question Formatted-", spannableStr.toString())
        return spannableStr
    }

    private fun showWarningToast(message: Int) {
        // Once built, the toast is reused and its text is set to the given message id each time.
        if (mToastWarning == null) {
            mToastWarning = Toast.makeText(this, message, Toast.LENGTH_LONG)
            val mToastText = mToastWarning?.view?.findViewById<TextView>(android.R.id.message)
            mToastText?.textSize = 18f
            mToastText?.setTextColor(Color.DKGRAY)
            mToastText?.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_warning_black_24dp, 0, 0, 0)
            mToastText?.gravity = Gravity.CENTER
            mToastText?.compoundDrawablePadding = 0
            mToastWarning?.view?.setBackgroundColor(Color.WHITE)
        }
        mToastWarning?.setText(message)
        mToastWarning?.show()
    }

    private fun setSelectableText() {
        // The container holds only one selectable view at a time, so the old one is removed before
        // a new one is added.
        selectableTextViewContainer.removeAllViews()

        selectableTextView = SelectableTextView(this@ActivityEditCardAuto)
        selectableTextView.text = editTextQuestion.text.toString()

        selectableTextView.textSize = 16f
        selectableTextViewContainer.addView(selectableTextView)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_new_card, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            android.R.id.home -> finish()

            R.id.save -> saveCard()
        }

        // Calls super even after handling home or save, so the item is also passed on to the
        // default handling.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        val homeItem = menu?.findItem(android.R.id.home)
        val saveItem = menu?.findItem(R.id.save)

        if (isSaving) {
            homeItem?.isEnabled = false
            saveItem?.isEnabled = false
        }

        return super.onPrepareOptionsMenu(menu)
    }

    private fun saveCard() {
        UIUtils.hideSoftKeyboard(this)
        /*validating fields*/
        if (editTextQuestion.text.isNullOrEmpty()) {
            editTextQuestion.error = getString(R.string.error_front_and_back_empty)
            tabHost.currentTab = 0
            return
        } else {

            editTextQuestion.error = null
        }

        // If the question was edited after the back tab was last opened, the view is rebuilt so
        // its blanks match the current text.
        if (selectableTextView.text.toString() != editTextQuestion.text.toString()) {
            setSelectableText()
        }

        var answer = ""
        // Blanks are joined with single spaces: blanks "Paris" and "France" give the answer "Paris
        // France".
        for (blank in selectableTextView.blanks) {

            answer += "$blank "
        }


        answer = answer.trim()

        val question = selectableTextView.question
        if (selectableTextView.blanks.size > 0) {
            // Locks the screen first: the field and up button are disabled and
            // invalidateOptionsMenu makes onPrepareOptionsMenu disable the menu items while the
            // save runs.
            isSaving = true
            editTextQuestion.isEnabled = false
            supportActionBar?.setDisplayHomeAsUpEnabled(false)
            invalidateOptionsMenu()

            progressView.visibility = View.VISIBLE
            progressView.findViewById<TextView>(R.id.label).text = "Saving.."
            requestSaveCard(question, answer)
        } else {
            showWarningToast(R.string.error_please_select_blanks)
        }

    }

    /**
     * Builds a new card rather than changing mCard. It reuses mCard's id and tempId so
     * SyncManager.updateCard targets the same card. creatorId becomes the current user and
     * updatedAt the current time. The question comes from the selectable view, and the answer is
     * stored as one text option with id "1", which correctAnswerIndex 0 points to. The activity
     * stays open here and finishes in onSyncFinished.
     */
    private fun requestSaveCard(questionStr: String, answerStr: String) {

        val taskCard = Card()
        val question = Question()
        val stats = Stats()
        val answer = Answer()
        taskCard.question = question
        taskCard.stats = stats
        taskCard.answer = answer

        taskCard.creatorId = FCUserController.getCurrentUserId()
        taskCard.deckId = mCard.deckId
        taskCard.id = mCard.id
        taskCard.creatorPlatform = mCard.creatorPlatform
        taskCard.creatoredType = mCard.creatoredType
        taskCard.creatoredSource = mCard.creatoredSource
        taskCard.createdAt = mCard.createdAt
        taskCard.updatedAt = BLCommon.getCurrentMobileTime()
        taskCard.tempId = mCard.tempId

        taskCard.setQuestionText(questionStr)
        taskCard.question?.kind = "SHORT_ANSWER"
        taskCard.question?.url = "http://somehost/someimg.jpg"
        taskCard.question?.prompt = questionStr
        taskCard.question?.media = "TEXT"
        taskCard.question?.promptType = "TEXT"
        taskCard.answer?.options = RealmList<Option>()
        taskCard.answer?.correctAnswerIndex = 0
        val option = Option()
        option.type = "TEXT"
        option.value = answerStr
        option.caseSensitive = false
        option.id = 1.toString()
        taskCard.answer?.options?.add(option)
        SyncManager.updateCard(this, taskCard)

        // Reading the time removes the edit timer started in onCreate.
        val timeSpent = TaskTimerController.getSpendTimeAndRemoveTimer(TaskTimerController.TASK_CARD_EDIT)

        SFCAnalyticsManager.pushCardEditSaveEvent(this, taskCard, SmartFlashCardsApplication.getCurrentlySelectedDeck(this), timeSpent)

        //send screen view for analytics
        val event = SFCAnalyticsEvent()
        event.deck = SmartFlashCardsApplication.getCurrentlySelectedDeck(this)
        event.card = taskCard
        SFCAnalyticsManager.pushScreenView(this, "Edit Auto Cards View", event)
    }


    /**
     * Closes the screen when sync reports it has finished; Otto delivers this only while the
     * activity is registered, that is between onResume and onPause.
     */
    @Subscribe
    fun onSyncFinished(event: SyncFinishEvent) {
        finish()
    }

    override fun onResume() {
        super.onResume()
        // Registration is paired with the unregister in onPause, so a SyncFinishEvent posted while
        // the activity is paused does not reach it.
        BusManager.register(this)
    }

    override fun onPause() {
        super.onPause()
        BusManager.unregister(this)
    }


}
