/*
 * Lists decks from a Realm collection as rows that show the deck title. Tapping a row passes that
 * deck's id to the clipper deck-list activity's callCardCreationFromText. This is a plain
 * RecyclerView.Adapter with no change listener of its own, so the rows only change when something
 * else notifies it.
 */
package com.dratetia.smartflashcards.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.activity.clipper.ActivityClipperDeckList

import io.realm.OrderedRealmCollection

class AdapterDecksClipper(private var activityClipperDeckList: ActivityClipperDeckList, private val listDecks: OrderedRealmCollection<Deck>) :RecyclerView.Adapter<RecyclerView.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            return DeckListViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.item_clipper_deck,parent,false))
    }
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The !! makes a null element throw during bind instead of showing an empty row.
        val deckData = listDecks[position]!!

        (holder as DeckListViewHolder).bind(deckData,activityClipperDeckList)

    }


    override fun getItemCount(): Int {
        return listDecks.size

    }

    class DeckListViewHolder(itemView: View):RecyclerView.ViewHolder(itemView){

        fun bind(item: Deck, activityClipperDeckList: ActivityClipperDeckList) {

            val view = itemView
            view.findViewById<TextView>(R.id.textView_deckName).text= item.title

            // Inside apply, this is the bound deck, so the listener below refers to the deck's own
            // id.
            item.apply{

                // The click listener is set again on every bind, so a recycled view always reports
                // the deck it currently shows.
                view.setOnClickListener {

                    // The !! throws on tap if the deck has no id.
                    activityClipperDeckList.callCardCreationFromText(this.id!!)

                }
            }

        }


    }




}
