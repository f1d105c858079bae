/*
 * Shows the store products of one category, passed in the intent, as two pages of a ViewPager: one
 * for bundles and one for decks. onCreate registers with the event bus and starts the product
 * fetch. The fetch callback splits the products by type and builds both fragments. Search text,
 * purchase events and error events are then passed on to those two fragments. The activity
 * finishes if loading fails, and it triggers a deck sync when destroyed.
 */
package com.dratetia.smartflashcards.view.activity.store

import android.app.SearchManager
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.widget.SearchView
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager

import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.cont.FCStoreController
import com.dratetia.sfcapi.db.SyncManager
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.adapter.store.PagerAdapterCategoryDeckBundle
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.cont.StoreController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.fragment.FragmentCategoryDeckBundle
import com.dratetia.smartflashcards.view.utils.UIUtils
import com.squareup.otto.Subscribe

class ActivityCategoryDeckBundleView : ActivityStoreBase(),
    SearchView.OnQueryTextListener {
    private lateinit var viewPager: ViewPager
    /**
     * Stays null until the product fetch succeeds, so searching before then fails at the cast in
     * the query handlers.
     */
    private var pagerAdapterCategoryDeckBundle: PagerAdapterCategoryDeckBundle? = null
    /**
     * Holds the full product list for the category; deckProducts and bundleProducts are filtered
     * from it.
     */
    private lateinit var allProducts: ArrayList<ItemProduct>
    private lateinit var bundleProducts: ArrayList<ItemProduct>
    private lateinit var deckProducts: ArrayList<ItemProduct>
    lateinit var categoryName: String
    /**
     * Kept from onPrepareOptionsMenu so that hideSearchMenu and showSearchMenu can toggle the
     * search item later; they do nothing while this is null.
     */
    var menu: Menu? = null

    /**
     * Both fragments are assigned only in setupViewPager, so the bus handlers below rely on the
     * products having loaded first.
     */
    private lateinit var fragmentCategoryDecks: FragmentCategoryDeckBundle;
    private lateinit var fragmentCategoryBundles: FragmentCategoryDeckBundle;

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The !! throws if the intent has no "category" extra, so every caller must supply it.
        categoryName = intent.getStringExtra("category")!!

        setContentView(R.layout.activity_category_deck_bundle_view);
        SFCAnalyticsManager.pushSelectCategoryEvent(this, categoryName)
        confUI()
        // Registers for the Otto @Subscribe handlers below; onDestroy unregisters.
        BusManager.register(this)
        FCStoreController.setActivity(this)
    }

    fun confUI() {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        toolbar.title = categoryName
        toolbar.contentDescription = categoryName
        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        actionBar?.setDisplayHomeAsUpEnabled(true)

        viewPager = findViewById<ViewPager>(R.id.viewPagerCategoryDeckBundle)
        // Starts the asynchronous fetch; the pager is filled only when it succeeds.
        getProducts()
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.menu_products_view, menu)
        return super.onCreateOptionsMenu(menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        this.menu = menu

        val itemSearch = this.menu?.findItem(R.id.action_search)
        if (itemSearch != null) {
            // The search item starts hidden each time the menu is prepared; showSearchMenu is the
            // way to reveal it.
            itemSearch.isVisible = false
        }

        val searchManager = getSystemService(Context.SEARCH_SERVICE) as SearchManager
        // The non-null cast throws if the menu lacks the search item or its action view is not a
        // SearchView.
        val searchView = menu?.findItem(R.id.action_search)?.actionView as SearchView
        searchView.queryHint = "Search within subject"
        searchView.setSearchableInfo(searchManager.getSearchableInfo(componentName))
        searchView.setOnQueryTextListener(this)

        return super.onPrepareOptionsMenu(menu)
    }

    override fun onQueryTextSubmit(keyword: String?): Boolean {
        Log.d("PREP_SEARCH_TEXT_SUBMIT", keyword);
        // Positions 0 and 1 are the two fragments added in setupViewPager, and both receive the
        // same trimmed keyword.
        val f1 = pagerAdapterCategoryDeckBundle?.getItem(0) as FragmentCategoryDeckBundle
        f1.filterResults(keyword.toString().trim())

        val f2 = pagerAdapterCategoryDeckBundle?.getItem(1) as FragmentCategoryDeckBundle
        f2.filterResults(keyword.toString().trim())
        return true
    }

    override fun onQueryTextChange(keyword: String?): Boolean {
        Log.d("PREP_SEARCH_TEXT_CHANGE", keyword);
        // Each keystroke re-filters both pages in the same way as a submit.
        val f1 = pagerAdapterCategoryDeckBundle?.getItem(0) as FragmentCategoryDeckBundle
        f1.filterResults(keyword.toString().trim())

        val f2 = pagerAdapterCategoryDeckBundle?.getItem(1) as FragmentCategoryDeckBundle
        f2.filterResults(keyword.toString().trim())
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == android.R.id.home) {
            // The toolbar's up arrow closes this screen rather than going to a parent activity.
            finish()
        }
        return super.onOptionsItemSelected(item)
    }

    @Subscribe
    fun onProductPurchase(record: IABRecord) {
        // status 9: purchase completed
        if (record.status == 9) {
            // A completed purchase updates the matching product in both lists, because an item can
            // be looked up in either fragment.
            fragmentCategoryDecks.updateProduct(record)
            fragmentCategoryBundles.updateProduct(record)
        } else {
            fragmentCategoryDecks.notifyDataChange()
            fragmentCategoryBundles.notifyDataChange()
        }
    }

    @Subscribe
    fun onError(error: FCError) {
        // Only these two purchase-validation errors show a toast, but every FCError still
        // refreshes both lists below.
        if (error.id == FCError.ERROR_ID_PRE_VALIDATE_DECK_PURCHASE || error.id == FCError.ERROR_ID_DECK_PURCHASE_VERIFY) {
            UIUtils.showCustomToast(this, getString(R.string.dialog_message_deck_purchase_failed), Toast.LENGTH_SHORT)
        }

        fragmentCategoryDecks.notifyDataChange()
        fragmentCategoryBundles.notifyDataChange()
    }

    fun getProducts() {
        FCStoreController.getProdcutsForCategory(this, categoryName,
                object : FCCallback<FCProduct> {
                    override fun onSuccess(severTime: Long, response: FCResponse<FCProduct>) {
                        // Only runs on success; the progress bar is hidden after the pager is
                        // built.
                        allProducts = StoreController.assembleProductList(response.data())
                        setupViewPager(viewPager)

                        val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                        progressBar.visibility = View.INVISIBLE
                    }

                    override fun onFailure(error: FCError) {
                        val progressBar = findViewById<ProgressBar>(R.id.progressBarLoading)
                        progressBar.visibility = View.INVISIBLE

                        // A code that is neither server nor network keeps this empty message, and
                        // the toast still shows before the activity finishes.
                        var errorMessage: String = "";
                        if (error.code() == FCError.ERROR_CODE_SERVER) {
                            errorMessage = getString(R.string.server_error_message);
                        } else if (error.code() == FCError.ERROR_CODE_NETWORK) {
                            errorMessage = getString(R.string.dialog_network_error_message);
                        }

                        UIUtils.showCustomToast(this@ActivityCategoryDeckBundleView, errorMessage, Toast.LENGTH_SHORT);
                        finish()
                    }
                }
        )
    }

    fun hideSearchMenu() {
        if (menu != null) {
            val itemSearch = menu?.findItem(R.id.action_search)
            if (itemSearch != null) {
                itemSearch.isVisible = false
            }
        }
    }

    fun showSearchMenu() {
        if (menu != null) {
            val itemSearch = menu?.findItem(R.id.action_search)
            if (itemSearch != null) {
                itemSearch.isVisible = true
            }
        }
    }

    private fun setupViewPager(viewPager: ViewPager) {
        pagerAdapterCategoryDeckBundle = PagerAdapterCategoryDeckBundle(supportFragmentManager)

        // The split is by runtime type, so a product that is neither ItemDeck nor ItemBundle
        // appears on neither page.
        deckProducts =
                allProducts.filter { it is ItemDeck } as ArrayList<ItemProduct>

        bundleProducts =
                allProducts.filter { it is ItemBundle } as ArrayList<ItemProduct>

        fragmentCategoryDecks = FragmentCategoryDeckBundle.newInstance(deckProducts, "decks")
        fragmentCategoryBundles = FragmentCategoryDeckBundle.newInstance(bundleProducts, "bundles")

        pagerAdapterCategoryDeckBundle?.let {
            // Bundles are added before decks, so bundles take pager position 0 and decks take
            // position 1, as the search handlers expect.
            it.addFragment(fragmentCategoryBundles, getString(R.string.store_category_bundles))
            it.addFragment(fragmentCategoryDecks, getString(R.string.store_category_decks))
        }

        viewPager.adapter = pagerAdapterCategoryDeckBundle;
    }

    override fun onDestroy() {
        super.onDestroy()
        BusManager.unregister(this)
        // Runs after unregistering, so sync results are not delivered to this destroyed activity
        // through the bus.
        SyncManager.syncDecks(this, true, true)
    }
}
