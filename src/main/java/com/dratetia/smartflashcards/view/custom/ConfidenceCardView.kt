/*
 * Shows one card as a confidence card. The prompt is loaded into a web view, and the answer text
 * is the option at the card's correct index. The favourite button toggles its icon through the
 * base class. Reviewing, answering and favouriting do nothing here.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.view.View

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard
import kotlinx.android.synthetic.main.view_card_confidence.view.*

class ConfidenceCardView(var activity: Activity, var card: Card) : InterfaceCardView(activity) {


    init {
        initView(R.layout.view_card_confidence)
    }

    override fun setForReview(practiceCard: PracticeCard) {
    }

    override fun setFavouriteAction() {

        buttonFavourite.setOnClickListener {
            changeFavouriteState(buttonFavourite)
        }
    }

    override fun setQuestion() {

        // Each newline becomes two breaks, so "a\nb" renders as "a</br></br>b". A null prompt
        // leaves htmlPrompt null.
        var htmlPrompt = card.question?.prompt?.replace("\n", "</br></br>", true)
        webView.loadDataWithBaseURL("", htmlPrompt, "text/html", "UTF-8", "")
        webView.visibility = View.VISIBLE;
        textViewQuestion.visibility = View.GONE
    }

    override fun setAnswers() {

        textViewAnswer.text = card.answer?.options?.get(card.answer!!.correctAnswerIndex)?.value
    }

    override fun answerCard(isCorrect: Boolean) {

    }

    override fun favouriteCard() {

    }
}
