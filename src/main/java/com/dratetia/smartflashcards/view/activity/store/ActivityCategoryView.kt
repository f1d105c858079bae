/*
 * Shows the store products of one category named in the launching intent, with a toolbar search
 * that filters them. onCreate reads the category and registers the activity with
 * FCStoreController. onStart calls confUI, which sets up the toolbar and a new adapter and then
 * calls getProducts to load the category asynchronously. On success the list is filled, or an
 * empty image is shown and the search item removed. On failure a toast is shown and the screen
 * closes. onDestroy clears the shared adapter and starts a deck sync.
 */
package com.dratetia.smartflashcards.view.activity.store

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.AdapterProducts
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.StoreController
import com.dratetia.smartflashcards.view.utils.UIUtils

class ActivityCategoryView : ActivityStoreBase(), SearchView.OnQueryTextListener {

    /**
     * Set only in confUI, so the search callbacks rely on onStart having run first.
     */
    lateinit var adapterProducts: AdapterProducts
    lateinit var categoryName: String
    var menu: Menu? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // confUI and getProducts both read categoryName, so it must be set before onStart.
        categoryName = intent.getStringExtra("category")
        setContentView(R.layout.activity_category_view)
        SFCAnalyticsManager.pushSelectCategoryEvent(this, categoryName)
        FCStoreController.setActivity(this)
    }

    /**
     * Runs on every onStart, so coming back to this screen builds a fresh adapter and fetches the
     * products again.
     */
    fun confUI() {
        findViewById<Toolbar>(R.id.toolbar).title = categoryName
        findViewById<Toolbar>(R.id.toolbar).contentDescription = categoryName
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        adapterProducts = AdapterProducts(this)
        // The adapter is shared with ActivityStoreBase through this field, and onDestroy sets the
        // field back to null.
        interfaceAdapterStore = adapterProducts

        findViewById<RecyclerView>(R.id.recyclerViewProducts).adapter = adapterProducts
        findViewById<RecyclerView>(R.id.recyclerViewProducts).layoutManager = LinearLayoutManager(this)

        getProducts()
    }

    fun getProducts() {
        // The progress bar stays visible until one of the two callbacks hides it.
        findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.VISIBLE
        FCStoreController.getProdcutsForCategory(this, categoryName, object : FCCallback<FCProduct> {
            override fun onSuccess(severTime: Long, response: FCResponse<FCProduct>) {
                val products = StoreController.assembleProductList(response.data())
                findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.INVISIBLE
                // An empty product list swaps the RecyclerView for the empty-subject image, so
                // only one of the two is ever visible after a load.
                if (!products.isEmpty()) {
                    findViewById<RecyclerView>(R.id.recyclerViewProducts).visibility = View.VISIBLE
                    findViewById<ImageView>(R.id.imageViewEmptyDecks).visibility = View.GONE
                    adapterProducts.setData(products)
                } else {
                    findViewById<RecyclerView>(R.id.recyclerViewProducts).visibility = View.GONE
                    findViewById<ImageView>(R.id.imageViewEmptyDecks).visibility = View.VISIBLE
                    Glide.with(this@ActivityCategoryView).load(R.drawable.sfc_emptydecks_for_subject).into(findViewById<View>(R.id.imageViewEmptyDecks) as ImageView)
                    // menu is null if this response arrives before onPrepareOptionsMenu has stored
                    // it, and then the search item is not removed here.
                    menu?.removeItem(R.id.action_search)
                }
            }

            override fun onFailure(error: FCError) {
                var errorMessage = ""
                findViewById<ProgressBar>(R.id.progressBarLoading).visibility = View.INVISIBLE
                // Only server and network errors get a message; any other code leaves errorMessage
                // as the empty string shown in the toast.
                if (error.code() == FCError.ERROR_CODE_SERVER) errorMessage = getString(R.string.server_error_message) else if (error.code() == FCError.ERROR_CODE_NETWORK) errorMessage = getString(R.string.dialog_network_error_message)
                UIUtils.showCustomToast(this@ActivityCategoryView, errorMessage, Toast.LENGTH_SHORT)
                // Any failed load closes the screen rather than leaving an empty list.
                this@ActivityCategoryView.finish()
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_products_view, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The menu is kept so the empty-result branch of getProducts can remove the search item
        // later.
        this.menu = menu
        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // If the search item was removed or its action view is not a SearchView, search setup is
        // skipped.
        val searchView = menu?.findItem(R.id.action_search)?.actionView as? SearchView ?: return super.onPrepareOptionsMenu(menu)
        searchView.queryHint = "Search within subject"
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(this)
        return super.onPrepareOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(keyword: String?): Boolean {
        Log.d("PREP_SEARCH_TEXT_SUBMIT", keyword)
        // Both submit and every text change send the trimmed query to the adapter, which does the
        // filtering.
        adapterProducts.filterResults(keyword.toString().trim())
        return true
    }

    override fun onQueryTextChange(keyword: String?): Boolean {
        Log.d("PREP_SEARCH_TEXT_CHANGE", keyword)
        adapterProducts.filterResults(keyword.toString().trim())
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The toolbar up arrow closes this screen.
        if (item?.itemId == android.R.id.home) finish()
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroy() {
        super.onDestroy()
        interfaceAdapterStore = null
        // A deck sync is started when the screen is destroyed, with both flags set to true.
        SyncManager.syncDecks(this, true, true)
    }

    override fun onStart() {
        super.onStart()
        // The layout is set in onCreate, so the views that confUI looks up already exist here.
        confUI()
    }
}
