/*
 * Shows one card in a fragment. The card comes from the fragment arguments in onCreateView, and
 * onViewCreated pushes a card-seen analytics event. It then builds a card view and adds it to the
 * layout's frame container, choosing the view type from the card's question kind.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.view.custom.ConfidenceCardView
import com.dratetia.smartflashcards.view.custom.MCQCardView
import com.dratetia.smartflashcards.view.utils.CardKind

/**
 * This is the root fragment of mcq cards and non-mcq cards.
 * The card to show is passed in the arguments for the fragment.
 */
class FragmentCardViewRoot: Fragment() {

    lateinit var mCard: Card
    var mContainer: ViewGroup? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val rootView = inflater.inflate(R.layout.fragment_card_view_container, container,false)
        // Throws if the arguments are missing or hold no card under this key, so callers must
        // supply one before the fragment is shown.
        mCard = arguments?.getParcelable(Constants.KEY_CARD)!!
        mContainer = container
        return rootView
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // mCard is already set here because onCreateView runs before onViewCreated.
        SFCAnalyticsManager.pushCardSeenEvent(context!!, SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!), mCard,
            "CardView")
        setCard(mCard)
    }

    private fun setCard(card: Card) {
        // A null question gives a null kind, which fails the check below and falls through to the
        // multiple-choice view.
        val cardKind: String? = card.question?.kind
        if(cardKind == CardKind.CARD_KIND_SHORT_ANSWER) {
            val confidenceCardView = ConfidenceCardView(activity as AppCompatActivity, card)
            // requireView succeeds because setCard is only called from onViewCreated, after the
            // root view exists.
            requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(confidenceCardView)
        }else {
            val mcqCardView = MCQCardView(activity as AppCompatActivity, card)
            requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(mcqCardView)
        }
    }
}
