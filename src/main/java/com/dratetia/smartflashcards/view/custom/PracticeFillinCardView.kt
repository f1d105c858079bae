/*
 * Shows a fill-in practice card: the question prompt is rendered as HTML in a WebView and the
 * learner types an answer into a text field. When the keyboard's Done action fires, the trimmed
 * typed text is compared with the trimmed value of the option at the answer's correctAnswerIndex.
 * answerCard then styles the field as correct or incorrect, records the result through
 * PracticeController, and reports it to the hosting activity, which must be an
 * ActivityPracticeCardBase. setForReview replays a stored result with the same marking and
 * restores the typed text.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.view.View
import android.view.WindowManager
import android.view.inputmethod.EditorInfo

import androidx.core.content.ContextCompat

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.view.activity.base.ActivityPracticeCardBase
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil

import kotlinx.android.synthetic.main.view_card_fillin_practice.view.*

class PracticeFillinCardView(var activity: Activity, var card: Card) :
    InterfaceCardView(activity) {
    init {
        initView(R.layout.view_card_fillin_practice)
    }

    override fun favouriteCard() {
        // don't remove this blank method
    }

    override fun setFavouriteAction() {
        // don't remove this blank method
    }

    override fun setQuestion() {
        // Newlines become HTML line breaks so multi-line prompts keep their layout, e.g. "Capital
        // of\nFrance?" renders on two lines; a null prompt stays null.
        val html: String? = card.question?.prompt?.replace("\n", "</br>", true)
        webView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "")
        // A transparent background lets the card's own background show behind the rendered HTML.
        webView.setBackgroundColor(0x00000000)
        webView.visibility = View.VISIBLE
        textViewQuestion.visibility = View.GONE
    }

    override fun setAnswers() {
        // Focus goes straight to the answer field so the learner can start typing.
        editTextAnswer.requestFocus()
        editTextAnswer.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                // With no options there is nothing to compare against, so pressing Done records
                // nothing and the card stays unanswered.
                if (card.answer?.options?.isNotEmpty() == true) {
                    // Expects correctAnswerIndex to point into options; the chosen option's value
                    // becomes the expected text.
                    val correctAnswer =
                        card.answer?.options?.get(card.answer!!.correctAnswerIndex)?.value.toString()
                            .trim()
                    // Both sides are trimmed, so " Paris " typed against "Paris" still reaches the
                    // equality check as "Paris".
                    val givenAnswer = editTextAnswer.text.toString().trim()
                    if (CardController.isAnswerEquals(correctAnswer, givenAnswer)) {
                        answerCard(true)
                    } else {
                        answerCard(false)
                    }
                }
            }
            // Returning false leaves the action unconsumed, so the editor's default Done handling
            // still runs.
            false
        }
    }

    override fun answerCard(isCorrect: Boolean) {

        // The field is styled first, then the result is stored, and the activity hears about it
        // last, after the view already shows the outcome.
        markAnswer(isCorrect)
        addToSummary(isCorrect)
        (activity as ActivityPracticeCardBase).onCardAnswered(isCorrect)
    }

    private fun markAnswer(isCorrect: Boolean) {
        // Disabling the field stops further edits after the answer is judged.
        editTextAnswer.isEnabled = false
        if (isCorrect) {
            // Announces the result for TalkBack users, since the colour and icon changes are
            // visual only.
            AccessibilityUtil.fireAccessibilityTalkBackEvent(
                activity = activity,
                view = textViewStateLabel,
                "Given answer is correct"
            )
            textViewStateLabel.setText(R.string.common_text_correct)
            textViewStateLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_correct
                )
            )
            linearLayoutUnderline.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_correct
                )
            )
            editTextAnswer.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_correct_image_24dp,
                0
            )
        } else {
            AccessibilityUtil.fireAccessibilityTalkBackEvent(
                activity = activity,
                view = textViewStateLabel,
                "Given answer is incorrect"
            )
            textViewStateLabel.setText(R.string.common_text_incorrect)
            textViewStateLabel.setTextColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_incorrect
                )
            )
            linearLayoutUnderline.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.color_incorrect
                )
            )
            editTextAnswer.setCompoundDrawablesWithIntrinsicBounds(
                0,
                0,
                R.drawable.ic_incorrect_image_24dp,
                0
            )

            // Only a wrong answer reveals the expected answer below the field.
            textViewCorrectLabel.visibility = View.VISIBLE
            textViewCorrectAnswer.visibility = View.VISIBLE
            textViewCorrectAnswer.text =
                card.answer?.options?.get(card.answer?.correctAnswerIndex!!)?.value
        }
    }

    private fun addToSummary(isCorrect: Boolean) {
        val practiceCard = PracticeCard()
        practiceCard.card = card
        practiceCard.isCorrect = isCorrect
        // The raw, untrimmed text is stored so review can show exactly what was typed.
        practiceCard.answerString = editTextAnswer.text.toString()
        PracticeController.addToSummary(practiceCard, context)
    }

    override fun setForReview(practiceCard: PracticeCard) {
        markAnswer(practiceCard.isCorrect)
        editTextAnswer.setText(practiceCard.answerString)
        // Review is read-only, so the soft keyboard is kept hidden.
        activity.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)
    }
}
