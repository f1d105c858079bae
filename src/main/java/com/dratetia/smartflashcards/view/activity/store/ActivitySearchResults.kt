/*
 * Shows store search results for the keyword passed in the intent under Constants.KEY_DECK.
 * onCreate sets the layout, puts the keyword into the search box and logs analytics. Each onStart
 * calls confUI, which builds a new adapter, registers it as the base class's interfaceAdapterStore
 * so purchase results reach it, and requests results from FCStoreController. The callback then
 * switches between the progress bar, the list with its result count and the not-found text, or
 * closes the screen on failure. onDestroy unregisters the adapter and starts a deck sync.
 */
package com.dratetia.smartflashcards.view.activity.store

import android.os.Bundle
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.arlib.floatingsearchview.FloatingSearchView
import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.AdapterSearchResults
import com.dratetia.smartflashcards.analytics.SFCAnalyticsEvent
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.conf.Constants
import com.dratetia.smartflashcards.cont.StoreController
import com.dratetia.smartflashcards.view.utils.UIUtils

class ActivitySearchResults : ActivityStoreBase() {
    /**
     * Assigned only in setupResultsList, so reading it before confUI has run throws
     * UninitializedPropertyAccessException.
     */
    lateinit var adapterSearchResults: AdapterSearchResults

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search_results)
        initUI()
        // The same intent keyword is logged twice: here as a search event, and below as the
        // keyword of the screen-view event.
        SFCAnalyticsManager.pushSearchExpertDeckEvent(this,
                intent.getStringExtra(Constants.KEY_DECK))

        val event = SFCAnalyticsEvent()
        event.keyword = intent.getStringExtra(Constants.KEY_DECK)

        SFCAnalyticsManager.pushScreenView(this@ActivitySearchResults, "Search Expert Deck View", event)
    }


    fun initUI() {
        findViewById<Toolbar>(R.id.toolbar).title = getString(R.string.title_text_result)
        findViewById<Toolbar>(R.id.toolbar).contentDescription = getString(R.string.title_text_result)

        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
        val ab = supportActionBar
        if (ab != null) {
            ab.setDisplayHomeAsUpEnabled(true)
        }

        // The search box shows the searched keyword, but the listener set in confUI ignores new
        // searches, so this screen never searches again.
        findViewById<FloatingSearchView>(R.id.floatingSearchView)
                .setSearchText(intent.getStringExtra(Constants.KEY_DECK))
    }


    /**
     * Runs from onStart, so each return to the foreground rebuilds the adapter and fetches the
     * results again. setupResultsList must come first because the callback writes into
     * adapterSearchResults.
     */
    fun confUI() {
        setupResultsList()

        findViewById<FloatingSearchView>(R.id.floatingSearchView).setOnSearchListener(object : FloatingSearchView.OnSearchListener {
            override fun onSearchAction(query: String) {}

            override fun onSuggestionClicked(searchSuggestion: SearchSuggestion) {}
        })

        // While the request is pending, only the progress bar shows. The count stays hidden until
        // results arrive.
        findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
        findViewById<TextView>(R.id.textViewNoOfResults).visibility = View.INVISIBLE

        FCStoreController.getResultsFromKeyword(this, intent.getStringExtra(Constants.KEY_DECK), object : FCCallback<FCProduct> {

            override fun onSuccess(serverTime: Long, response: FCResponse<FCProduct>) {

                // When both raw lists are empty, the not-found state is shown without assembling a
                // product list.
                if (response.data().decks!!.isEmpty() && response.data().bundles!!.isEmpty()) {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewDecks).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.textViewNotFound).visibility = View.VISIBLE
                    return
                }

                // The assembled list can still be empty, so its size is checked again below.
                val resultList = StoreController.assembleProductList(
                        response.data(), true)

                if (resultList.size > 0) {
                    findViewById<TextView>(R.id.textViewNoOfResults).visibility = View.VISIBLE
                    // The count is the number of assembled items followed by a localized word. For
                    // example, 5 items give "5 " plus R.string.common_text_result.
                    findViewById<TextView>(R.id.textViewNoOfResults)
                            .text = (resultList.size
                            .toString() + " " + getString(R.string.common_text_result))

                    // Fills the adapter created in setupResultsList during this same confUI call.
                    adapterSearchResults.swapData(resultList)

                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewDecks).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textViewNotFound).visibility = View.GONE
                } else {
                    findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                    findViewById<RecyclerView>(R.id.recyclerViewDecks).visibility = View.INVISIBLE
                    findViewById<TextView>(R.id.textViewNotFound).visibility = View.VISIBLE
                }
            }

            override fun onFailure(error: FCError) {
                findViewById<ProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                var message: String = ""

                // Only server and network error codes choose a message string; other codes show
                // the toast with the initial message.
                if (error.code() == FCError.ERROR_CODE_SERVER) {
                    message = getString(R.string.server_error_message)
                } else if (error.code() == FCError.ERROR_CODE_NETWORK) {
                    message = getString(R.string.dialog_network_error_message)
                }

                UIUtils.showCustomToast(this@ActivitySearchResults, message,
                        0)
                // Any failure closes the screen instead of leaving an empty list.
                finish()
            }
        })
    }

    private fun setupResultsList() {
        adapterSearchResults = AdapterSearchResults(this, this)
        // The base class's purchase handlers call updateProduct or refreshList through this
        // reference, so purchases made from this list update its rows.
        interfaceAdapterStore = adapterSearchResults
        findViewById<RecyclerView>(R.id.recyclerViewDecks).adapter = adapterSearchResults
        findViewById<RecyclerView>(R.id.recyclerViewDecks).layoutManager = LinearLayoutManager(this)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // The toolbar's up arrow finishes this activity instead of navigating to a parent.
            android.R.id.home -> {
                finish()
                return true
            }
            else -> return super.onOptionsItemSelected(item)
        }
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onStart() {
        super.onStart()
        confUI()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the reference stops later purchase callbacks in the base class from touching
        // this adapter.
        interfaceAdapterStore = null
        SyncManager.syncDecks(this, true, true)
    }
}
