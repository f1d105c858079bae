/*
 * Hosts one practice card. onCreateView reads the Card from the fragment arguments. onViewCreated
 * logs a "seen" analytics event, then builds the card view that matches the card's activity type
 * and adds it to frameLayoutContainer. Other code can later call focusTextView to focus the answer
 * field, or setArchived to cover the card; both need the view to exist. isAnswered is only held
 * here for callers to set and read.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.FrameLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment

import com.dratetia.alespacedrepetition.service.PLAService
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.SmartFlashCardsApplication
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.view.custom.PracticeConfidenceCardView
import com.dratetia.smartflashcards.view.custom.PracticeFillinCardView
import com.dratetia.smartflashcards.view.custom.PracticeMCQCardView

/**
 * FragmentPracticeCardViewRoot is a Fragment that wraps around the practice card layouts.
 */
class FragmentPracticeCardViewRoot : Fragment() {

    /**
     * Stays null until onCreateView reads KEY_CARD. onViewCreated then dereferences it with !!, so
     * a fragment created without that argument crashes there.
     */
    var mCard: Card? = null
    var isAnswered = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(R.layout.fragment_card_view_container, container, false)

        mCard = arguments?.getParcelable(Constants.KEY_CARD)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Fires before the card view is added. The !! on context and mCard throw if the fragment
        // is detached or has no card.
        SFCAnalyticsManager.pushCardSeenEvent(context!!,
                SmartFlashCardsApplication.getCurrentlySelectedDeck(context!!),
                mCard!!,
                "Practice")
        setCard(mCard)
    }

    private fun setCard(card: Card?) {
        // The safe call sends a null card, like any unmatched type, to the empty else branch,
        // which leaves the container blank.
        when (card?.activityType) {
            PLAService.CARD_TYPE_CONFIDENCE -> {
                // Each branch casts the host to AppCompatActivity, which throws ClassCastException
                // under any other activity type.
                val cardView = PracticeConfidenceCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
            }
            PLAService.CARD_TYPE_FILL_IN -> {
                val cardView = PracticeFillinCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
            }
            PLAService.CARD_TYPE_MULTIPLE_CHOICE -> {
                val cardView = PracticeMCQCardView(activity as AppCompatActivity, card)
                requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(cardView)
            }
            else -> {
            }
        }
    }

    /**
     * Works only if the added card view contains an editTextAnswer. Otherwise the null lookup
     * result, or a missing view in requireView, throws, and the exception is logged rather than
     * rethrown.
     */
    fun focusTextView() {
        try {
            val frameLayout = requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer)
            val editText = frameLayout.findViewById<EditText>(R.id.editTextAnswer)
            editText.requestFocus()
        } catch (e: Exception) {
            Log.e("CardViewRoot", "edit text not found")
        }
    }

    fun setArchived() {
        // With a null root the layout's own size attributes are dropped. FrameLayout.addView then
        // applies its default match_parent params.
        val placeholder = View.inflate(context, R.layout.archive_placeholder_view, null)
        placeholder.setOnClickListener {
            // do nothing. This container swallows clicks
        }
        // Added after the card view, so it sits on top and takes the taps meant for the card. Each
        // call adds another placeholder.
        requireView().findViewById<FrameLayout>(R.id.frameLayoutContainer).addView(placeholder)
    }

}
