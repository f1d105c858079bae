/*
 * Splits a term set into pages of up to three terms and shows one page at a time inside a
 * ViewFlipper. Each page is a MatchItemView that reports back through the Callback methods.
 * setValue builds the pages and updateView shows the page at pager. Each onValidationComplete then
 * adds and flips to the next page until none are left, after which either a summary is shown or
 * the listener receives onComplete with the feedback. pager holds one past the page on screen, so
 * getCurrentPosition, onResettingCards and the saved index all subtract one. Per-question feedback
 * lives in one map, saved with the page index, term order and card order.
 */
package com.dratetia.matchinggame

import android.content.Context
import android.os.Bundle
import android.os.Parcelable
import android.util.AttributeSet
import android.view.View
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.ViewFlipper
import com.dratetia.aquila.studytools.match.widget.MatchItemView
import com.dratetia.matchinggame.model.CardData
import com.dratetia.matchinggame.model.Feedback
import com.dratetia.matchinggame.model.MatchFeedback
import com.dratetia.matchinggame.model.TermDef
import com.solladex.samplematchinggame.model.TermDefSet

/**
 * View to display 3 match items at a time. This view is used for different pages & handling slider animations between them.
 */

class MatchView : RelativeLayout, MatchItemView.Callback {

    private var title: String? = null
    private var titleId: String? = null
    private var questionContainer: ViewFlipper? = null
    private var viewItem: MatchItemView? = null
    private var eventListener: MatchEventListener? = null
    /**
     * Term order used to build the pages; it is saved and restored so the pages are rebuilt in the
     * same order.
     */
    private var term_data: MutableList<TermDef>? = null
    /**
     * Index of the next page to open, so the page on screen is pager - 1; it goes past noOfBuckets
     * once the summary is shown.
     */
    private var pager = 0
    private var feedback: MutableMap<String, Feedback>? = null
    private var noOfBuckets = 0
    private var widgetType: WidgetType? = null
    /**
     * Card order of the restored page; only the page built by updateView receives it, while pages
     * opened by onValidationComplete are given null.
     */
    private var shuffledCards: ArrayList<CardData>? = null
    var termDefSet: TermDefSet? = null
        private set
    private val questionList = ArrayList<List<TermDef>>()
    private val number_of_card_displayed = 3
    val cardDisplayData: List<CardData>?
        get() = viewItem?.displayData

    constructor(context: Context) : super(context) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init(context)
    }

    constructor(context: Context, attrs: AttributeSet, defStyle: Int) : super(context, attrs, defStyle) {
        init(context)
    }

    override fun onSaveInstanceState(): Parcelable? {
        val bundle = Bundle()
        val superState = super.onSaveInstanceState()
        bundle.putParcelable(KEY_SUPER_STATE, superState)
        // Stores the index of the page on screen, so that after a restore updateView rebuilds that
        // same page.
        bundle.putInt(KEY_VIEW_INDEX, pager - 1)
        bundle.putParcelableArrayList(KEY_TERM_DEF, term_data as ArrayList<out Parcelable>?)
        // Card order is saved only while a page is on screen; once the summary has pushed pager
        // past noOfBuckets, null is stored.
        bundle.putParcelableArrayList(KEY_SHUFFLED_CARD, if (pager <= noOfBuckets) viewItem?.displayData else null)

        Feedback.writeToBundle(feedback, bundle, TAG)
        return bundle
    }

    override fun onRestoreInstanceState(state: Parcelable) {

        val viewState: Parcelable?
        if (state is Bundle) {
            pager = state.getInt(KEY_VIEW_INDEX)
            term_data = state.getParcelableArrayList<TermDef>(KEY_TERM_DEF)
            shuffledCards = state.getParcelableArrayList<CardData>(KEY_SHUFFLED_CARD)

            feedback = Feedback.from(state, TAG)
            // Every restored value is turned into a MatchFeedback, matching what setValue does
            // with a passed-in map.
            feedback = wrap(feedback)

            viewState = state.getParcelable<Parcelable>(KEY_SUPER_STATE)
            // Falls back to the empty state when no parent state was stored.
            super.onRestoreInstanceState(viewState ?: View.BaseSavedState.EMPTY_STATE)
        } else {
            super.onRestoreInstanceState(View.BaseSavedState.EMPTY_STATE)
        }

    }

    private fun init(context: Context) {
        val parent = View.inflate(context, R.layout.view_studytools_match, this)
        questionContainer = parent.findViewById(R.id.question_container)
    }

    fun setTitleId(title: String, id: String) {
        this.title = title
        titleId = id
    }

    /**
     * Data will be loaded here
     */
    fun setValue(termDefSet: TermDefSet?, lastVisitedIndex: Int, displayData: List<CardData>?, feedbackMap: MutableMap<String, Feedback>?, receivedWidgetType: WidgetType) {
        this.termDefSet = termDefSet
        // -1 keeps the current page
        if (lastVisitedIndex != -1)
            pager = lastVisitedIndex
        if (feedbackMap != null)
            feedback = wrap(feedbackMap)
        if (displayData != null)
            shuffledCards = ArrayList(displayData)
        if (termDefSet != null) {
            // A term order restored from saved state takes precedence over the set's own order.
            if (term_data == null)
                term_data = ArrayList(termDefSet.items)

            widgetType = receivedWidgetType
            // Chunks term_data into pages of number_of_card_displayed terms; for 7 terms this
            // gives indices 0-2, 3-5 and 6, so noOfBuckets is 3.
            var i = 0
            while (i < term_data!!.size) {
                val arr = if (term_data!!.size > i + number_of_card_displayed)
                    ArrayList(term_data!!.subList(i, i + number_of_card_displayed))
                else
                    ArrayList(term_data!!.subList(i, term_data!!.size))

                questionList.add(arr)
                i += number_of_card_displayed
            }
            noOfBuckets = questionList.size
        }
    }

    /**
     * show the current page, or the summary once all pages are done
     */
    fun updateView() {
        // Once every page has been shown, the summary is displayed and pager moves past
        // noOfBuckets.
        if (pager >= noOfBuckets) {
            displayStandAloneSummary()
            pager++
        } else {
            val viewItem = MatchItemView(context)
            viewItem.setData(questionList[pager], shuffledCards)
            viewItem.callback = this
            this.viewItem = viewItem
            // For example, with 6 saved cards and 3 attempts on the rebuilt page, this view is not
            // added to the flipper; pager moves on and onValidationComplete opens the following
            // page or ends the game.
            if (shuffledCards != null && viewItem.attemptCount == shuffledCards!!.size / 2) {
                pager++
                onValidationComplete()
            } else {
                if (eventListener != null)
                    eventListener!!.onPageChanged(pager, noOfBuckets)

                questionContainer!!.addView(viewItem)
                pager++
            }
        }
    }

    fun setEventListener(eventListener: MatchEventListener) {
        this.eventListener = eventListener
    }

    /**
     * notify the listener of the current page when the cards are reset
     */
    override fun onResettingCards() {
        if (eventListener != null)
            // pager already points past the shown page, so pager - 1 is the page being reset.
            eventListener!!.onPageChanged(pager - 1, noOfBuckets)
    }

    /**
     * move to the next page, or finish with the summary or the completion callback
     */
    override fun onValidationComplete() {
        if (pager < noOfBuckets) {
            if (eventListener != null) {
                eventListener!!.onPageChanged(pager, noOfBuckets)
                eventListener!!.onCardSelected(pager)
            }
            val viewItem = MatchItemView(context)
            // New pages get no saved card order.
            viewItem.setData(questionList[pager], null)
            viewItem.callback = this
            this.viewItem = viewItem
            pager++
            questionContainer!!.addView(viewItem)
            // showNext moves the flipper from the previous page to the one just added.
            questionContainer!!.showNext()

        } else {
            if (WidgetType.STAND_ALONE == widgetType) {
                displayStandAloneSummary()
                pager++
            } else {
                // Non-stand-alone widgets hand the whole feedback map to the listener instead of
                // showing a summary; the listener is dereferenced with !! here, so it has to be
                // set.
                eventListener!!.onComplete(feedback)
            }
        }
    }

    override fun onAttempt(questionId: String, term: String, status: Int, pointsGained: Int, bonusGained: Int, cascadeEvent: Boolean) {
        // The map is created on the first attempt and is the same instance returned by
        // getFeedbackMap and getFeedback.
        var feedback = feedback
        if (feedback == null) {
            feedback = HashMap()
            this.feedback = feedback
        }

        // Lookup is by questionId only; term plays no part.
        var currentFeedback: Feedback? = getFeedback(questionId, term)
        // A successful entry is never overwritten, so later attempts on it are ignored.
        if (!(currentFeedback != null && currentFeedback.status == Feedback.SUCCESSFUL)) {
            if (currentFeedback == null) {
                currentFeedback = MatchFeedback.create(questionId, status, 0)
            } else {
                currentFeedback = MatchFeedback.wrap(currentFeedback)
            }

            currentFeedback?.let {
                // Status and points are replaced, not added, while attempts grows by one per
                // unsuccessful try. For example, two failures followed by a success leave attempts
                // at 3 before the reset below sets it to 0.
                it.status = status
                it.attempts++
                it.points = pointsGained
                this.feedback!![questionId] = it
            }
        }

        // A success resets the attempt count of every entry, not just this one.
        if (status == Feedback.SUCCESSFUL) {
            // This also runs when the question was already successful, so a repeated success still
            // clears every count.
            for (entry in this.feedback!!) {
                val feedback1 = entry.value
                feedback1.attempts = 0
                entry.setValue(feedback1)
            }
        }

        // The listener is told only when the item view asks for it.
        if (cascadeEvent) {
            eventListener!!.onAttempt(term, status, pointsGained, bonusGained)
        }
    }

    override fun getFeedbackMap(): MutableMap<String, Feedback>? {
        return feedback
    }

    override fun getFeedback(questionId: String, term: String): Feedback? {
        return if (feedback != null) {
            feedback!![questionId]
        } else {
            null
        }
    }

    fun getFeedback(): MutableMap<String, Feedback>? {
        return feedback
    }

    override fun getPageCount(): Int {
        return noOfBuckets
    }

    override fun getCurrentPosition(): Int {
        // One less than pager, which is the page on screen.
        return pager - 1
    }

    private fun wrap(feedback: MutableMap<String, Feedback>?): MutableMap<String, Feedback>? {
        val keys = feedback?.keys

        // Values are only replaced for existing keys, so writing while iterating the key set does
        // not change the map's structure; a null from MatchFeedback.wrap throws.
        if (keys != null && !keys.isEmpty()) {
            for (key in keys) {
                feedback!![key] = MatchFeedback.wrap(feedback[key])!!
            }
        }
        return feedback
    }

    /**
     * display summary view for stand alone widget after completed
     */
    @Deprecated("")
    private fun displayStandAloneSummary() {
        val completionView = View.inflate(context, R.layout.view_studytools_match_summary, null)

        val count = completionView.findViewById<TextView>(R.id.term_count)
        val doneButton = completionView.findViewById<Button>(R.id.done_button)
        doneButton.setOnClickListener { eventListener?.onDoneClicked() }

        // Shows the number of terms across all pages, and the listener receives -1 as the selected
        // card index.
        count.text = term_data!!.size.toString()
        eventListener!!.onCardSelected(-1)
        questionContainer!!.addView(completionView)
        questionContainer!!.showNext()
    }

    companion object {
        protected val KEY_SUPER_STATE = "MatchView.parentState"
        protected val KEY_VIEW_INDEX = "MatchView.viewIndex"
        protected val KEY_TERM_DEF = "MatchView.termDef"
        protected val KEY_SHUFFLED_CARD = "MatchView.shuffleCard"
        private val TAG = "MatchingGame"
    }

    enum class WidgetType {
        TINY_QUIZ, STAND_ALONE
    }
}
