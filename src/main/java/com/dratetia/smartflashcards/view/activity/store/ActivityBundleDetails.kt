/*
 * Shows the decks inside one store bundle, which are fetched asynchronously and delivered back
 * through the Otto event bus. onCreate reads the bundle and preview ids from the intent, sets up
 * the toolbar and list, registers on the bus, then requests the decks or restores the saved
 * product list and status. While a request runs, the list is hidden behind a progress bar.
 * onLoadDecks builds the product list, marks the screen loaded and rebuilds the adapter.
 * listProducts and currentScreenStatus survive recreation through the saved instance state.
 */
package com.dratetia.smartflashcards.view.activity.store

import android.os.Bundle
import android.os.Parcelable
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.models.busmangerpublisher.HolderDecksOfBundle
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.AdapterDecksOfABundle
import com.dratetia.smartflashcards.cont.StoreController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.util.bl.NetworkUtils
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

class ActivityBundleDetails : ActivityStoreBase() {

    lateinit var bundle: ItemBundle
    var previewCardIds: ArrayList<String>? = null
    var listProducts: ArrayList<ItemProduct>? = null
    lateinit var adaptetDecks: AdapterDecksOfABundle

    /**
     * Holds one of the companion status codes: 1 loading, 2 loaded, 3 purchasing. It is saved and
     * restored so a recreated screen shows the same state.
     */
    private var currentScreenStatus = SCREEN_STATUS_LOAD_DETAILS_API_CALL_IS_GOING

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_bundle_details)

        initData()
        initUI()
        confUI()

        // Otto delivers HolderDecksOfBundle to onLoadDecks only while this activity is registered,
        // and the deck request has already been sent by confUI.
        BusManager.register(this)

        // On a fresh start, decks are requested unless a product list exists. On recreation, the
        // saved list and status are shown without a further call from this branch.
        if (savedInstanceState == null) {
            if (listProducts == null) {
                callLoadDecksService()
            } else {
                currentScreenStatus = SCREEN_STATUS_BUNDLE_DETAILS_HAS_LOADED

                updateUI()
            }
        } else {
            listProducts = savedInstanceState.getParcelableArrayList(KEY_LIST_PRODUCTS)
            currentScreenStatus = savedInstanceState.getInt(KEY_CURRENT_SCREEN_STATUS)

            updateUI()
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)

        outState.putParcelableArrayList(KEY_LIST_PRODUCTS, listProducts)
        outState.putInt(KEY_CURRENT_SCREEN_STATUS, currentScreenStatus)

    }

    override fun onDestroy() {
        super.onDestroy()

        // A deck sync starts each time the screen is destroyed, including configuration changes.
        SyncManager.syncDecks(this, true, true)

        BusManager.unregister(this)

        // Drops the base-class reference to this screen's adapter, which setupDecksList assigned.
        interfaceAdapterStore = null

    }

    fun initData() {
        // Both casts target non-null types, so starting the activity without either extra throws
        // here.
        bundle = intent.getParcelableExtra<Parcelable>(KEY_BUNDLE_DETAILS) as ItemBundle
        previewCardIds = intent.getSerializableExtra(KEY_PREVIEW_CARD_IDS) as ArrayList<String>
    }

    fun initUI() {
        (findViewById<View>(R.id.toolbar) as Toolbar).apply {
            title = getString(R.string.title_text_bundle_details)
            contentDescription = getString(R.string.title_text_bundle_details)
        }
        // The toolbar becomes the action bar, so the home arrow reaches onOptionsItemSelected as
        // android.R.id.home.
        setSupportActionBar(findViewById<View>(R.id.toolbar) as Toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }

    fun confUI() {
        setupDecksList()


        (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
        (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).visibility = View.VISIBLE


        // Sends the request on every creation, before onCreate checks for saved state. It shows
        // the progress bar and sets the status to loading.
        callLoadDecksService()
    }

    fun updateUI() {
        // Status 3 (purchasing) matches neither branch, so the view visibility is left as it is.
        if (currentScreenStatus == SCREEN_STATUS_LOAD_DETAILS_API_CALL_IS_GOING) {
            (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
            (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).visibility = View.INVISIBLE
        } else if (currentScreenStatus == SCREEN_STATUS_BUNDLE_DETAILS_HAS_LOADED) {
            (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.INVISIBLE
            (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).visibility = View.VISIBLE

            setupDecksList()
        }
    }

    private fun callLoadDecksService() {
        (findViewById<View>(R.id.progressBar) as ProgressBar).visibility = View.VISIBLE
        (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).visibility = View.INVISIBLE

        // The reply arrives later as a HolderDecksOfBundle event, which onLoadDecks handles.
        FCStoreController.getDecksOfBundle(this, bundle.id)

        currentScreenStatus = SCREEN_STATUS_LOAD_DETAILS_API_CALL_IS_GOING
    }

    private fun setupDecksList() {
        // A new adapter is built on each call, so the list always reflects the current
        // listProducts.
        adaptetDecks = AdapterDecksOfABundle(this)

        interfaceAdapterStore = adaptetDecks

        (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).adapter = adaptetDecks
        (findViewById<View>(R.id.recyclerViewDecks) as RecyclerView).layoutManager = LinearLayoutManager(this)

        // While listProducts is still null, the adapter stays empty.
        listProducts?.apply {
            adaptetDecks.swapData(this)
        }

        adaptetDecks.disablePurchase()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        when (item.itemId) {
            android.R.id.home -> {
                finish()

                return true
            }
        }

        return super.onOptionsItemSelected(item)
    }


    @Subscribe
    fun onLoadDecks(holderDecksOfBundle: HolderDecksOfBundle) {
        // Joins the bundle with the received decks into the product list. That list is shown and
        // also saved across recreation.
        listProducts = StoreController.assembleProductList(bundle, holderDecksOfBundle.listDecks)

        currentScreenStatus = SCREEN_STATUS_BUNDLE_DETAILS_HAS_LOADED

        updateUI()

    }

    fun purchaseBundle() {
        if (NetworkUtils.isNetworkConnected(this)) {
            purchase(bundle)

            // The status changes only after purchase is started. When offline, a dialog appears
            // and the status is left unchanged.
            currentScreenStatus = SCREEN_STATUS_PURCHASING_IS_PROCESSING
        } else {
            NetworkUtils.showNetworkErrorDialog(context = this)
        }
    }

    fun openPreviewCards() {
        UIUtils.openPreviewCardsView(activity = this, previewCardIds = previewCardIds!!, bundleId = bundle.id)
    }

    companion object {

        var KEY_BUNDLE_DETAILS = "bundleDetails"
        var KEY_PREVIEW_CARD_IDS = "previewCardIds"

        private var KEY_LIST_PRODUCTS = "key_list_products"
        private var KEY_CURRENT_SCREEN_STATUS = "key_screen_status"

        /**
         * These values are written into saved state as ints, so renumbering them changes how a
         * restored status is read.
         */
        private var SCREEN_STATUS_LOAD_DETAILS_API_CALL_IS_GOING = 1
        private var SCREEN_STATUS_BUNDLE_DETAILS_HAS_LOADED = 2
        private var SCREEN_STATUS_PURCHASING_IS_PROCESSING = 3
    }

}
