/*
 * Shows a practice card that the user flips to reveal the answer and then marks as known or not
 * known. Taps on the card, the question area or the answer flip cardFlipView and buttonFlipView
 * together, so the card side and the button side stay in step. The question area has a touch
 * listener so that its web view can still scroll. Pressing correct or incorrect tilts the card,
 * highlights the choice and disables both buttons. It then records a PracticeCard in the summary
 * and tells the hosting activity.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.graphics.Color
import android.view.MotionEvent
import android.view.View
import android.view.animation.Animation
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation

import androidx.core.content.ContextCompat

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.view.activity.base.ActivityPracticeCardBase
import kotlinx.android.synthetic.main.view_card_confidence_practice.view.*

class PracticeConfidenceCardView(var activity: Activity, var card: Card) : InterfaceCardView(activity) {

    // A drag sets this flag, and a lift or any other action clears it. It decides whether
    // ACTION_UP is forwarded to the web view.
    private var isScrollWebViewRequested: Boolean = false

    // Passes drags on the question area to the web view so it can scroll, and treats short taps as clicks
    private val touchListener = object : View.OnTouchListener {

        private var startX = 0f
        private var startY = 0f
        private val CLICK_ACTION_THRESHOLD = 200

        override fun onTouch(v: View, event: MotionEvent?): Boolean {

            // A null event matches no branch, so it falls through to the reset below.
            when (event?.action) {
                MotionEvent.ACTION_DOWN -> {
                    webView.onTouchEvent(event)
                    startX = event.x
                    startY = event.y
                    // Returning false lets the layout's own touch handling also see the down.
                    return false
                }
                MotionEvent.ACTION_MOVE -> {
                    isScrollWebViewRequested = true
                    webView.onTouchEvent(event)
                    // Moves are consumed here so only the web view acts on them, which lets it
                    // scroll.
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    val endX = event.x
                    val endY = event.y
                    if (isAClick(startX, endX, startY, endY)) {
                        isScrollWebViewRequested = false
                        // performClick here resolves to this card view, not to the layout. False
                        // is then returned, so the layout also handles the lift.
                        performClick()
                    } else if (isScrollWebViewRequested) {
                        isScrollWebViewRequested = false
                        webView.onTouchEvent(event)
                        return true
                    }
                    return false
                }
            }
            isScrollWebViewRequested = false
            return false
        }

        private fun isAClick(startX: Float, endX: Float, startY: Float, endY: Float): Boolean {
            val differenceX = Math.abs(startX - endX)
            val differenceY = Math.abs(startY - endY)
            // Neither axis may move more than 200 pixels. From (10,10) to (150,250) the Y change
            // is 240, so it counts as a drag.
            return !(differenceX > CLICK_ACTION_THRESHOLD || differenceY > CLICK_ACTION_THRESHOLD)
        }
    }

    init {
        initView(R.layout.view_card_confidence_practice)
        // Automatic flipping on touch is off. Every flip below goes through click listeners that
        // flip both views together.
        cardFlipView.setFlipOnTouch(false)
        cardFlipView.setOnClickListener {
            cardFlipView.flipTheView()
            buttonFlipView.flipTheView()
        }
        clickableLayoutQuestion.setOnClickListener {
            cardFlipView.flipTheView()
            buttonFlipView.flipTheView()
        }
        clickableLayoutQuestion.setOnTouchListener(touchListener)
        linearLayoutAnswer.setOnClickListener {
            cardFlipView.flipTheView()
            buttonFlipView.flipTheView()
        }
        buttonCorrect.setOnClickListener {
            rotateCard(true)
            answerCard(true)
        }
        buttonInCorrect.setOnClickListener {
            rotateCard(false)
            answerCard(false)
        }

        // Long presses on the web view are consumed and disabled, so no text selection or context
        // menu starts from the question.
        webView.setOnLongClickListener { true }
        webView.setLongClickable(false)
    }

    // Shows a stored result by marking it and flipping to the answer side. It does not record the
    // result again or notify the activity.
    override fun setForReview(practiceCard: PracticeCard) {
        markAnswer(practiceCard.isCorrect)
        cardFlipView.flipTheView()
        buttonFlipView.flipTheView()
    }

    override fun setFavouriteAction() {
    }

    override fun setQuestion() {
        var htmlPrompt = card.question?.prompt?.replace("\n", "</br>", true)
        webView.loadDataWithBaseURL("", htmlPrompt, "text/html", "UTF-8", "")
        webView.setBackgroundColor(Color.TRANSPARENT)
        webView.visibility = View.VISIBLE;
        textViewQuestion.visibility = View.GONE
    }

    override fun setAnswers() {
        // The answer text is set only when options exist, but correctAnswerIndex must still fall
        // inside the list.
        if (card.answer?.options != null && !card.answer?.options!!.isEmpty()) {
            textViewAnswer.text = card.answer?.options?.get(card.answer!!.correctAnswerIndex)?.value
        }
    }


    // Tilts the card container 3 degrees clockwise for correct, or counter-clockwise for
    // incorrect, about its centre over 200 ms. fillAfter keeps it tilted.
    private fun rotateCard(isCorrect: Boolean) {
        val animationDuration: Long = 200
        val currentRotation = 0f
        val finalRotation = if (isCorrect) 3f else -3f
        val currentRelativeToSelfXType = Animation.RELATIVE_TO_SELF
        val currentRelativeToSelfYType = Animation.RELATIVE_TO_SELF
        val currentRelativeToSelfX = 0.5f
        val currentRelativeToSelfY = 0.5f
        val rotateAnimation = RotateAnimation(
            currentRotation, finalRotation,
            currentRelativeToSelfXType,
            currentRelativeToSelfX,
            currentRelativeToSelfYType,
            currentRelativeToSelfY
        )
        rotateAnimation.duration = animationDuration
        rotateAnimation.repeatCount = 0
        rotateAnimation.fillAfter = true
        cardFlipViewContainer.startAnimation(rotateAnimation)
    }

    // The order is: show the result, store it, then notify. The activity must be an
    // ActivityPracticeCardBase, or the cast throws.
    override fun answerCard(isCorrect: Boolean) {

        markAnswer(isCorrect)
        addToSummary(isCorrect)
        (activity as ActivityPracticeCardBase).onCardAnswered(isCorrect)
    }

    private fun markAnswer(isCorrect: Boolean) {

        val animationDuration: Long = 200
        val initialScale = 1.0f
        val widthFinalScale = 1.5f
        val heightFinalScale = 1.5f
        val initialYScale = 1.0f
        // The button scales from its centre.
        val pivotXType = Animation.RELATIVE_TO_SELF
        val pivotXValue = 0.5f
        val pivotYType = Animation.RELATIVE_TO_SELF
        val pivotYValue = 0.5f
        // Grows the chosen button from 1.0 to 1.5 times on both axes over 200 ms and keeps it
        // enlarged.
        val buttonZoom =
            ScaleAnimation(
                initialScale,
                widthFinalScale,
                initialYScale,
                heightFinalScale,
                pivotXType,
                pivotXValue,
                pivotYType,
                pivotYValue
            )
        buttonZoom.duration = animationDuration
        buttonZoom.repeatCount = 0
        buttonZoom.fillAfter = true

        if (isCorrect) {
            cardViewAnswer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_confidence_correct))
            buttonCorrect.startAnimation(buttonZoom)
        } else {
            cardViewAnswer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_confidence_incorrect))
            buttonInCorrect.startAnimation(buttonZoom)
        }
        // Both buttons are disabled so a card is answered at most once through them.
        buttonCorrect.isEnabled = false
        buttonInCorrect.isEnabled = false

    }


    private fun addToSummary(isCorrect: Boolean) {
        // A new PracticeCard is built for each answer, holding this card and the result.
        val practiceCard = PracticeCard()
        practiceCard.card = card
        practiceCard.isCorrect = isCorrect
        PracticeController.addToSummary(practiceCard, context)
    }

    override fun favouriteCard() {

    }
}
