/*
 * Shows a multiple-choice card that lists every option, with the correct ones already marked.
 * initView fills the question web view and adds one inflated row per option to containerOptions,
 * in option order. Favouriting, reviewing and answering do nothing here.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.graphics.Color
import android.text.Html
import android.view.View

import androidx.core.content.ContextCompat

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard
import kotlinx.android.synthetic.main.item_mcq_answer_view.view.*
import kotlinx.android.synthetic.main.view_card_mcq.view.*

class MCQCardView(var activity: Activity, var card: Card) : InterfaceCardView(activity) {


    init {
        initView(R.layout.view_card_mcq)
    }

    override fun setForReview(practiceCard: PracticeCard) {

    }

    override fun setFavouriteAction() {

    }

    override fun setQuestion() {

        // Unlike the confidence views, this does not convert newlines in the prompt, so the prompt
        // is loaded as given.
        val htmlPrompt = card.question?.prompt
        webView.loadDataWithBaseURL("", htmlPrompt, "text/html", "UTF-8", "")
        webView.visibility = View.VISIBLE;
        textViewQuestion.visibility = View.GONE
    }

    override fun setAnswers() {
        // A null answer or option list leaves the container empty.
        card.answer?.options?.let {

            it.forEach { option ->

                val view = View.inflate(context, R.layout.item_mcq_answer_view, null)
                // The status icon starts hidden and is shown only for correct options. INVISIBLE
                // still reserves its space in the row.
                view.imageViewStatus.visibility = View.INVISIBLE
                // Only the exact type "HTML" goes to the web view; any other type, or null, is
                // shown as plain text.
                if (option.type.equals("HTML")) {
                    val html = option.value
                    view.webViewOption.setBackgroundColor(Color.TRANSPARENT)
                    view.webViewOption.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
                    view.webViewOption.visibility = View.VISIBLE;
                    view.textViewAnswer.visibility = View.GONE
                } else {
                    view.textViewAnswer.text = option.value
                    view.webViewOption.visibility = View.GONE;
                    view.textViewAnswer.visibility = View.VISIBLE

                }


                if (option.correct) {
                    view.imageViewStatus.visibility = View.VISIBLE
                    // For screen readers the HTML markup is stripped, so an option "<b>4</b>" is
                    // described as "Correct Answer is 4".
                    var description = if (option.type.equals("HTML")) Html.fromHtml(option.value).toString() else option.value.toString()
                    view.imageViewStatus.contentDescription = "Correct Answer is " + description
                    view.cardViewAnswer.setCardBackgroundColor(ContextCompat.getColor(context, R.color.color_confidence_correct))
                }

                containerOptions.addView(view)

            }
        }
    }

    override fun answerCard(isCorrect: Boolean) {
    }

    override fun favouriteCard() {

    }
}
