/*
 * Shows an already answered card for review. onCreateView reads a PracticeCard from the arguments.
 * onViewCreated builds the card view matching the wrapped card's activity type, adds it to the
 * container and switches it to review mode with the PracticeCard. It then pushes a review
 * analytics event carrying isCorrect.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.practice.PracticeCard
import com.dratetia.smartflashcards.view.custom.PracticeConfidenceCardView
import com.dratetia.smartflashcards.view.custom.PracticeFillinCardView
import com.dratetia.smartflashcards.view.custom.PracticeMCQCardView

/**
 * FragmentPracticeReviewCardViewRoot is a container for rendering cards for review
 */
class FragmentPracticeReviewCardViewRoot : Fragment() {
    /**
     * Assigned in onCreateView; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    lateinit var mPracticeCard: PracticeCard

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_card_view_container, container, false)

        // Missing arguments or a missing KEY_CARD entry both crash here rather than leaving an
        // empty fragment.
        val arguments = arguments ?: throw NullPointerException()
        mPracticeCard = arguments.getParcelable(Constants.KEY_CARD)!!

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // setCard dereferences card with !!, so a null card throws here. As a result, the guarded
        // event below only runs with a non-null card.
        setCard(mPracticeCard)

        mPracticeCard.card?.let {
            SFCAnalyticsManager.pushCardReviewEvent(context!!,
                    SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!),
                    it,
                    mPracticeCard.isCorrect,
                    "0")
        }
    }

    private fun setCard(practiceCard: PracticeCard) {
        val card = practiceCard.card!!
        // An unmatched activityType falls to the empty else branch, leaving the container blank
        // and still sending the review event.
        when (card.activityType) {
            PLAService.CARD_TYPE_CONFIDENCE -> {
                val cardView = PracticeConfidenceCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
                // Each branch applies review state only after the view is in the container.
                cardView.setForReview(practiceCard)
            }
            PLAService.CARD_TYPE_FILL_IN -> {
                val cardView = PracticeFillinCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
                cardView.setForReview(practiceCard)
            }
            PLAService.CARD_TYPE_MULTIPLE_CHOICE -> {
                val cardView = PracticeMCQCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
                cardView.setForReview(practiceCard)
            }
            else -> {
            }
        }
    }
}
