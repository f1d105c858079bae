/*
 * Lists the current user's decks by ascending title and hands the adapter a remembered selected
 * position. That position lives in the companion object, is saved to the bundle and restored in
 * onCreateView before initUI builds the list. With no decks, a placeholder text is shown instead.
 * When the menu becomes visible, the list scrolls to the stored position, or the adapter's
 * selection is cleared if none is stored.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.skin.RecyclerAdapterDeckSkins
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectDeckForSkin
import io.realm.RealmResults
import io.realm.Sort

class FragmentSkinMyDecks : Fragment() {

    private lateinit var recyclerView : RecyclerView
    lateinit var mViewMain: View

    companion object {
        // Shared by all instances, so the selection outlives a single fragment
        private var selectedPosition : Int ?= null

        val FRAGMENT_NAME = "FRAGMENT_SKIN_MY_DECKS"
        val SELECTED_POSITION_MY_DECK = "SELECTED_POSITION_MY_DECK"

        fun newInstance(): FragmentSkinMyDecks {
            return FragmentSkinMyDecks()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        if(selectedPosition != null){
            outState.putInt(SELECTED_POSITION_MY_DECK,selectedPosition!!)
        } else {
            // -1 marks "no selection"
            outState.putInt(SELECTED_POSITION_MY_DECK,-1)
        }

    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        mViewMain = inflater.inflate(R.layout.fragment_skin_mydecks, container, false)

        // A saved value other than -1 replaces the shared position; otherwise the shared value is
        // kept as it is.
        savedInstanceState?.let {
            if(it.getInt(SELECTED_POSITION_MY_DECK,-1) != -1){
               setSelectedPosition(it.getInt(SELECTED_POSITION_MY_DECK))
            } else {
               setSelectedPosition(selectedPosition)
            }
        }

        // Must follow the restore so getDeckList passes the restored position to the adapter.
        initUI()

        return mViewMain
    }

    private fun initUI(){
        recyclerView = mViewMain.findViewById(R.id.recyclerViewFragmentSkinMyDecks)
        getDeckList()
    }

    fun getDeckList(){

        // The !! operators throw if the fragment has no context or the query returns null.
        val deckResults: RealmResults<Deck> = FCDatabase.getAInstance(context!!).getMyDecks(FCUserController.getCurrentUserId().toString())!!
        if(deckResults.isEmpty()){
            mViewMain.findViewById<TextView>(R.id.textview_fragment_skin_mydecks).visibility = View.VISIBLE
        } else {
            // Only this branch sets a layout manager and adapter, so with no decks the list stays
            // without an adapter.
            val sortedDecks = deckResults.sort(arrayOf("title"), arrayOf(Sort.ASCENDING))
            val recyclerViewLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            val adapterDeckSkins = RecyclerAdapterDeckSkins(context!!,activity as ActivitySelectDeckForSkin,sortedDecks!!,true,selectedPosition, FRAGMENT_NAME)

            recyclerView.setLayoutManager(recyclerViewLayoutManager)

            recyclerView.setHasFixedSize(true)

            recyclerView.setAdapter(adapterDeckSkins)
        }

    }

    /**
     * The isInitialized checks cover calls before onCreateView, and the adapter check covers the
     * empty-deck case.
     */
    override fun setMenuVisibility(visible: Boolean) {
        super.setMenuVisibility(visible)
        if (visible) {
            if(selectedPosition != null){
                if(::recyclerView.isInitialized){
                    recyclerView.smoothScrollToPosition(selectedPosition!!)
                }
            }

            if(selectedPosition == null){
                if(::recyclerView.isInitialized){
                    if(recyclerView.adapter != null ){
                        (recyclerView.adapter as RecyclerAdapterDeckSkins).resetSelection()
                    }
                }
            }
        }
    }

    /**
     * Writes the companion field, so the change is seen by every instance.
     */
    fun setSelectedPosition(position: Int?){
        selectedPosition = position
    }

    /**
     * Does the same as setSelectedPosition.
     */
    fun resetPosition(position: Int?){
        selectedPosition = position
    }
}
