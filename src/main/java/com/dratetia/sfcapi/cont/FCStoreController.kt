package com.dratetia.sfcapi.cont

import android.accounts.AuthenticatorException
import android.accounts.OperationCanceledException
import android.app.Activity
import com.dratetia.sfcapi.callbacks.FCCallback
import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.callbacks.FCResponse
import com.dratetia.sfcapi.db.FCDatabase
import com.dratetia.sfcapi.db.FCDatabaseCategories
import com.dratetia.sfcapi.db.eventbus.BusManager
import com.dratetia.sfcapi.db.models.category.CategoryOffline
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.sfcapi.models.busmangerpublisher.HolderDecksOfBundle
import com.dratetia.sfcapi.models.categories.FCCategory
import com.dratetia.sfcapi.models.categories.FCCategoryResponse
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.sfcapi.models.purchase.FCPurchaseInitResponse
import com.dratetia.sfcapi.models.purchase.FcPurchaseInitRequest
import com.dratetia.sfcapi.net.service.FCStoreService
import io.realm.RealmResults
import java.io.IOException

object FCStoreController {
    private val service: FCStoreService = FCStoreService()

    /**
     * Retrieves deck bundles sorted by search term/
     *
     * @param activity The Activity to be used.
     * @param keyword      The search keyword.
     * @param callback     Callback to be called when the deck bundles are retrieved.
     */
    fun getResultsFromKeyword(activity: Activity, keyword: String, callback: FCCallback<FCProduct>) {
        service.requestGetResultsFromKeyword(activity, keyword, callback)
    }

    /**
     * Retrieves a list of categories offline.
     *
     * @return A list of FCCategory.
     */
    fun getCategories(activity: Activity, database: FCDatabase): ArrayList<FCCategory> {
        // The read below does not wait for this refresh, because the refresh writes to the cache
        // only from its callback. The list returned is whatever the cache held at read time, and
        // it is empty if nothing was cached before.
        saveCategoriesOffline(activity, database)
        val offlineCategories: RealmResults<CategoryOffline> = FCDatabaseCategories.getCategoriesOffline(database)
        val categories: ArrayList<FCCategory> = ArrayList()
        for (offlineCategory in offlineCategories) {
            // Copies only id, name and description, so the returned objects stay usable after the
            // Realm results are gone.
            categories.add(FCCategory(offlineCategory.id, offlineCategory.name, offlineCategory.description))
        }
        return categories
    }

    /**
     * Caches the categories offline.
     *
     * @param activity     The Activity to be used.
     */
    fun saveCategoriesOffline(activity: Activity, database: FCDatabase) {
        service.requestCategories(activity, object : FCCallback<FCCategoryResponse> {
            override fun onSuccess(severTime: Long, dataResponse: FCResponse<FCCategoryResponse>) {
                // The whole response list is handed to the cache; what happens to existing entries
                // is up to addCategoriesOffline.
                FCDatabaseCategories.addCategoriesOffline(database, dataResponse.data().categoryList)
            }

            // A failed refresh is silent and leaves the cached categories as they were.
            override fun onFailure(error: FCError) {

            }
        })
    }

    /**
     * Retrieves a list of deck bundles pertaining to the source page corresponding to the category.
     *
     * @param activity     The Activity to be used.
     * @param keyword      The category ID.
     * @param callback     Callback to be called when the results are retrieved.
     */
    fun getProdcutsForCategory(activity: Activity, keyword: String, callback: FCCallback<FCProduct>) {
        service.requestGetProductsForCategory(activity, keyword, callback)
    }

    /**
     * Retrieves a list of the child decks related to a deck bundle.
     *
     * @param activity     The Activity to be used.
     * @param bundleId     The bundle ID.
     * @param callback     Callback to be called when the results are returned.
     */
    fun getDecksOfBundle(activity: Activity, bundleId: String, callback: FCCallback<List<FCDeck>>) {
        service.requestGetDecksOfBundle(activity, bundleId, callback)
    }

    /**
     * Retrieves a list of the child decks related to a deck bundle.
     *
     * @param activity     The Activity to be used.
     * @param bundleId     The bundle ID.
     */

    fun getDecksOfBundle(activity: Activity, bundleId: String) {
        // Bus-based overload: success posts a HolderDecksOfBundle holding the server's list, and
        // failure posts the raw FCError.
        service.requestGetDecksOfBundle(activity, bundleId, object : FCCallback<List<FCDeck>> {
            override fun onSuccess(severTime: Long, dataResponse: FCResponse<List<FCDeck>>) {
                val response = HolderDecksOfBundle()
                response.listDecks = dataResponse.data()
                BusManager.post(response)
            }

            override fun onFailure(error: FCError) {
                BusManager.post(error)
            }
        })
    }


    /**
     * Sets the activity.
     *
     * @param activity The Activity to be used.
     */

    fun setActivity(activity: Activity) {
        // Stores the Activity on the shared service. It stays there for every later call that goes
        // through this singleton.
        service.setActivity(activity)
    }

    /**
     * Purhases a deck.
     *
     * @param product     Purchase record.
     * @param callback     Callback to be called once the purchase is done.
     */
    fun purchaseDeck(product: IABRecord, callback: FCCallback<IABRecord>) {
        // Deck and bundle purchases go through separate requests with the same record type, so the
        // caller must pick the one matching the product.
        service.requestPurchaseDeck(product, callback)
    }

    /**
     * Purhases a bundle.
     *
     * @param product     Purchase record.
     * @param callback     Callback to be called once the purchase is done.
     */
    fun purchaseBundle(product: IABRecord, callback: FCCallback<IABRecord>) {
        service.requestPurchaseBundle(product, callback)
    }

    /**
     * Init Purhase.
     *
     * @param request       Purchase request to be sent to the server.
     * @param callback      Callback to be called.
     */
    fun initPurchase(request: FcPurchaseInitRequest, callback: FCCallback<FCPurchaseInitResponse>) {
        service.requestInitPurchase(request, callback)
    }

    /**
     * Checkes if the deck has cards.
     *
     * @param activity      The Activity to be used.
     * @param deckId        ID of the deck.
     */
    @Throws(AuthenticatorException::class, OperationCanceledException::class, IOException::class)
    fun isDeckNotEmpty(activity: Activity, deckId: String): Boolean {
        // Returns directly instead of through a callback, so callers must handle the
        // account-manager and IO exceptions it declares.
        return service.hasQuestions(activity, deckId)
    }


    /**
     * Pre Validates purchase.
     *
     * @param type The type of the purchased item.
     * @param id The ID of the purchased item.
     * @param callback Callback to be called with the validation result.
     */

    fun preValidatePurchase(type: String, id: String, callback: FCCallback<Boolean>) {
        // Receives the validation result as a Boolean through the callback.
        service.requestPreValidatePurchase(type, id, callback)
    }

    /**
     * Each key is the lowercase string form of its type.
     */
    enum class DeckType(val key: String) {
        ALL("all"), PURCHASED("purchased"), CREATED("created");
    }
}
