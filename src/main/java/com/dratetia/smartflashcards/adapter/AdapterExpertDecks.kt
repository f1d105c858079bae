/*
 * Renders the expert deck list from a live Realm collection. Each row shows a bold subject id, the
 * title and an optional author, plus progress, a skin background, a loading state and a marker for
 * decks not yet viewed. Tapping a row opens the deck view tagged "EXPERT_DECKS" and then passes
 * the deck to the owning fragment's updateDeckViewStatus. The more-options icon opens a bottom
 * sheet for the same deck. Both click handlers look up the deck by adapterPosition at tap time and
 * do nothing when the holder has no position.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.graphics.Color
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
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
import com.dratetia.smartflashcards.view.dialog.BottomSheetDeckOptions
import com.dratetia.smartflashcards.view.fragment.FragmentExpertDecks
import com.dratetia.smartflashcards.view.utils.UIUtils

import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class AdapterExpertDecks(context: Context, val activity: FragmentActivity,
                         val decks: OrderedRealmCollection<Deck>, autoUpdate: Boolean,val fragmentExpertDecks:FragmentExpertDecks) : RealmRecyclerViewAdapter<Deck, AdapterExpertDecks.DeckViewHolder>(context, decks, autoUpdate) {





    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): DeckViewHolder {
        return DeckViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_expertdecklist, parent, false))
    }

    override fun onBindViewHolder(holder: DeckViewHolder, position: Int) {
        // Builds HTML so the subject id is bold. For example, subject S, title T and author A give
        // "S: T by A" with S in bold; when the book or its author is null, the " by" part is left
        // out.
        holder.textViewTitle.text =  Html.fromHtml( "<b>"+ decks[position].subjectId +"</b>"+": "+ decks[position].title + if (decks[position].book?.bookAuthor !=null) (" by "+decks[position].book?.bookAuthor.toString()) else "")
        holder.progressBar.progress = decks[position].progress
        // The screen-reader description adds the raw progress number to the localized label.
        holder.progressBar.contentDescription = activity.getString(R.string.cd_deck_progress) + " " + decks[position].progress

        // A deck with a non-null tempId is drawn gray and disabled, with the loading spinner
        // visible. The else branch must undo all three because holders are reused for other decks.
        if (decks[position].tempId != null) {
            holder.cardView.setCardBackgroundColor(Color.GRAY)
            holder.itemView.isEnabled = false
            holder.loadingBar.visibility = View.VISIBLE
        } else {
            holder.cardView.setCardBackgroundColor(Color.WHITE)
            holder.itemView.isEnabled = true
            holder.loadingBar.visibility = View.INVISIBLE
        }

        // A skin is applied only when the name is non-empty and findSkin returns a resource for
        // it. Otherwise the background is cleared, so a recycled row does not keep another deck's
        // skin.
        if ( decks[position].preference?.skin.isNullOrEmpty().not() &&
                SkinController.findSkin(decks[position].preference?.skin!!) != null) {
            val skinId = SkinController.findSkin(decks[position].preference?.skin)!!
            holder.constraintLayout_item_expertdecklist.setBackgroundResource(skinId)
        } else{
            holder.constraintLayout_item_expertdecklist.background = null
        }

        // The dot stays visible until the deck's isDeckViewed flag is true.
        if(decks[position].isDeckViewed){
            holder.pinkDot.visibility=View.GONE
        }else{
            holder.pinkDot.visibility=View.VISIBLE
        }



    }

    override fun getItemCount(): Int {
        return decks.size
    }

    inner class DeckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        var textViewTitle: TextView = itemView.findViewById(R.id.textViewBundleTitle)
        var buttonMoreOptions: ImageView = itemView.findViewById(R.id.imageViewMoreButton)
        var progressBar: ProgressBar = itemView.findViewById(R.id.progressBarDeckProgress)
        var cardView: CardView = itemView.findViewById(R.id.itemActivityDecksListChild_base_cardView)
        var loadingBar: ProgressBar = itemView.findViewById(R.id.progressBarLoading)
        var constraintLayout_item_expertdecklist: ConstraintLayout = itemView.findViewById(R.id.constraintLayout_item_expertdecklist)
        var pinkDot: ImageView = itemView.findViewById(R.id.imageViewPinkDot)


        init {

            // Opens the deck options sheet through showContextMenu, which checks the holder's
            // position first.
            buttonMoreOptions.setOnClickListener { v -> showContextMenu() }
            itemView.setOnClickListener { v ->
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener
                Log.d("DeckId", "ExpertDeck id-" + decks[adapterPosition].id)
                Log.d("DeckId", "ExpertDeck parent id-" + decks[adapterPosition].parentDeckId)
                UIUtils.openDeckView(activity, decks[adapterPosition], "EXPERT_DECKS")

                // Runs after the deck view is opened, using the same adapterPosition.
                fragmentExpertDecks.updateDeckViewStatus(decks[adapterPosition])
            }
        }

        internal fun showContextMenu() {
            if (adapterPosition == RecyclerView.NO_POSITION) return
            // The bottom sheet gets the deck at the holder's current position, not the one it was
            // bound with.
            val options = BottomSheetDeckOptions.newInstance(decks[adapterPosition])
            options.show(activity.supportFragmentManager, options.tag)
        }
    }


}
