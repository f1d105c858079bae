/*
 * Shows the current user's expert decks, sorted by title, in a vertical RecyclerView, or a
 * placeholder text when there are none. The selected row index is kept in a companion-object
 * field, so every instance shares it and it outlives any one fragment. onSaveInstanceState writes
 * that index to the bundle, and onCreateView reads it back before initUI builds the list.
 * setMenuVisibility then scrolls to the index, or clears the adapter's selection, when the page is
 * shown.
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
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.skin.RecyclerAdapterDeckSkins
import com.dratetia.smartflashcards.view.activity.skin.ActivitySelectDeckForSkin

import io.realm.Sort

class FragmentSkinExpertDecks: Fragment()
{
    private lateinit var  recyclerView: RecyclerView
    lateinit var  mViewMain: View

    companion object {
        /**
         * Null means no selection. Because the field is static, a fresh instance from newInstance
         * still sees the last value set.
         */
        private var selectedPosition : Int? = null
        val FRAGMENT_NAME = "FRAGMENT_SKIN_EXPERT_DECKS"
        val SELECTED_POSITION_EXPERT_DECK = "SELECTED_POSITION_EXPERT_DECK"

        fun newInstance(): FragmentSkinExpertDecks = FragmentSkinExpertDecks()
    }

    /**
     * Bundle ints cannot be null, so a missing selection is stored as the -1 sentinel.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        val position: Int? = selectedPosition
        if (position != null) {
            outState.putInt(SELECTED_POSITION_EXPERT_DECK, position)
        } else {
            outState.putInt(SELECTED_POSITION_EXPERT_DECK, -1)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mViewMain = inflater.inflate(R.layout.fragment_skin_expertdecks, container, false)

        if (savedInstanceState != null) {
            // A saved 3 restores index 3. A saved -1 keeps whatever the shared field already
            // holds.
            if (savedInstanceState.getInt(SELECTED_POSITION_EXPERT_DECK, -1) != -1) {
                setSelectedPosition(savedInstanceState.getInt(SELECTED_POSITION_EXPERT_DECK))
            } else {
                setSelectedPosition(selectedPosition)
            }
        }

        initUI()
        return mViewMain
    }

    private fun initUI() {
        recyclerView = mViewMain.findViewById<RecyclerView>(R.id.recyclerViewFragmentSkinExpertDecks)
        getDeckList()
    }

    fun getDeckList() {
        // Throws if the fragment is not attached to a context. Here it is reached only from
        // onCreateView, through initUI.
        val realm = FCDatabase.getAInstance(context!!)
        val expertDecks = realm.getExpertDecks(FCUserController.getCurrentUserId().toString())

        // Throws if the query returns null rather than an empty result.
        if (expertDecks!!.isEmpty()) {
            mViewMain.findViewById<TextView>(R.id.textview_fragment_skin_expertdecks).visibility = View.VISIBLE
        } else {
            val results = expertDecks.sort(arrayOf("title"), arrayOf(Sort.ASCENDING))
            val mLayoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
            // The cast fails unless the host is ActivitySelectDeckForSkin. The adapter receives
            // selectedPosition only once, at creation, so later changes to the field do not reach
            // it.
            val mAdapter = RecyclerAdapterDeckSkins(
                context!!,
                activity as ActivitySelectDeckForSkin,
                results,
                true,
                selectedPosition,
                FRAGMENT_NAME)

            recyclerView.layoutManager = mLayoutManager
            recyclerView.setHasFixedSize(true)
            recyclerView.adapter = mAdapter
        }
    }

    override fun setMenuVisibility(menuVisible: Boolean) {
        super.setMenuVisibility(menuVisible)

        if (menuVisible) {
            // The isInitialized checks skip both branches if this runs before initUI has assigned
            // recyclerView.
            if (selectedPosition != null && this::recyclerView.isInitialized) {
                recyclerView.smoothScrollToPosition(selectedPosition!!)
            }

            if (selectedPosition == null && this::recyclerView.isInitialized) {
                if (recyclerView.adapter != null) {
                    (recyclerView.adapter as RecyclerAdapterDeckSkins).resetSelection()
                }
            }
        }
    }

    fun setSelectedPosition(position: Int?) {
        selectedPosition = position
    }

    /**
     * Does the same as setSelectedPosition and writes the same shared field.
     */
    fun resetPosition(position: Int?) {
        selectedPosition = position
    }
}
