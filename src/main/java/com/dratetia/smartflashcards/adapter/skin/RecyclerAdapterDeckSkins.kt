/*
 * Lists Realm decks for choosing a skin, with at most one row selected. Expert decks show a bold
 * subjectId, the title and an optional author; other decks show only the title. lastSelected
 * starts at itemPosition. Tapping an unselected row selects it, enables the activity's button and
 * reports the deck and position. Tapping the selected row again clears the selection, disables the
 * button and reports a null position. Both paths call notifyDataSetChanged, so onBindViewHolder
 * redraws each row's tick and background from lastSelected, and fragmentName is sent with every
 * position report.
 */
package com.dratetia.smartflashcards.adapter.skin

import android.content.Context
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectDeckForSkin

import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class RecyclerAdapterDeckSkins : RealmRecyclerViewAdapter<Deck, RecyclerAdapterDeckSkins.deckSkinViewHolder> {

    var activitySelectDeckForSkin:ActivitySelectDeckForSkin
    /**
     * This is the same collection handed to the Realm adapter superclass, and it is read by
     * position in both binding and clicks.
     */
    private var decks: OrderedRealmCollection<Deck>
    private var itemPosition: Int? = null
    /**
     * This holds the holder most recently created or bound; onBindViewHolder sets it to holder
     * before writing through it.
     */
    lateinit var mHolder:deckSkinViewHolder
    /**
     * Both null and -1 match no row index, so either value draws every row as not selected.
     */
    var lastSelected: Int? = null
    private var fragment = ""
    var fragmentName= ""

    constructor(
        context: Context,
        activitySelectDeckForSkin: ActivitySelectDeckForSkin,
        decks: OrderedRealmCollection<Deck>,
        autoupdate: Boolean,
        itemPosition: Int?,
        fragment: String
    ): super(context, decks, autoupdate) {
        this.activitySelectDeckForSkin = activitySelectDeckForSkin
        this.decks = decks
        this.itemPosition= itemPosition
        this.fragment = fragment
        lastSelected = itemPosition
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): deckSkinViewHolder {

        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_skin_decklist, parent, false)
        mHolder = deckSkinViewHolder(view)
        return mHolder
    }

    override fun onBindViewHolder(holder: deckSkinViewHolder, position: Int) {
        mHolder = holder
        // The click handler reads fragmentName, so it only carries the fragment value after at
        // least one row has been bound.
        this.fragmentName = fragment
        if(decks[position].isExpert) {
            // The author suffix is added only when the book author is non-null. For example,
            // subjectId "S", title "T" and author "A" render as bold S, then ": T by A".
            val bookAuthor:String = if (decks[position]?.book?.bookAuthor != null) " by " + decks[position]?.book?.bookAuthor
            else
                ""
            mHolder.textViewTitle.text = Html.fromHtml(
                "<b>" + decks[position]!!.subjectId + "</b>: "
                        + decks[position]!!.title + bookAuthor)
        }
        else
            mHolder.textViewTitle.text = decks[position].title
        // Both branches set the tick and the background, because a recycled holder may still show
        // another row's state.
        if (lastSelected == null || lastSelected != position) {
            holder.imageView.visibility = View.INVISIBLE
            holder.constraintLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.item_skin_decklist_background_not_selected
                )
            )
        }
        else {
            holder.imageView.visibility = View.VISIBLE
            holder.constraintLayout.setBackgroundColor(
                ContextCompat.getColor(
                    context,
                    R.color.item_skin_decklist_background_selected
                )
            )
        }
    }

    /**
     * This clears and redraws only the rows; it does not call doEnableButton or
     * setSelectedPosition on the activity.
     */
    fun resetSelection() {
        lastSelected = null
        notifyDataSetChanged()
    }


    override fun getItemCount(): Int {
       return decks.size
    }


    /**
     * This returns the constructor's itemPosition, which clicks never change; the current choice
     * is in lastSelected.
     */
    fun getItemPosition(): Int?  {
        return this.itemPosition
    }

    inner class deckSkinViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {

        var textViewTitle: TextView
        var imageView:ImageView
        var constraintLayout: ConstraintLayout
        init {

            textViewTitle = itemView.findViewById<View>(R.id.textView_skin_decklist_title) as TextView
            imageView =itemView.findViewById<View>(R.id.imageView_tick_item_skin_decklist) as ImageView

            constraintLayout = itemView.findViewById<View>(R.id.constraintLayout_item_skin_decklist) as ConstraintLayout

            itemView.setOnClickListener {
                // Clicks that arrive while the adapter position is unknown are ignored.
                if (adapterPosition == RecyclerView.NO_POSITION) return@setOnClickListener

                // This acts as a toggle. With lastSelected 2, tapping row 2 takes the else branch
                // and clears it, while tapping row 4 selects row 4.
                if(lastSelected == null || lastSelected != adapterPosition) {
                    lastSelected = adapterPosition
                    // to enable button
                    activitySelectDeckForSkin.doEnableButton(true)
                    // lastSelected was set to adapterPosition just above, so the !! reads that
                    // value.
                    activitySelectDeckForSkin.setSelectedDeck(decks[lastSelected!!])
                    // The tapped row is updated at once; the notifyDataSetChanged below then
                    // repaints the other rows.
                    imageView.visibility = View.VISIBLE
                    constraintLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.item_skin_decklist_background_selected
                        )
                    )
                    activitySelectDeckForSkin.setSelectedPosition(lastSelected,fragmentName)
                    notifyDataSetChanged()
                }
                else {
                    // Setting -1 instead of null makes no difference in onBindViewHolder, since -1
                    // never equals a position.
                    lastSelected = -1
                    // to disable button
                    activitySelectDeckForSkin.doEnableButton(false)
                    imageView.visibility = View.INVISIBLE
                    constraintLayout.setBackgroundColor(
                        ContextCompat.getColor(
                            context,
                            R.color.item_skin_decklist_background_not_selected
                        )
                    )
                    activitySelectDeckForSkin.setSelectedPosition(null,fragmentName)
                    notifyDataSetChanged()
                }
            }
        }


    }
}
