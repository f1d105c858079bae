/*
 * Shows decks from a Realm collection as list rows, each with title, progress bar, exam-date text
 * and an optional skin background. Every view holder wires two actions: a row click opens the deck
 * view tagged "MY_DECKS", and the more button opens a deck options bottom sheet. Both actions look
 * up the deck by the holder's current adapter position in the same collection that
 * onBindViewHolder reads and getItemCount counts.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.cont.SkinController
import com.dratetia.smartflashcards.util.bl.ExamDateTimeUtil
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.dialog.BottomSheetDeckOptions
import com.dratetia.smartflashcards.view.utils.UIUtils
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter
import java.util.Calendar

class AdapterMyDecks(
    context: Context, private val activity: FragmentActivity,
    decks: OrderedRealmCollection<Deck>,
    autoUpdate: Boolean
) :
    RealmRecyclerViewAdapter<Deck, AdapterMyDecks.DeckViewHolder>(context, decks, autoUpdate) {
    /**
     * Keeps the collection passed to the constructor, so every row lookup, click and count in this
     * class reads this one reference.
     */
    private val decks: OrderedRealmCollection<Deck>

    init {
        this.decks = decks
    }

    /**
     * Inner so its click handlers can reach the adapter's decks and activity.
     */
    inner class DeckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewTitle: TextView
        var buttonMoreOptions: ImageView
        var progressBar: ProgressBar
        var textViewRemaining: TextView
        var constraintLayout_item_mydecklist: ConstraintLayout

        init {
            textViewTitle = itemView.findViewById(R.id.textViewBundleTitle)
            buttonMoreOptions = itemView.findViewById<ImageButton>(R.id.imageViewMoreButton)
            progressBar = itemView.findViewById(R.id.progressBarDeckProgress)
            textViewRemaining = itemView.findViewById(R.id.textViewRemaining)
            constraintLayout_item_mydecklist =
                itemView.findViewById(R.id.constraintLayout_item_mydecklist)
            buttonMoreOptions.setOnClickListener { showContextMenu() }
            itemView.setOnClickListener {
                // adapterPosition is NO_POSITION when the holder is no longer bound to a row, and
                // indexing decks with it would throw, so such clicks are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                Log.d("DeckId", "MyDeck-" + decks[adapterPosition]!!.id)
                UIUtils.openDeckView(
                    activity,
                    decks[adapterPosition],
                    "MY_DECKS"
                )
            }
        }

        fun showContextMenu() {
            // Same position guard as the row click, since the menu acts on the deck at this row.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val deckoptions: BottomSheetDeckOptions =
                BottomSheetDeckOptions.newInstance(decks[adapterPosition])
            // The activity must be an ActivityDecksHome for the bottom sheet, otherwise this cast
            // throws ClassCastException.
            deckoptions.setActivity(activity as ActivityDecksHome)
            deckoptions.show(
                (activity as ActivityDecksHome).getSupportFragmentManager(),
                deckoptions.tag
            )
        }
    }

    override public fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckViewHolder {
        val view: View =
            LayoutInflater.from(parent.context).inflate(R.layout.item_mydecklist, parent, false)
        return DeckViewHolder(view)
    }

    /**
     * Reads the deck at position once per field and fills every view, including clearing the exam
     * text and background, because recycled holders keep values from their previous row.
     */
    override fun onBindViewHolder(holder: DeckViewHolder, position: Int) {
        holder.textViewTitle.setText(decks[position]!!.title)
        holder.progressBar.progress = decks[position]!!.progress
        // The progress number is appended so accessibility services read the value, e.g. the
        // description string followed by " 40" for progress 40.
        holder.progressBar.contentDescription =
            activity.getString(R.string.cd_deck_progress) + " " + decks[position]!!.progress
        // The literal text "null" marks a deck with no exam date; any other value is parsed as a
        // long and formatted against the current time in milliseconds.
        if (decks[position]!!.examDate != "null") {
            holder.textViewRemaining.text = ExamDateTimeUtil.getFormattedExamDate(
                this.context, java.lang.Long.parseLong(
                    decks[position]!!.examDate!!
                ), Calendar.getInstance().getTimeInMillis()
            )
        } else {
            holder.textViewRemaining.text = ""
        }
        // The background is set when the deck names a skin that SkinController can resolve, and
        // cleared otherwise.
        if (!decks[position]!!.preference?.skin.isNullOrEmpty()) {
            // findSkin is called once here to test for null and again below to get the resource id
            // to apply.
            if (SkinController.findSkin(decks[position]!!.preference?.skin!!) != null) {
                holder.constraintLayout_item_mydecklist
                    .setBackgroundResource(SkinController.findSkin(decks[position]!!.preference?.skin)!!)
            } else {
                holder.constraintLayout_item_mydecklist.setBackground(null)
            }
        } else {
            holder.constraintLayout_item_mydecklist.setBackground(null)
        }
    }

    override fun getItemCount(): Int {
        return decks.size
    }
}
