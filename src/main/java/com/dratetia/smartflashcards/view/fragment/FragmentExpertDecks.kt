/*
 * Shows the current user's expert decks in a grid, sorted by a saved per-screen preference.
 * onCreate reads an optional deck title from the arguments and registers on the event bus.
 * onCreateView then inflates the layout, builds the grid and list in initUI, and wires the
 * listeners in confUI. Half a second later it scrolls once to the deck whose title matches.
 * Pull-to-refresh starts a deck sync whose finish event stops the spinner, and picks from the sort
 * bottom sheet come back to rebuild the list. The host activity must implement
 * FragmentExpertDecksListener, which lets it open the deck store.
 */
package com.dratetia.smartflashcards.view.fragment

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.deck.Deck
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterExpertDecks
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.SortController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.ui.GridSpacingItemDecoration
import com.dratetia.smartflashcards.view.dialog.BottomSheetSortOptions
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil
import com.squareup.otto.Subscribe

import io.realm.Sort

class FragmentExpertDecks : Fragment(), BottomSheetSortOptions.OnSortingOptionSelectedListener {

    //region Super fields
    var fragmentListener: FragmentExpertDecksListener? = null
    lateinit var mViewMain: View
    //endregion

    //region Internal fields
    lateinit var mRecyclerViewExpertDeck: RecyclerView
    /**
     * Holds the same sorted result handed to the adapter, so an index found here is also the
     * adapter position used for scrolling.
     */
    private lateinit var mDeckList: List<Deck>
    lateinit var mAdapter: AdapterExpertDecks
    lateinit var mSwipeRefreshContainer: SwipeRefreshLayout
    lateinit var mTextViewLastModified: TextView
    lateinit var mConstraintLayoutStore: ConstraintLayout

    /**
     * One key both reads the saved sort choice and filters the sort callbacks, so other screens'
     * choices are ignored here.
     */
    val viewSortType = SortController.SORT_TYPE_EXPERT_DECKS
    /**
     * Set after the first successful scroll so the jump to the clicked deck happens at most once
     * per fragment instance.
     */
    private var isScrolled = false

    /**
     * Matched against each deck's title, not an id field, and cleared once found.
     */
    private var storeClickedDeckId: String ? = null

    //endregion

    interface FragmentExpertDecksListener {
        fun loadDeckStore()
    }

    companion object {
        const val FRAGMENT_NAME: String = "EXPERT_DECKS"

        /**
         * onCreate reads the arguments with !!, so the fragment has to be built through this
         * factory, even when the id is null.
         */
        fun newInstance(storeClickedDeckId: String?): FragmentExpertDecks {
            val bundle = Bundle()
            bundle.putString("storeClickedDeckId", storeClickedDeckId)
            val fragmentExpertDecks = FragmentExpertDecks()
            fragmentExpertDecks.arguments = bundle
            return fragmentExpertDecks
        }

    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        storeClickedDeckId = arguments!!.getString("storeClickedDeckId")
        // The registration is paired with unregister in onDestroy, so bus events reach this
        // fragment from creation until destruction.
        BusManager.register(this)
    }

    override fun onDestroy() {
        BusManager.unregister(this)
        super.onDestroy()
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // The host must implement the listener interface, otherwise attaching throws and the
        // fragment cannot be shown.
        if (context is FragmentExpertDecksListener)
            fragmentListener = context
        else
            throw RuntimeException(context.toString() + " must implement FragmentExpertDecksListener")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        mViewMain = inflater!!.inflate(R.layout.fragment_expert_decks, container, false)
        initUI()
        confUI()
        //push analytics event
        val sfcAnalyticsEvent = SFCAnalyticsEvent()
        SFCAnalyticsManager.pushScreenView(context!!, "Expert Decks Home View", sfcAnalyticsEvent)
        return mViewMain
    }

    /**
     * Refreshes deck progress each time the fragment becomes visible, not only when it is first
     * created.
     */
    override fun onStart() {
        super.onStart()
        //updates the progress of all expert decks
        BLCommon.updateProgressOfExpertDecks(activity as AppCompatActivity)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves screen-reader focus to the activity toolbar's title view, which has to exist under
        // these ids.
        AccessibilityUtil.accessibilityFocus(activity!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title))
    }

    fun initUI() {

        //Recycler view for the deck listing
        mRecyclerViewExpertDeck = mViewMain.findViewById(R.id.recyclerViewExpertDeck)
        mRecyclerViewExpertDeck.setHasFixedSize(true)

        //textViewLastModified with sort function
        mTextViewLastModified = mViewMain.findViewById(R.id.textViewLastModified)

        //constraintLayoutBrowseMore with store to add decks
        mConstraintLayoutStore = mViewMain.findViewById(R.id.constraintLayoutBrowseMore)

        // Integer division gives one column per full 160dp of screen width, for example 360dp
        // gives 2 columns and 800dp gives 5.
        val spanCount = activity!!.resources.configuration.screenWidthDp / 160
        val gridLayoutManager = GridLayoutManager(context, spanCount)

        mRecyclerViewExpertDeck.layoutManager = gridLayoutManager
        mRecyclerViewExpertDeck.layoutManager?.requestLayout()
        // The spacing decoration gets the same column count so its margins line up with the grid.
        mRecyclerViewExpertDeck.addItemDecoration(GridSpacingItemDecoration(spanCount, resources.getDimension(R.dimen.global_cardview_margin).toInt(), false))

        mSwipeRefreshContainer = mViewMain.findViewById(R.id.pullSwipeContainer)

        // Runs after the layout manager is set and fills mDeckList, which the delayed scroll below
        // reads.
        showSortedDeckList(SortController.getSortBy(context!!, viewSortType))

        // A Handler with no looper argument posts to the current thread's looper, so the scroll
        // runs 500 ms later on the main thread after the adapter has had time to lay out.
        Handler().postDelayed({ smoothScrollFromStoreDeckClick() }, 500)
    }

    fun smoothScrollFromStoreDeckClick() {
        if (storeClickedDeckId != null && !isScrolled)
        {
            // Counts positions in the sorted list; a match on the third deck scrolls to position
            // 2.
            var index = 0;
            println(mDeckList)
            for (deck in mDeckList)
            {
                if (deck.title == storeClickedDeckId)
                {
                    // Clearing the title and setting the flag before scrolling stops any later
                    // call from scrolling again.
                    storeClickedDeckId = null
                    isScrolled = true
                    mRecyclerViewExpertDeck.smoothScrollToPosition(index)
                    break
                }
                index++
            }
        }
    }

    fun confUI() {
        showCurrentSortedOrder(SortController.getSortBy(context!!, viewSortType))
        // The spinner stays visible until syncCompleted receives the sync-finished event.
        mSwipeRefreshContainer.setOnRefreshListener { this.getMyDecks() }

        mTextViewLastModified.setOnClickListener {
            // The sheet is told which sort type it serves; the chosen option returns through
            // onSortingOptionSelected, which this fragment implements.
            val bottomSheetSortOptions = BottomSheetSortOptions.newInstance(viewSortType)
            bottomSheetSortOptions.show(childFragmentManager, bottomSheetSortOptions.tag)
        }

        mConstraintLayoutStore.setOnClickListener {
            fragmentListener?.loadDeckStore()
            SFCAnalyticsManager.pushBrowseMoreDecksEvent(context!!, "Expert Decks Home View")
        }
    }

    /**
     * Gets list of user available decks
     */
    private fun getMyDecks() {
        SyncManager.syncDecks(activity!!, true)
    }

    /**
     * Changes the deck view property to true if opened
     *
     * @param deck not viewed yet deck
     */
    fun updateDeckViewStatus(deck: Deck) {
        // isDeckViewed is set on the result of copy(), and that result is what gets saved through
        // SyncManager.
        val newDeck = deck.copy()
        newDeck.isDeckViewed = true
        SyncManager.updateDeck(activity!!, newDeck!!, true)
    }

    @Subscribe
    fun syncCompleted(syncFinishEventSyncAllDecks: SyncFinishEventSyncAllDecks) {
        // Any finished all-decks sync hides the spinner, whether it came from a pull or from
        // elsewhere.
        mSwipeRefreshContainer.isRefreshing = false
    }

    //region Sorting methods
    override fun onSortingOptionSelected(sortType: Int, sortBy: Int) {
        // Only choices for this screen's sort type update the label and rebuild the list.
        if (sortType == viewSortType) {
            showCurrentSortedOrder(sortBy)
            showSortedDeckList(sortBy)
        }
    }

    fun showSortedDeckList(sortBy: Int) {
        // The query is keyed by the current user id as a string; if sortBy matches no known
        // option, the unsorted query result is shown.
        var decksList = FCDatabase.getAInstance(context!!).getExpertDecks(FCUserController.getCurrentUserId().toString())
        mDeckList = decksList

        if (sortBy == SortController.KEY_SORT_BY_ALPHABETICAL) {
            decksList = decksList.sort("title", Sort.ASCENDING)
            mDeckList = decksList
        } else if (sortBy == SortController.KEY_SORT_BY_LAST_MODIFIED) {
            decksList = decksList.sort("updatedAt", Sort.DESCENDING)
            mDeckList = decksList
        } else if (sortBy == SortController.KEY_SORT_BY_UPCOMING_TEST) {
            // Decks with the nearest exam date come first, and ties are ordered by most recent
            // update.
            decksList = decksList.sort(arrayOf("examDate", "updatedAt"), arrayOf(Sort.ASCENDING, Sort.DESCENDING))
            mDeckList = decksList
        }

        // A new adapter is built on every sort change rather than updating the old one; passing
        // this lets the adapter call back into the fragment.
        mAdapter = AdapterExpertDecks(context!!, activity as AppCompatActivity, decksList, true, this)
        mRecyclerViewExpertDeck.adapter = mAdapter
    }

    fun showCurrentSortedOrder(sortBy: Int) {
        if (sortBy == SortController.KEY_SORT_BY_ALPHABETICAL) {
            mTextViewLastModified.text = getString(R.string.sort_option_alphabetical)
            // The "Sort By" prefix makes screen readers announce the label as the sort control; an
            // unknown sortBy leaves the label unchanged.
            mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_alphabetical)
        } else if (sortBy == SortController.KEY_SORT_BY_LAST_MODIFIED) {
            mTextViewLastModified.text = getString(R.string.sort_option_last_modified)
            mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_last_modified)
        } else if (sortBy == SortController.KEY_SORT_BY_UPCOMING_TEST) {
            mTextViewLastModified.text = getString(R.string.sort_option_upcoming_test)
            mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_upcoming_test)
        }
    }
    //endregion


    //region Suggestions and restoring instance
    var suggestions = ArrayList<SearchSuggestion>()
    val KEY_KEYWORD = "SEARCH_KEYWORD"

    /**
     * Nothing beyond the default fragment state is saved.
     */
    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    //endregion
}
