/*
 * Shows a multiple-choice practice card: the prompt is rendered as HTML and each answer option is
 * inflated into its own row inside containerOptions. A row's view id and its index label both hold
 * the option's position, and the row at correctAnswerIndex is kept in correctAnswerView. A tap
 * reads the tapped row's index, colours that row (and, when wrong, the correct row), disables
 * every row, then records the result through PracticeController and reports it to the hosting
 * ActivityPracticeCardBase. setForReview repaints a stored answer with markAnswer, without
 * recording or reporting anything.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.practice.PracticeController
import com.dratetia.smartflashcards.view.activity.base.ActivityPracticeCardBase

import kotlinx.android.synthetic.main.item_mcq_answer_view.view.*
import kotlinx.android.synthetic.main.view_card_mcq.view.*

class PracticeMCQCardView(var activity: Activity, var card: Card) :
    InterfaceCardView(activity), View.OnClickListener {

    // Set only in setAnswers, when a row's index matches correctAnswerIndex; the wrong-answer
    // branch of onClick relies on it.
    lateinit var correctAnswerView: View
    // Read once when the view is built.
    var correctAnswerIndex: Int? = card.answer?.correctAnswerIndex
    // Holds the tapped option's index; onClick sets it before answerCard so the summary stores the
    // actual choice.
    var answerIndex: Int = 0

    init {
        initView(R.layout.view_card_mcq)
    }

    override fun favouriteCard() {
        // don't remove this blank method
    }

    override fun setFavouriteAction() {
        // don't remove this blank method
    }

    override fun setQuestion() {
        val responseJson: String? = card.question?.prompt
        webView.loadDataWithBaseURL("", responseJson, "text/html", "UTF-8", "")
        webView.visibility = View.VISIBLE
        textViewQuestion.visibility = View.GONE
    }

    override fun setAnswers() {
        card.answer?.options?.let { options ->
            for ((index, option) in options.withIndex()) {
                val optionView: View = inflate(context, R.layout.item_mcq_answer_view, null)
                // Options typed "HTML" (case-sensitive) render in a WebView; any other type is
                // shown as plain text.
                if (option.type?.equals("HTML")!!) {
                    val html: String? = option.value
                    optionView.webViewOption.setBackgroundColor(0x00000000)
                    optionView.webViewOption.loadDataWithBaseURL(
                        "",
                        html,
                        "text/html",
                        "UTF-8",
                        ""
                    )
                    optionView.webViewOption.visibility = View.VISIBLE
                    optionView.textViewAnswer.visibility = View.GONE
                } else {
                    optionView.textViewAnswer.text = option.value
                    optionView.webViewOption.visibility = View.GONE
                    optionView.textViewAnswer.visibility = View.VISIBLE
                }
                // INVISIBLE rather than GONE keeps the icon's space reserved, so rows don't shift
                // when the status icon appears.
                optionView.imageViewStatus.visibility = View.INVISIBLE
                optionView.viewAnswer.setOnClickListener(this)
                // The id equals the option's position, which markAnswer matches against the stored
                // and correct indexes.
                optionView.id = index
                if (optionView.id == correctAnswerIndex) {
                    correctAnswerView = optionView
                }
                // The index label is how onClick recovers the position, e.g. the third option
                // carries "2".
                optionView.textViewIndex.text = index.toString()
                containerOptions.addView(optionView)
            }
        }
    }

    override fun onClick(view: View?) {
        if (view != null) {
            // The click listener sits on viewAnswer, whose grandparent is the row's CardView; the
            // cast depends on that nesting in the row layout.
            val parent: View = view.parent.parent as CardView
            answerIndex = parent.findViewById<TextView>(R.id.textViewIndex)?.text.toString().toInt()
            // Compares as text, so correctAnswerIndex 2 matches a label of "2".
            if (parent.findViewById<TextView>(R.id.textViewIndex)?.text == correctAnswerIndex.toString()) {
                parent.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.visibility = View.VISIBLE
                parent.findViewById<CardView>(R.id.cardViewAnswer)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_confidence_correct
                        )
                    )
                answerCard(true)
            } else {
                parent.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.visibility = View.VISIBLE
                parent.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.setImageResource(R.drawable.ic_incorrect_image)
                parent.findViewById<CardView>(R.id.cardViewAnswer)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_confidence_incorrect
                        )
                    )
                // On a wrong tap the correct row is also highlighted, so the learner sees the
                // right choice.
                correctAnswerView.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.visibility = View.VISIBLE
                correctAnswerView.findViewById<CardView>(R.id.cardViewAnswer)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_confidence_correct
                        )
                    )
                answerCard(false)
            }
        }

        // Runs after either branch, locking every row so only one answer can be given.
        for (i in 0 until containerOptions.childCount) {
            val child = containerOptions.getChildAt(i)
            child.findViewById<LinearLayout>(R.id.viewAnswer)?.isEnabled = false
        }
    }

    // No marking here, because onClick has already styled the rows before calling this.
    override fun answerCard(isCorrect: Boolean) {
        addToSummary(isCorrect)
        (activity as ActivityPracticeCardBase).onCardAnswered(isCorrect)
    }

    private fun markAnswer(answerIndex: Int) {
        for (i in 0 until containerOptions.childCount) {
            val child = containerOptions.getChildAt(i)
            child.isEnabled = false
            // Example: stored index 2 and correct index 0 make row 2 red and row 0 green; if both
            // are 1, row 1 is painted red first and then green, because the correct-answer check
            // runs second.
            if (child.id == answerIndex) {
                child.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.visibility = View.VISIBLE
                child.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.setImageResource(R.drawable.ic_incorrect_image)
                child.findViewById<CardView>(R.id.cardViewAnswer)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_confidence_incorrect
                        )
                    )
            }
            if (child.id == correctAnswerIndex) {
                child.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.visibility = View.VISIBLE
                child.findViewById<ImageView>(R.id.imageViewStatus)
                    ?.setImageResource(R.drawable.ic_correct_image)
                child.findViewById<CardView>(R.id.cardViewAnswer)
                    ?.setCardBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.color_confidence_correct
                        )
                    )
            }
            // Disabling the row itself does not disable its children, so the clickable viewAnswer
            // is disabled separately.
            val child1 = containerOptions.getChildAt(i)
            child1.findViewById<LinearLayout>(R.id.viewAnswer)?.isEnabled = false
        }
    }

    private fun addToSummary(isCorrect: Boolean) {
        val practiceCard = PracticeCard()
        practiceCard.card = card
        practiceCard.isCorrect = isCorrect
        practiceCard.answerIndex = answerIndex
        PracticeController.addToSummary(practiceCard, context)
    }

    override fun setForReview(practiceCard: PracticeCard) {
        // Review only repaints the stored choice; the result is not added to the summary again.
        markAnswer(practiceCard.answerIndex)
    }
}
