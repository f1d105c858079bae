/*
 * Shows the decks of a Realm collection so the user can pick one. Tapping a row stores that deck
 * in the public selectedDeck field and its index in lastSelected, announces the choice through the
 * accessibility helper, and then redraws the list. On each redraw, onBindViewHolder uses
 * lastSelected so that only that row is drawn highlighted.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.activity.ActivityCopyTo
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil

import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class AdapterCopyToDecks(context: Context, val activity: ActivityCopyTo,
                         val decks: OrderedRealmCollection<Deck>, autoUpdate: Boolean)
    : RealmRecyclerViewAdapter<Deck,
        AdapterCopyToDecks.DeckViewHolder>(context, decks, autoUpdate) {

    var selectedDeck: Deck? = null
    /**
     * Index of the highlighted row, null until the first tap. It is stored as a position, not a
     * deck, so if autoUpdate reorders the collection the highlight stays at the same index.
     */
    var lastSelected: Int? = null

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckViewHolder {
        return DeckViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_copy_to_deck_list, parent, false))
    }

    override fun onBindViewHolder(holder: DeckViewHolder, position: Int) {
        holder.textViewTitle.text = decks[position].title

        // Every row other than lastSelected is drawn white with a gray icon, and so is every row
        // before the first tap. Views are recycled, so both branches must set the background and
        // the icon tint, or a reused view would keep an old highlight.
        if (lastSelected == null || lastSelected != position) {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.white))
            holder.itemView.findViewById<ImageView>(R.id.imageViewIcon).setColorFilter(Color.GRAY)
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_primary_dark))
            holder.itemView.findViewById<ImageView>(R.id.imageViewIcon).setColorFilter(Color.WHITE)
        }

    }

    override fun getItemCount(): Int {
        return decks.size
    }

    inner class DeckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textViewTitle: TextView = itemView.findViewById(R.id.textViewBundleTitle)
        var isSelected: Boolean = false

        init {
            itemView.setOnClickListener { v ->

                AccessibilityUtil.fireAccessibilityTalkBackEvent(activity,
                        itemView, textViewTitle.text.toString() + " " + context.getString(R.string.cd_selected))
                // adapterPosition is read when the tap happens, not at bind time, so the deck
                // matches the row's current place in the list.
                selectedDeck = decks[adapterPosition]
                lastSelected = adapterPosition
                // A full refresh is needed because the row that was highlighted before must also
                // be redrawn white. For example, tapping row 3 after row 1 changes both rows.
                notifyDataSetChanged()
            }
        }
    }


}
