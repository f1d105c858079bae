/*
 * Shows a Realm-backed list of cards in a RecyclerView, where each row has the card's HTML prompt,
 * an icon for how it was created, a favourite star and an options button. onBindViewHolder styles
 * each row from the hosting ActivityCardsList's current filter and deck type, then fills it from
 * the card at that position. Each CardViewHolder reports its selection state to the shared
 * MultiSelector. A long press starts a contextual action mode through mActionModeCallback. While
 * that mode is on, taps toggle selection; otherwise they open the card viewer. The starred ids
 * live only in this adapter's in-memory set, so they last only as long as this adapter instance.
 */
package com.dratetia.smartflashcards.adapter

import android.content.Context
import android.content.Intent
import android.os.Build
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.view.ActionMode
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.bignerdranch.android.multiselector.ModalMultiSelectorCallback
import com.bignerdranch.android.multiselector.MultiSelector
import com.bignerdranch.android.multiselector.MultiSelectorBindingHolder
import com.dratetia.sfcapi.db.models.card.Card
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.cont.CardController
import com.dratetia.smartflashcards.view.activity.ActivityCardsList
import com.dratetia.smartflashcards.view.activity.ActivityViewCards
import com.dratetia.smartflashcards.view.dialog.BottomSheetCardOptions
import io.realm.OrderedRealmCollection
import io.realm.RealmRecyclerViewAdapter

class AdapterCards(context: Context, var activityCardsList: ActivityCardsList, var mMultiSelector: MultiSelector, var cards: OrderedRealmCollection<Card>, autoUpdate: Boolean)
    : RealmRecyclerViewAdapter<Card, AdapterCards.CardViewHolder>(context, cards, autoUpdate) {


    /**
     * Set by onPrepareActionMode and read by row taps to refresh the selection count; null until
     * the first action mode starts.
     */
    var actionBarMode : ActionMode? = null

    // Ids of the cards starred in this list, so a recycled holder shows the star of the card it binds.
    private val favouriteCardIds = HashSet<String?>()

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CardViewHolder {

        val v = LayoutInflater.from(parent.context).inflate(R.layout.item_cardlist, parent, false)

        return CardViewHolder(v)
    }

    override fun onBindViewHolder(holder: CardViewHolder, position: Int) {
        // The title colour depends on the activity's current filter and is reapplied on every
        // bind, so a recycled row never keeps the colour of the filter it was last bound under.
        if (activityCardsList.currentFilterByOption == CardController.FILTER_BY_ARCHIVED_CARDS) {
            holder.textViewTitle?.setTextColor(ContextCompat.getColor(activityCardsList, R.color.color_primary_dark))
        } else {
            holder.textViewTitle?.setTextColor(ContextCompat.getColor(activityCardsList, R.color.color_text_dark))
        }
        if (activityCardsList.fragmentDeckType == "ARCHIVED_DECKS") {
            // INVISIBLE rather than GONE hides the options button for archived decks while keeping
            // its space, so the row layout stays the same.
            holder.buttonOptions.visibility = View.INVISIBLE
        } else {
            holder.buttonOptions.visibility = View.VISIBLE
        }
        // The prompt is parsed as HTML, so markup in the question shows as styled text rather than
        // raw tags.
        holder.textViewTitle?.text = Html.fromHtml(cards[position].question?.prompt)
        showCorrectIcon(holder, position)
        // The star comes from favouriteCardIds, not from the holder's last state, because the
        // holder may have shown a different card before it was recycled.
        holder.changeFavouriteState(cards[position].id in favouriteCardIds)
        holder.textViewTitle?.setCompoundDrawables(null, null, null, null)


    }

    /**
     * AuthoringTool shows the expert icon. Mobile with Manual shows the manual icon, and Mobile
     * with source Clipper or Gdrive shows the clipped or uploaded icon. Any other combination
     * shows no icon.
     */
    private fun showCorrectIcon(holder: CardViewHolder?, position: Int) {
        // The old drawable is cleared first, so a recycled row shows no icon when no branch
        // matches, for example a Mobile card that is not Manual and whose source is neither
        // Clipper nor Gdrive.
        holder?.imageViewType?.setImageDrawable(null)
        if (cards[position].creatorPlatform == "AuthoringTool") {
            holder?.imageViewType?.setImageResource(R.drawable.ic_expert_card)
        } else if (cards[position].creatorPlatform == "Mobile") {
            if (cards[position].creatoredType == "Manual") {
                holder?.imageViewType?.setImageResource(R.drawable.ic_manual_card)
            } else {
                if (cards[position].creatoredSource == "Clipper") {
                    holder?.imageViewType?.setImageResource(R.drawable.ic_clipped_card)
                }
                if (cards[position].creatoredSource == "Gdrive") {
                    holder?.imageViewType?.setImageResource(R.drawable.ic_uploaded_card)
                }
            }
        }
    }


    override fun getItemCount(): Int {
        return cards.size
    }

    /**
     * Builds the contextual action bar for multi-select. While the bar is open, the status bar
     * takes the accent colour on API 23 and above, and it returns to white when the bar closes.
     */
    var mActionModeCallback: ModalMultiSelectorCallback = object : ModalMultiSelectorCallback(mMultiSelector) {

        override fun onCreateActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {

            activityCardsList.menuInflater.inflate(R.menu.menu_card_list_view_selected, menu)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                val window = activityCardsList.window
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                // finally change the color
                window.statusBarColor = ContextCompat.getColor(context, R.color.colorAccent)
            }
            return true
        }

        override fun onActionItemClicked(mode: ActionMode?, item: MenuItem?): Boolean {
            return false
        }

        override fun onDestroyActionMode(actionMode: ActionMode?) {

            // All selections are cleared when the mode ends, so the next long press starts from an
            // empty selection.
            super.onDestroyActionMode(actionMode)
            mMultiSelector.clearSelections()
            if (Build.VERSION.SDK_INT >= 23) {
                val window = activityCardsList.window
                window.decorView.systemUiVisibility = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
                // finally change the color
                window.statusBarColor = ContextCompat.getColor(context, R.color.white)
            }

        }

        override fun onPrepareActionMode(actionMode: ActionMode?, menu: Menu?): Boolean {
            // The mode is kept so that later taps can rewrite its title; with three rows selected,
            // the title reads "Selected 3".
            actionBarMode = actionMode
            actionBarMode?.title = "Selected " + mMultiSelector!!.selectedPositions.size
            return super.onPrepareActionMode(actionMode, menu)
        }


    }

    inner class CardViewHolder(itemView: View) : MultiSelectorBindingHolder(itemView, mMultiSelector), View.OnLongClickListener {
        private var imageViewActivated: ImageView = itemView.findViewById(R.id.imageViewActivated)
        private var imageViewSelectable: ImageView = itemView.findViewById(R.id.imageViewSelectable)
        private var isSelectable: Boolean = false
        private var isActivated: Boolean = false
        private var isFavourite: Boolean = false
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewCardTitle)
        var imageViewType: ImageView = itemView.findViewById(R.id.imageViewCardType)
        var buttonOptions: ImageButton = itemView.findViewById(R.id.buttonCardOptions)
        private var buttonFavourite: ImageButton = itemView.findViewById(R.id.buttonFavourite)


        /**
         * Only the first long press does anything: it opens the action mode, turns on selectable
         * mode and selects this row. Once selectable mode is on, it returns false and leaves the
         * event unconsumed.
         */
        override fun onLongClick(view: View?):Boolean {
            if (!mMultiSelector!!.isSelectable()) {
                activityCardsList.startSupportActionMode(mActionModeCallback)
                mMultiSelector!!.isSelectable = true
                mMultiSelector!!.setSelected(this, true)
                return true
            }

            return false

        }

        override fun isSelectable(): Boolean {
            Log.d("SFC", "isSelectable")
            return isSelectable
        }

        override fun isActivated(): Boolean {
            Log.d("SFC", "isActivated")
            return isActivated
        }

        /**
         * The MultiSelector calls this to show or hide the selection indicator, scaling it between
         * 0 and 1 over 100 ms.
         */
        override fun setSelectable(selectable: Boolean) {

            Log.d("SFC", "set Selectable " + selectable)
            isSelectable = selectable
            if (selectable) {
                imageViewSelectable.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            } else {
                imageViewSelectable.animate().scaleX(0f).scaleY(0f).setDuration(100).start()
            }
        }

        /**
         * Same as setSelectable, but for the indicator that marks this row as selected.
         */
        override fun setActivated(activated: Boolean) {
            Log.d("SFC", "set Activated " + activated)
            isActivated = activated
            if (isActivated) {
                imageViewActivated.animate().scaleX(1f).scaleY(1f).setDuration(100).start()
            } else {
                imageViewActivated.animate().scaleX(0f).scaleY(0f).setDuration(100).start()
            }
        }

        init {


            // Both indicators start at scale 0, hidden, until the MultiSelector sets them through
            // setSelectable or setActivated.
            imageViewSelectable.scaleX = 0f
            imageViewSelectable.scaleY = 0f
            imageViewActivated.scaleX = 0f
            imageViewActivated.scaleY = 0f

            // Every new holder starts unfavourited until a card is bound to it.
            changeFavouriteState(false)

            itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    // tapSelection returns true when the tap was used to toggle selection, and
                    // then only the count in the title changes; otherwise the tap opens the card.
                    if (mMultiSelector!!.tapSelection(this@CardViewHolder)) {
                        actionBarMode?.title = "Selected " + mMultiSelector!!.selectedPositions.size
                    } else {


                        val position = adapterPosition
                        // adapterPosition is NO_POSITION while the row is being removed or re-laid
                        // out, and using it would index cards with -1.
                        if (position == RecyclerView.NO_POSITION) return
                        val i = Intent(context, ActivityViewCards::class.java)
                        // The viewer gets the tapped position together with the list's current
                        // filter, sort and deck type.
                        i.putExtra(Constants.KEY_POSITION, position)
                        i.putExtra(Constants.KEY_FILTER_BY, activityCardsList.currentFilterByOption)
                        i.putExtra(Constants.KEY_SORT_BY, activityCardsList.currentSortingOption)
                        i.putExtra(Constants.KEY_FRAGMENT_TYPE, activityCardsList.fragmentDeckType)

                        context.startActivity(i)
                    }
                }
            })

            buttonOptions.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View?) {
                    showContextMenu()
                }
            })

            buttonFavourite.setOnClickListener(object:View.OnClickListener {
                override  fun onClick(view:View?) {
                    val position = adapterPosition
                    if (position == RecyclerView.NO_POSITION) return
                    // changeFavouriteState flips isFavourite first, so the next line reads the new
                    // value to decide between adding and removing the card id.
                    changeFavouriteState(!isFavourite);
                    if (isFavourite) favouriteCardIds.add(cards[position].id) else favouriteCardIds.remove(cards[position].id)

                }
            });
        }

        internal fun showContextMenu() {
            // Uses the holder's current adapter position to pick the card for the options sheet.
            val position = adapterPosition
            if (position == RecyclerView.NO_POSITION) return
            // The sheet is built from the card at the holder's position at the moment of the tap.
            val bottomSheetCardOptions = BottomSheetCardOptions.newInstance(cards[position])
            bottomSheetCardOptions.setActivity(activityCardsList)
            bottomSheetCardOptions.show(activityCardsList.supportFragmentManager,
                    bottomSheetCardOptions.tag)
        }
        /**
         * Sets the star icon and the holder's isFavourite together, so the icon and the flag
         * always agree.
         */
        internal fun changeFavouriteState(isFaved:Boolean){
            if (isFaved) {
                buttonFavourite.setImageResource(R.drawable.ic_favourite_24dp);
            } else {
                buttonFavourite.setImageResource(R.drawable.ic_star_border_black_24dp);

            }
            isFavourite = isFaved;
        }
    }
}
