/*
 * Shows six cards, one term card and one definition card per TermDef, lets the user pick two, and
 * judges each pair. setData builds or restores the cards, onClick collects selections, and
 * evaluate either scores a correct pair, fades it and shows a point bubble, or shakes a wrong pair
 * and resets it after RESET_DELAY_IN_MILLIS, reporting both outcomes through Callback.
 * selectedCards, attemptCount and each CardData's isSelected and isVisible flags must stay in step
 * through these steps.
 */
package com.dratetia.aquila.studytools.match.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.view.accessibility.AccessibilityEvent
import android.view.accessibility.AccessibilityManager
import android.widget.FrameLayout
import com.dratetia.aquila.studytools.match.widget.MatchCardView.State
import com.dratetia.matchinggame.R
import com.dratetia.matchinggame.model.CardData
import com.dratetia.matchinggame.model.Feedback
import com.dratetia.matchinggame.model.TermDef
import com.solladex.samplematchinggame.PointBubbleView
import java.util.Collections

/**
 * <p>Represents a single Match Pair card item. Each item contains 6 cards
 * for users to match terms with their definitions.</p>
 * <p>Field {@code termDefs} contains a reference to this item's {@link TermDef} list. The list is
 * null by default and is set through {@code setData}.</p>
 */
class MatchItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : FrameLayout(context, attrs, defStyleAttr), View.OnClickListener {

    /**
     * Holds at most two cards: onClick refuses a third, and the list is emptied only when the fade
     * ends or the reset delay runs.
     */
    private val selectedCards: ArrayList<MatchCardView> = ArrayList(2)

    private val root: FrameLayout
    /**
     * Cards in the order they are bound to cardViews; passing it back into setData keeps that
     * order and each card's flags instead of reshuffling.
     */
    var displayData: ArrayList<CardData>? = null
        private set
    private var cardViews: List<MatchCardView>? = null
    private var pointBubbleView: PointBubbleView? = null
    var termDefs: List<TermDef>? = null
        private set
    /**
     * Counts matched pairs: setData rebuilds it from the hidden cards and evaluate raises it on
     * each correct match.
     */
    var attemptCount: Int = 0
    var callback: Callback? = null

    companion object {
        const val RESET_DELAY_IN_MILLIS: Long = 600
        const val BONUS_POINTS: Int = 500
        /**
         * Points for a correct pair, indexed by total attempts so far (0, 1, 2, 3 or more); which
         * table applies depends on how many cards are still visible.
         */
        private val POINTS_WHEN_6: IntArray = intArrayOf(5, 2, 1, 0)
        private val POINTS_WHEN_4: IntArray = intArrayOf(5, 2, 1, 1)
        private val POINTS_WHEN_2: IntArray = intArrayOf(1, 1, 1, 1)
        const val TAG: String = "MatchItemView"
    }


    init {
        // With this view as parent the layout is attached and the call returns this view itself,
        // so root is this MatchItemView and the bubble is added to it.
        root = View.inflate(context, R.layout.view_studytools_match_item, this) as FrameLayout
        val cards: IntArray = intArrayOf(R.id.card_one, R.id.card_two, R.id.card_three, R.id.card_four, R.id.card_five, R.id.card_six)
        val tempList: ArrayList<MatchCardView> = ArrayList(cards.size)
        cards.forEach { id ->
            val card: MatchCardView = findViewById(id)
            card.setOnClickListener(this)
            card.visibility = View.INVISIBLE
            tempList.add(card)
        }
        cardViews = tempList
    }

    /**
     * With non-null termDefs and no displayData, builds two CardData per TermDef and shuffles
     * them, while a given displayData is used unchanged; each card is then bound by index with its
     * saved visibility and selection.
     */
    fun setData(termDefs: List<TermDef>?, displayData: ArrayList<CardData>? = null) {
        this.termDefs = termDefs
        this.displayData = displayData

        this.termDefs?.let {
            // Convert TermDef into individualized card (displayed in current view)
            val cardData: ArrayList<CardData> = ArrayList(it.size)
            it.forEach { t ->
                val termData = CardData()
                termData.term = t.term.toString()
                termData.definition = t.definition.toString()
                // Both cards of a pair share term, definition and questionId and differ only in
                // cardType and media; evaluate relies on equal terms with opposite card types.
                termData.cardType = "TERM"
                termData.questionId = t.id

                val defData = CardData()
                defData.term = t.term.toString()
                defData.definition = t.definition.toString()
                defData.mediaUrl = t.media?.src()
                defData.mediaType = t.media?.type
                defData.mediaAlt = t.media?.alt
                defData.cardType = "DEFINITION"
                defData.questionId = t.id

                cardData.add(termData)
                cardData.add(defData)
            }

            when (this.displayData) {
                null -> {
                    this.displayData = ArrayList(cardData)
                    Collections.shuffle(this.displayData)
                }
            }
        }

        var hiddenCardCount = 0
        this.displayData?.let {
            it.forEachIndexed { index, cardData ->
                val card = cardViews?.get(index)
                card?.let {
                    card.data = cardData
                    card.visibility = if (cardData.isVisible) View.VISIBLE else View.INVISIBLE
                    card.state = if (cardData.isSelected) State.SELECTED else State.DEFAULT
                }

                // Example: four hidden cards mean two pairs were already matched, so attemptCount
                // becomes 2.
                hiddenCardCount += if (cardData.isVisible) 0 else 1
                if (card != null && cardData.isSelected) {
                    selectedCards.add(card)
                }
            }
        }

        attemptCount = hiddenCardCount / 2
    }

    /**
     * Ignores views that are not cards or carry no data; tapping a selected card deselects it,
     * otherwise a card is selected only while fewer than two are held, and the second selection
     * runs evaluate.
     */
    override fun onClick(v: View?) {
        if (v !is MatchCardView) {
            return
        }

        if (v.data == null) {
            return
        }

        if (v.state == State.SELECTED) {
            v.state = State.DEFAULT
            selectedCards.remove(v)
            v.data?.let { it.isSelected = false }
            return
        }

        // Also blocks taps while a judged pair waits to be cleared, because those cards are no
        // longer SELECTED but are still in the list.
        if (selectedCards.size >= 2) {
            return
        }

        v.state = State.SELECTED
        v.data?.let { it.isSelected = true }
        selectedCards.add(v)
        if (selectedCards.size == 2) {
            val c1 = selectedCards[0]
            val c2 = selectedCards[1]

            evaluate(c1, c2)
        }
    }

    /**
     * Returns early without changing any state if either card lacks a term or definition.
     */
    private fun evaluate(card1: MatchCardView, card2: MatchCardView) {
        val t1 = card1.data?.term
        if (t1 == null) {
            return
        }

        val t2 = card2.data?.term
        if (t2 == null) {
            return
        }

        val d1 = card1.data?.definition
        if (d1 == null) {
            return
        }

        val d2 = card2.data?.definition
        if (d2 == null) {
            return
        }

        val isCorrect = t1 == t2 && ((card1.data?.cardType == "DEFINITION" && card2.data?.cardType == "TERM") ||
                (card1.data?.cardType == "TERM" && card2.data?.cardType == "DEFINITION"))
        val cardState = if (isCorrect) State.CORRECT else State.INCORRECT

        card1.state = cardState
        card2.state = cardState
        // The data flags are cleared at once so a displayData read later does not restore these
        // cards as selected.
        card1.data?.isSelected = false
        card2.data?.isSelected = false

        if (isCorrect) {
            // Raised before calculateBonusPointsGained, which needs it to already include this
            // pair.
            attemptCount++

            val pointsGained = calculatePointsGained(card1.data?.questionId.toString(), t1)
            val bonusPoints = calculateBonusPointsGained()
            card1.data?.isVisible = false
            card2.data?.isVisible = false

            //Accessibility announce feedback
            val feedbackText = if (bonusPoints > 0) context.getString(R.string.a11y_correct_selection_with_bonus, pointsGained, bonusPoints) else context.getString(R.string.a11y_correct_selection, pointsGained)
            if (context != null) {
                val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                if (accessibilityManager.isEnabled) {
                    val accessibilityEvent = AccessibilityEvent.obtain()
                    accessibilityEvent.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    accessibilityEvent.text.add(feedbackText)
                    accessibilityManager.sendAccessibilityEvent(accessibilityEvent)
                }
            }

            // Show bubble point view after card is evaluated
            showPointBubbles(card2, pointsGained, bonusPoints)

            // Transition effect for correct selection
            val anim = ValueAnimator.ofFloat(1f, 0f).setDuration(100)
            // animatedFraction runs 0 to 1 although the values run 1 to 0; on the last frame the
            // cards are hidden and selectedCards is emptied, which frees onClick for the next
            // pair.
            anim.addUpdateListener { animation ->
                val p = animation.animatedFraction
                val fadeAlpha = Math.max(0f, 1f - p)
                card1.alpha = fadeAlpha
                card2.alpha = fadeAlpha
                if (p >= 1f) {
                    card1.visibility = View.INVISIBLE
                    card2.visibility = View.INVISIBLE
                    selectedCards.clear()
                }
            }
            anim.start()

            // The 600 ms delay outlasts the 100 ms fade, so the visible count is already updated;
            // zero visible cards means every pair on this item is matched.
            postDelayed({
                callback?.onResettingCards()

                val visibleCardCount = cardViews?.count { it.visibility == View.VISIBLE } ?: 0
                if (visibleCardCount <= 0) {
                    callback?.onValidationComplete()
                }
            }, RESET_DELAY_IN_MILLIS)

            callback?.onAttempt(card1.data?.questionId.toString(), t1, Feedback.SUCCESSFUL, pointsGained, bonusPoints, true)
        } else {
            //Accessibility announce feedback
            val feedbackText = context.getString(R.string.a11y_quiz_incorrect_selection)
            if (context != null) {
                val accessibilityManager = context.getSystemService(Context.ACCESSIBILITY_SERVICE) as AccessibilityManager
                if (accessibilityManager.isEnabled) {
                    val accessibilityEvent = AccessibilityEvent.obtain()
                    accessibilityEvent.eventType = AccessibilityEvent.TYPE_ANNOUNCEMENT
                    accessibilityEvent.text.add(feedbackText)
                    accessibilityManager.sendAccessibilityEvent(accessibilityEvent)
                }
            }

            // Transition effect for incorrect selection
            val wrongAnimListener = EvaluateUpdateListener(card2)
            val animRight = ObjectAnimator.ofFloat(card1, "rotation", 0f, -3f)
            val animShake = ObjectAnimator.ofFloat(card1, "rotation", -3f, 3f)
            val animLeft = ObjectAnimator.ofFloat(card1, "rotation", 3f, 0f)
            animRight.setDuration(150).addUpdateListener(wrongAnimListener)
            animShake.setDuration(150).addUpdateListener(wrongAnimListener)
            animLeft.setDuration(150).addUpdateListener(wrongAnimListener)
            val rightWrongAnimSet = AnimatorSet()
            rightWrongAnimSet.playSequentially(animRight, animShake, animLeft)
            rightWrongAnimSet.start()

            // Runs after the 450 ms shake; selectedCards stays full until here, so taps are
            // blocked during the shake.
            postDelayed({
                card1.state = State.DEFAULT
                card2.state = State.DEFAULT

                callback?.onResettingCards()
                selectedCards.clear()
            }, RESET_DELAY_IN_MILLIS)

            callback?.onAttempt(card1.data?.questionId.toString(), t1, Feedback.UNSUCCESSFUL)
        }
    }

    /**
     * Calculates points gained based on the current number of visible cards and number of attempts
     * for each pair of question and its definition that has been answered.
     *
     * @param questionId id of the question item.
     * @return Points gained based on number of attempts and number of visible cards
     */
    private fun calculatePointsGained(questionId: String, term: String): Int {
        // Counted while the matched pair is still visible, so six cards pick POINTS_WHEN_6, four
        // or five pick POINTS_WHEN_4, and fewer pick POINTS_WHEN_2.
        val visibleCardsCount = cardViews?.count { it.visibility == View.VISIBLE } ?: 0
        val pointsCalculator = when {
            visibleCardsCount >= 6 -> POINTS_WHEN_6
            visibleCardsCount >= 4 -> POINTS_WHEN_4
            else -> POINTS_WHEN_2
        }

        // Sums attempts over every feedback entry, not only this question, and stays 0 for a null
        // callback or map; a total of 1 gives index 1, so 2 points with six cards showing.
        var pointsIndex = 0
        callback?.let {
            val feedbackMap = it.getFeedbackMap()
            feedbackMap?.let {
                for (feedback in feedbackMap.entries) {
                    val entryFeedback = feedback.value
                    pointsIndex += entryFeedback.attempts
                }
            }
        }

        // The points tables have 4 entries; any attempt count beyond that uses the last entry.
        return pointsCalculator[Math.min(pointsIndex + 1, 4) - 1]
    }

    private fun calculateBonusPointsGained(): Int {
        val callback = this.callback
        if (callback == null) {
            return 0
        }

        // Positions are compared as zero-based: with 5 pages only position 4 is the last item.
        val isLastItem = callback.getCurrentPosition() == callback.getPageCount() - 1
        // With 3 termDefs this holds only on the third correct match of the item.
        val isFullyCorrectForItem = attemptCount == termDefs?.size
        if (isFullyCorrectForItem && isLastItem) {
            val feedbackValues = callback.getFeedbackMap()?.values
            val onceOrLessFeedback = feedbackValues?.count { it.attempts <= 1 }
            // If all questions were answered correctly after 1 attempt, a bonus of 500 pts will be applied
            val isAllCorrectAfterOneAttempt: Boolean = onceOrLessFeedback == feedbackValues?.size
            if (isAllCorrectAfterOneAttempt) {
                return BONUS_POINTS
            }
        }

        return 0
    }

    /**
     * Keeps one PointBubbleView: an existing one is detached from root before being added again,
     * otherwise a new one gets wrap-content params.
     */
    private fun showPointBubbles(anchorView: View, pointsGained: Int, bonus: Int) {
        val lp = FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        val parentBounds = Rect()
        root.getGlobalVisibleRect(parentBounds)
        pointBubbleView?.let {
            root.removeView(pointBubbleView)
        } ?: run {
            pointBubbleView = PointBubbleView(context)
            pointBubbleView?.layoutParams = lp
        }

        // Position of the anchor card relative to this view
        val bounds = Rect()
        anchorView.getGlobalVisibleRect(bounds)
        // The anchor's offset inside root: an anchor at global left 340 with root at global left
        // 40 gives x = 300.
        val x = (bounds.left - parentBounds.left).toFloat()
        val y = (bounds.top - parentBounds.top).toFloat()

        addBubbleView(pointBubbleView!!, anchorView, pointsGained, x, y)
    }

    /**
     * Sets the scale-in start values, half size and transparent, before attaching, and posts the
     * runnable so its centering reads the bubble's size once the bubble is attached.
     */
    private fun addBubbleView(bubbleView: PointBubbleView, anchorView: View, points: Int, left: Float, top: Float) {
        bubbleView.scaleX = 0.5f
        bubbleView.scaleY = 0.5f
        bubbleView.alpha = 0f
        bubbleView.points = points
        when (points > 0) {
            true -> bubbleView.showPoints()
            else -> bubbleView.hidePoints()
        }
        bubbleView.post(BubbleAnimationRunnable(this, anchorView, left, bubbleView,top))
        root.addView(bubbleView)
    }

    /**
     * Supplies the feedback map and paging used for scoring and receives each attempt, each
     * delayed reset and the completion of the item.
     */
    interface Callback {
        /**
         * evaluate passes Feedback.SUCCESSFUL with points for a match and Feedback.UNSUCCESSFUL
         * with the zero defaults otherwise.
         */
        fun onAttempt(questionId: String, term: String, status: Int, pointsGained: Int = 0, bonusGained: Int = 0, cascadeEvent: Boolean = true)
        fun onValidationComplete()
        fun onResettingCards()
        fun getFeedback(questionId: String, term: String): Feedback?
        fun getFeedbackMap(): Map<String, Feedback>?
        fun getCurrentPosition(): Int
        fun getPageCount(): Int
    }

}
