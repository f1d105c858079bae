/*
 * Card for a matching game that shows either the term or the definition of its CardData, chosen by
 * the card type, and tints itself by its state. Setting data fills in the text and a base spoken
 * description. Setting state repaints the colours when the state changes. Each setter then pushes
 * the description onto both text views, with extra wording while the card is selected. Taps on
 * either text view are passed on as clicks on the card itself.
 */
package com.dratetia.aquila.studytools.match.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ScrollView
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import com.dratetia.matchinggame.R
import com.dratetia.matchinggame.model.CardData

class MatchCardView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val TAG = "MatchCardView"

    private var rootView: androidx.cardview.widget.CardView
    private var termContainer: ScrollView
    private var definitionContainer: ScrollView
    private var termTextView: TextView
    private var definitionTextView: TextView

    /**
     * A non-null value fills in the matching text view before the field is stored. Null hides both
     * containers and restores the default colours.
     */
    var data: CardData? = null
        set(value) {
            if (value != null) {
                updateData(value)
            } else {
                resetUi()
            }
            field = value
            updateContentDescription()
        }
    private var contentDescription = ""

    enum class State {
        DEFAULT,
        SELECTED,
        CORRECT,
        INCORRECT,
    }

    /**
     * Colours are repainted only when the state actually changes, but the description is refreshed
     * on every assignment.
     */
    var state: State = State.DEFAULT
        set(value) {
            if (value != field) updateState(value)
            field = value
            updateContentDescription()
        }

    init {
        LayoutInflater.from(context).inflate(R.layout.view_studytools_match_card, this)

        rootView = findViewById(R.id.root)
        termTextView = findViewById(R.id.term)
        termContainer = findViewById(R.id.term_container)
        definitionContainer = findViewById(R.id.definition_container)
        definitionTextView = findViewById(R.id.definition)

        // The text views pass taps to performClick, so a click listener set on the card fires
        // wherever the user taps.
        definitionTextView.setOnClickListener { performClick() }
        termTextView.setOnClickListener { performClick() }

        // The state setter skips values equal to the current one, so the initial DEFAULT colours
        // must be applied here directly.
        updateState(State.DEFAULT)
    }

    private fun updateData(data: CardData?) {
        // Only the cardType values TERM and DEFINITION show content; for a term of cat, the
        // description becomes Answer cat.
        if (TextUtils.equals("TERM", data?.cardType)) {
            contentDescription = "Answer ${data?.term}" ?: ""
            termTextView.text = data?.term
            termContainer.visibility = View.VISIBLE
            definitionContainer.visibility = View.GONE
        } else if (TextUtils.equals("DEFINITION", data?.cardType)) {
            termContainer.visibility = View.GONE
            contentDescription = "Question ${data?.definition}" ?: ""
            definitionTextView.text = data?.definition
            definitionContainer.visibility = View.VISIBLE
        } else {
            resetUi()
        }
    }

    private fun updateState(state: State) {
        // Only SELECTED changes the text colour; CORRECT and INCORRECT change just the background.
        val fontRes = when (state) {
            State.SELECTED -> R.color.studytools_match_text_selected
            else -> R.color.studytools_match_text_default
        }

        val bgRes = when (state) {
            State.SELECTED -> R.color.studytools_match_card_background_selected
            State.CORRECT -> R.color.studytools_match_card_background_correct
            State.INCORRECT -> R.color.studytools_match_card_background_incorrect
            else -> R.color.studytools_match_card_background_default
        }

        rootView.setCardBackgroundColor(ContextCompat.getColor(context, bgRes))
        ContextCompat.getColor(context, fontRes).let {
            termTextView.setTextColor(it)
            definitionTextView.setTextColor(it)
        }
    }

    private fun updateContentDescription() {
        val description = when (state) {
            // While the card is selected, the base description is placed inside the
            // a11y_quiz_selected string resource.
            State.SELECTED -> context.getString(R.string.a11y_quiz_selected, contentDescription)
            else -> contentDescription
        }
        termTextView.contentDescription = description
        definitionTextView.contentDescription = description
    }

    private fun resetUi() {
        termContainer.visibility = View.GONE
        definitionContainer.visibility = View.GONE
        updateState(State.DEFAULT)
    }
}
