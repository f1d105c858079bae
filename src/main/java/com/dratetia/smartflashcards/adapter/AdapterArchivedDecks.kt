/*
 * Binds a live Realm collection of archived decks to rows of the item_expertdecklist layout,
 * showing a title, an expert hat icon and an optional skin background. The adapter keeps its own
 * reference to the collection and indexes it by position for binding, counting and clicks. Each
 * row's view holder sends a tap to the deck's card list and sends the more-options button to a
 * bottom sheet, which needs the hosting activity to be an ActivityDecksHome.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.graphics.Typeface
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.cont.SkinController
import com.dratetia.smartflashcards.view.activity.ActivityDecksHome
import com.dratetia.smartflashcards.view.dialog.BottomSheetArchiveDeckOptions
import com.dratetia.smartflashcards.view.utils.UIUtils
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class AdapterArchivedDecks(context: Context, private val activity: FragmentActivity, decks: OrderedRealmCollection<Deck>, autoUpdate: Boolean) : RealmRecyclerViewAdapter<Deck, AdapterArchivedDecks.DeckViewHolder>(context, decks, autoUpdate) {
    /**
     * Same collection given to the superclass; binding, item count and both click handlers index
     * into this reference.
     */
    private val decks: OrderedRealmCollection<Deck>

    init {
        this.decks = decks
    }

    override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): DeckViewHolder {
        val v = LayoutInflater.from(viewGroup.context).inflate(R.layout.item_expertdecklist, viewGroup, false)
        return DeckViewHolder(v)
    }

    override fun onBindViewHolder(deckViewHolder: DeckViewHolder, position: Int) {
        val deck = decks[position]

        // Rows here never show progress: INVISIBLE keeps the deck progress bar's space, while GONE
        // removes the loading spinner from the layout.
        deckViewHolder.progressBar.visibility = View.INVISIBLE
        deckViewHolder.progressBarLoading.visibility = View.GONE
        // Rows are recycled, so each branch sets hat visibility, typeface and text explicitly to
        // overwrite whatever the previous deck left behind.
        if (deck.isExpert) {
            deckViewHolder.imageViewHat.visibility = View.VISIBLE
            // Typeface stays normal because only the subject id is bolded by the HTML b tag, e.g.
            // subject id in bold, then ": title by author".
            deckViewHolder.textViewTitle.setTypeface(null, Typeface.NORMAL)
            deckViewHolder.textViewTitle.text = Html.fromHtml("<b>" + decks[position].subjectId + "</b>: " + decks[position].title + " by " + decks[position].book?.bookAuthor)
            // Reads back the text just set, so the description is the deck-type prefix string
            // followed by the rendered title.
            deckViewHolder.textViewTitle.contentDescription = activity.getString(R.string.cd_expert_deck) + deckViewHolder.textViewTitle.text

        } else {
            deckViewHolder.imageViewHat.visibility = View.INVISIBLE
            deckViewHolder.textViewTitle.text = decks[position].title
            deckViewHolder.textViewTitle.setTypeface(null, Typeface.BOLD)
            deckViewHolder.textViewTitle.contentDescription = activity.getString(R.string.cd_my_deck) + deckViewHolder.textViewTitle.text
        }

        //When the deck has a skin that SkinController can resolve, apply it; otherwise clear the background
        if (deck.preference?.skin != null) {
            // Only a skin name that findSkin maps to a drawable resource is applied; an unknown
            // name falls through to clearing the background.
            if (SkinController.findSkin(deck.preference?.skin!!) != null) {
                val resourceID = SkinController.findSkin(decks[position].preference?.skin)
                deckViewHolder.constraintLayout_item_expertdecklist.setBackgroundResource((resourceID)!!)
            } else {
                // Clearing is needed so a recycled row does not keep the previous deck's skin.
                deckViewHolder.constraintLayout_item_expertdecklist.background = null
            }
        } else {
            deckViewHolder.constraintLayout_item_expertdecklist.background = null

        }
    }

    override fun getItemCount(): Int {
        return decks.size
    }

    inner class DeckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewTitle: TextView
        var buttonMoreOptions: ImageView
        var imageViewHat: ImageView
        var cardViewContainer: CardView
        var progressBar: ProgressBar
        var constraintLayout_item_expertdecklist: ConstraintLayout
        var progressBarLoading: ProgressBar

        init {
            textViewTitle = itemView.findViewById(R.id.textViewBundleTitle)
            buttonMoreOptions = itemView.findViewById<ImageButton>(R.id.imageViewMoreButton)
            progressBar = itemView.findViewById(R.id.progressBarDeckProgress)
            imageViewHat = itemView.findViewById(R.id.imageViewHat)
            progressBarLoading = itemView.findViewById(R.id.progressBarLoading)
            cardViewContainer = itemView.findViewById(R.id.itemActivityDecksListChild_base_cardView)
            // A non-clickable card lets taps reach the itemView listener below instead of being
            // consumed by the card.
            cardViewContainer.isClickable = false
            constraintLayout_item_expertdecklist = itemView.findViewById(R.id.constraintLayout_item_expertdecklist)
            buttonMoreOptions.setOnClickListener { showContextMenu() }
            itemView.setOnClickListener {
                // NO_POSITION means the row was removed or is awaiting layout; returning avoids
                // indexing the collection with -1.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                Log.d("DeckId", "ArchiveDeck-" + decks[adapterPosition].id)
                UIUtils.openCardList(activity, decks[adapterPosition])
            }
        }

        fun showContextMenu() {
            // Same guard as the row click, since the button can be tapped while the row is being
            // removed.
            if (adapterPosition == RecyclerView.NO_POSITION) return
            val bottomSheetDeckOptions = BottomSheetArchiveDeckOptions.newInstance(decks[adapterPosition])
            // Both casts throw ClassCastException if this adapter is hosted by any other activity.
            bottomSheetDeckOptions.setActivity(activity as ActivityDecksHome)
            bottomSheetDeckOptions.show((activity as ActivityDecksHome).supportFragmentManager, bottomSheetDeckOptions.tag)
        }

    }
}
