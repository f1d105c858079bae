/*
 * Lists the current user's archived decks in a grid whose column count follows the screen width.
 * Pulling to refresh starts a deck sync. The fragment registers on the event bus in onCreate and
 * unregisters in onDestroy, and a sync-finished event from the bus stops the refresh spinner.
 * onCreateView inflates the layout, then initUI builds the grid and its adapter from a database
 * query, and then confUI wires the refresh listener.
 */
package com.dratetia.smartflashcards.view.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterArchivedDecks
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.SortController
import com.dratetia.smartflashcards.util.ui.GridSpacingItemDecoration
import com.dratetia.smartflashcards.view.dialog.BottomSheetSortOptions
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil
import com.squareup.otto.Subscribe

class FragmentArchivedDecks : Fragment(), BottomSheetSortOptions.OnSortingOptionSelectedListener {

    val viewSortType = SortController.SORT_TYPE_ARCHIVE_DECKS

    lateinit var mViewMain: View
    lateinit var mRecyclerViewMyDeck: RecyclerView
    lateinit var mTextViewLastModified: TextView
    lateinit var mAdapter: AdapterArchivedDecks
    lateinit var mSwipeRefreshContainer: SwipeRefreshLayout


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)

        BusManager.register(this)
    }

    override fun onDestroy() {
        BusManager.unregister(this)
        super.onDestroy()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        mViewMain = inflater.inflate(R.layout.fragment_archived_decks, container, false)
        // initUI must come before confUI, because confUI uses mSwipeRefreshContainer, which initUI
        // assigns.
        initUI()
        confUI()
        val params = SFCAnalyticsEvent()
        SFCAnalyticsManager.pushScreenView(context!!, "Archive Deck Home View", params)
        return mViewMain
    }


    fun initUI() {
        mSwipeRefreshContainer = mViewMain.findViewById(R.id.pullSwipeContainer)
        mRecyclerViewMyDeck = mViewMain.findViewById<View>(R.id.recyclerViewArchiveDeck) as RecyclerView
        mRecyclerViewMyDeck.setHasFixedSize(true)

        val resources = activity!!.resources
        // Gives one column per 160dp of width, rounded down by integer division. For example,
        // 360dp gives 2 columns and 600dp gives 3.
        val spanCount = resources.configuration.screenWidthDp / 160
        val mlayoutManager = GridLayoutManager(context, spanCount)
        mRecyclerViewMyDeck.layoutManager = mlayoutManager
        // The decoration gets the same spanCount as the layout manager, so its spacing lines up
        // with the grid's columns.
        mRecyclerViewMyDeck.addItemDecoration(GridSpacingItemDecoration(spanCount,
                this.resources.getDimension(R.dimen.global_cardview_margin).toInt(), // item margin
                false))
        // Runs after the layout manager is set, so the adapter attaches to a fully configured
        // grid.
        showSortedDeckList()
    }


    fun confUI() {
        mSwipeRefreshContainer.setOnRefreshListener {
            getMyDecks()
        }
    }

    private fun getMyDecks(){
        // The sync is not awaited here. The spinner stays on until syncCompleted receives the
        // finish event from the bus.
        SyncManager.syncDecks(activity as AppCompatActivity,true)
    }

    /**
     * Otto calls this for each posted SyncFinishEventSyncAllDecks. It only clears the spinner and
     * does not rebuild the adapter.
     */
    @Subscribe
    fun syncCompleted(syncFinishEventSyncAllDecks: SyncFinishEventSyncAllDecks) {
        mSwipeRefreshContainer.isRefreshing = false
    }


    fun showSortedDeckList() {
        // The query takes the current user id converted to a string. Its result goes straight into
        // a new adapter, replacing any earlier one.
        val realmResultsDeckList = FCDatabase.getAInstance(context!!).getArchivedDecks(FCUserController.getCurrentUserId().toString())
        mAdapter = AdapterArchivedDecks(context!!, activity as AppCompatActivity, realmResultsDeckList, true)
        mRecyclerViewMyDeck.adapter = mAdapter
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val toolbar = activity!!.findViewById<Toolbar>(R.id.toolbar)
        val title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        // Moves accessibility focus to the toolbar title once the view exists, so a screen reader
        // starts at the screen's heading.
        AccessibilityUtil.accessibilityFocus(title)
    }

    override fun onSortingOptionSelected(sortType: Int, sortBy: Int) {


    }

    companion object {

        const val FRAGMENT_NAME = "ARCHIVED_DECKS"

        fun newInstance(): FragmentArchivedDecks {
            return FragmentArchivedDecks()
        }

    }
}
