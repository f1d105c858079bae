/*
 * Shows the signed-in user's decks from the local database in a grid, sorted by a stored
 * preference, and swaps in an empty-state image when there are none. The list is rebuilt through
 * showSortedDeckList when the view is created, after a pull-to-refresh sync, after a sort choice,
 * and after a deck is created successfully. The fragment stays on the event bus from onCreate to
 * onDestroy, so syncCompleted can stop the refresh spinner when the sync finish event arrives.
 * initUI must run before confUI, because confUI uses the views that initUI looks up.
 */
package com.dratetia.smartflashcards.view.fragment

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.bumptech.glide.Glide
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.SyncFinishEventSyncAllDecks
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.AdapterMyDecks
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.SortController
import com.dratetia.smartflashcards.util.bl.BLCommon
import com.dratetia.smartflashcards.util.ui.GridSpacingItemDecoration
import com.dratetia.smartflashcards.view.activity.ActivityCreateDeck
import com.dratetia.smartflashcards.view.dialog.BottomSheetSortOptions
import com.dratetia.smartflashcards.view.utils.AccessibilityUtil
import com.squareup.otto.Subscribe

import io.realm.Sort

class FragmentMyDecks : Fragment(), BottomSheetSortOptions.OnSortingOptionSelectedListener {
    override fun onSortingOptionSelected(sortType: Int, sortBy: Int) {
        // Choices for other sort types are ignored. For this type, the label and the list are both
        // refreshed so the two always match.
        if (sortType == SortController.SORT_TYPE_MY_DECKS) {
            showCurrentSortedOrder(sortBy)
            showSortedDeckList(sortBy)
        }
    }

    /**
     * Replaced with a fresh adapter on every showSortedDeckList call rather than updated in place.
     */
    lateinit var mAdapter: AdapterMyDecks

    lateinit var mViewMain: View
    lateinit var mSwipeRefreshContainer:SwipeRefreshLayout
    lateinit var mRecyclerViewMyDeck: RecyclerView
    lateinit var mTextViewLastModified: TextView
    /**
     * Fixed key used both to read the stored sort preference and to open the sort sheet for this
     * screen.
     */
    val viewSortType:Int = SortController.SORT_TYPE_MY_DECKS

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(true)
        // Registering here, not in onCreateView, keeps the subscription across view recreation
        // until onDestroy unregisters it.
        BusManager.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Must be inflated before initUI, which looks up every child view from mViewMain.
        mViewMain = inflater.inflate(R.layout.fragment_my_decks, container, false)
        initUI()
        confUI()

        val eventMyDeckScreen = SFCAnalyticsEvent()
        SFCAnalyticsManager.pushScreenView(context!!, "My Decks Home View", eventMyDeckScreen)
        return mViewMain
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so it repeats whenever the fragment returns to the foreground, not
        // only on first creation.
        BLCommon.updateProgressOfMyDecks(activity as AppCompatActivity)
    }

    override fun onDestroy() {
        BusManager.unregister(this)
        super.onDestroy()
    }

    fun initUI() {

        mSwipeRefreshContainer = mViewMain.findViewById(R.id.pullSwipeContainer)

        mRecyclerViewMyDeck = mViewMain.findViewById(R.id.recyclerViewMyDeck)
        mRecyclerViewMyDeck.setHasFixedSize(true)

        val resources = activity!!.resources
        // One grid column per 160dp of screen width
        val densityDpi = resources.configuration.screenWidthDp / 160
        // Integer division truncates. For example, 360dp gives 2 columns and 480dp gives 3.
        val layoutManager = GridLayoutManager(context, densityDpi)
        mRecyclerViewMyDeck.layoutManager = layoutManager
        // The same span count goes to the decoration so its spacing matches the columns. The
        // margin dimension is truncated to whole pixels.
        mRecyclerViewMyDeck.addItemDecoration(GridSpacingItemDecoration(densityDpi, this.resources.getDimension(R.dimen.global_cardview_margin).toInt(), false))

        mTextViewLastModified = mViewMain.findViewById(R.id.textViewLastModified)

        val sortBy = SortController.getSortBy(context!!, viewSortType)
        // The list is filled here, while its matching sort label is set later in confUI.
        showSortedDeckList(sortBy)

    }

    fun confUI() {
        val sortBy = SortController.getSortBy(context!!, viewSortType)
        showCurrentSortedOrder(sortBy)

        // The spinner stays visible after the list is re-queried and is only cleared by
        // syncCompleted.
        mSwipeRefreshContainer.setOnRefreshListener {
            getMyDecks()

        }

        mTextViewLastModified.setOnClickListener {

            // The fragment implements the sheet's listener interface, and a choice is handled in
            // onSortingOptionSelected.
            val  bottomSheetSortOptions=BottomSheetSortOptions.newInstance(viewSortType)
            bottomSheetSortOptions.show(childFragmentManager, bottomSheetSortOptions.tag)
        }


    }


    private fun getMyDecks() {
        // The list is re-queried as soon as this call returns, without waiting for the sync finish
        // event.
        SyncManager.syncDecks(activity as AppCompatActivity, true)
        val sortBy = SortController.getSortBy(context!!, viewSortType)
        showSortedDeckList(sortBy)
    }


    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.menu_home_toolbar, menu)
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        // Only the add-deck item is handled here. The result still comes from super for every
        // item.
        if (item.itemId==R.id.addNewDeck){
            startActivityForResult(Intent(context, ActivityCreateDeck::class.java), ActivityCreateDeck.KEY_ACTIVITY_CREATE_DECK_REQUEST_CODE)
        }

        return super.onOptionsItemSelected(item)
    }

    /**
     * A sortBy value matching none of the three keys leaves the label unchanged. The "Sort By "
     * prefix gives screen readers a spoken hint.
     */
    fun showCurrentSortedOrder(sortBy: Int) {
        when (sortBy) {
            SortController.KEY_SORT_BY_ALPHABETICAL -> {
                mTextViewLastModified.text = getString(R.string.sort_option_alphabetical)
                mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_alphabetical)
            }
            SortController.KEY_SORT_BY_LAST_MODIFIED -> {
                mTextViewLastModified.text = getString(R.string.sort_option_last_modified)
                mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_last_modified)
            }
            SortController.KEY_SORT_BY_UPCOMING_TEST -> {
                mTextViewLastModified.text = getString(R.string.sort_option_upcoming_test)
                mTextViewLastModified.contentDescription = "Sort By " + getString(R.string.sort_option_upcoming_test)
            }
        }
    }

    fun showSortedDeckList(sortBy: Int) {

        val realm = FCDatabase.getAInstance(context!!)
        // Decks are looked up by the current user id converted to a string.
        var offlineQuizModels = realm.getMyDecks(FCUserController.currentUserId.toString())
        // With no decks, the method returns before creating an adapter, so any earlier adapter
        // stays attached but hidden behind the empty image.
        if (offlineQuizModels.isEmpty()) {
            Glide.with(context!!).load(R.drawable.sfc_empty_decks).into(mViewMain.findViewById<ImageView>(R.id.imageViewEmptyDecks))
            mViewMain.findViewById<ImageView>(R.id.imageViewEmptyDecks).visibility = View.VISIBLE
            mViewMain.findViewById<RelativeLayout>(R.id.relativeLayoutContent).visibility = View.INVISIBLE
            return
        }else{
            mViewMain.findViewById<ImageView>(R.id.imageViewEmptyDecks).visibility = View.INVISIBLE
            mViewMain.findViewById<RelativeLayout>(R.id.relativeLayoutContent).visibility = View.VISIBLE

        }

        // Last modified lists the newest first. Upcoming test lists the earliest examDate first,
        // and ties on examDate go to the most recently updated deck. Any other value keeps the
        // query's own order.
        if (sortBy == SortController.KEY_SORT_BY_ALPHABETICAL) {
            offlineQuizModels = offlineQuizModels.sort(arrayOf("title"), arrayOf(Sort.ASCENDING))
        } else if (sortBy == SortController.KEY_SORT_BY_LAST_MODIFIED) {
            offlineQuizModels = offlineQuizModels.sort(arrayOf("updatedAt"), arrayOf(Sort.DESCENDING))
        } else if (sortBy == SortController.KEY_SORT_BY_UPCOMING_TEST) {
            offlineQuizModels = offlineQuizModels.sort(
                    arrayOf("examDate", "updatedAt"),
                    arrayOf(Sort.ASCENDING, Sort.DESCENDING))
        }

        // The boolean passed here is fixed at true for this screen.
        mAdapter = AdapterMyDecks(context!!, activity as AppCompatActivity, offlineQuizModels, true)
        mRecyclerViewMyDeck.adapter = mAdapter
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled or otherwise unsuccessful deck creation leaves the current list untouched.
        if (requestCode == ActivityCreateDeck.KEY_ACTIVITY_CREATE_DECK_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK) {
                val sortBy = SortController.getSortBy(context!!, viewSortType)
                showSortedDeckList(sortBy)
            }
        }
    }


    companion object {

        const val FRAGMENT_NAME = "MY_DECKS"

        fun newInstance(): FragmentMyDecks {
            return FragmentMyDecks()
        }
    }

    /**
     * Delivered by the Otto bus because the fragment is registered in onCreate. It turns off the
     * spinner started by a pull-to-refresh.
     */
    @Subscribe
    fun syncCompleted(event: SyncFinishEventSyncAllDecks) {
        mSwipeRefreshContainer.isRefreshing=false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Moves accessibility focus to the title inside the host activity's toolbar, so it relies
        // on the activity layout providing both views.
        AccessibilityUtil.accessibilityFocus(activity!!.findViewById<Toolbar>(R.id.toolbar).findViewById<TextView>(R.id.toolbar_title))
    }


}
