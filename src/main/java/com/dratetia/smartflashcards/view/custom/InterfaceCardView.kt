/*
 * Base for card views: a FrameLayout that inflates a subclass layout as its only child. It then
 * asks the subclass to fill in the question, the answers and the favourite action, in that order.
 */
package com.dratetia.smartflashcards.view.custom

import android.app.Activity
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton

import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.practice.PracticeCard

abstract class InterfaceCardView(activity: Activity) : FrameLayout(activity) {

    var cardView: View? = null
    var isFavourite = false

    fun initView(viewId: Int) {
        // The layout is attached before the subclass hooks run, because those hooks look up their
        // widgets through this view.
        cardView = View.inflate(context, viewId, null)
        addView(cardView)
        setQuestion()
        setAnswers()
        setFavouriteAction()
    }

    fun changeFavouriteState(buttonFavourite: ImageButton) {
        isFavourite = !isFavourite
        if (isFavourite)
            buttonFavourite.setImageResource(R.drawable.ic_favourite_24dp)
        else
            buttonFavourite.setImageResource(R.drawable.ic_star_border_black_24dp)
    }
    abstract fun answerCard(isCorrect: Boolean)
    abstract fun favouriteCard()
    abstract fun setQuestion()
    abstract fun setAnswers()
    abstract fun setForReview(practiceCard: PracticeCard)
    abstract fun setFavouriteAction()
}
