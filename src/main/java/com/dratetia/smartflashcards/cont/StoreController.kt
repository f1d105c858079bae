/*
 * Builds the store's product list from API data: bundles come first, then decks, each sorted by
 * title and turned into store items. Each candidate goes through setSkuDetailsAndFreeStatus, which
 * either marks a free SKU or attaches billing details and a price. Items with no SKU, or whose
 * details getSKUDetails does not return, are dropped. The rest are then filtered: bundles need
 * status true, and decks need status "active" and are not pilots unless pilots were asked for.
 */
package com.dratetia.smartflashcards.cont

import com.dratetia.sfcapi.models.decks.FCBundle
import com.dratetia.sfcapi.models.decks.FCDeck
import com.dratetia.sfcapi.models.decks.FCProduct
import com.dratetia.sfcapi.models.decks.FCPurchaseInfo
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct

object StoreController {

    /**
     * Puts the given bundle first, ahead of the decks sorted by title, where null titles sort
     * first. The bundle itself gets no status or SKU check, but the decks go through the same
     * filtering as in the other overload.
     */
    fun assembleProductList(bundle: ItemBundle, decks: List<FCDeck?>): ArrayList<ItemProduct> {
        val listSortedDecks = decks.sortedBy { it?.title }
        val listProducts = ArrayList<ItemProduct>()
        listProducts?.add(bundle)
        listProducts.addAll(getItemDeckList(listSortedDecks))
        return ArrayList<ItemProduct>(listProducts)
    }

    fun assembleProductList(products: FCProduct, isNeedToShowPilot: Boolean = false): ArrayList<ItemProduct> {
        val listProducts = ArrayList<ItemProduct>()
        val decks: List<FCDeck?>? = products?.decks
        val bundles: List<FCBundle?>? = products?.bundles
        val listSortedBundles: List<FCBundle?>? = bundles?.sortedBy { it?.title }
        val listSortedDecks = decks?.sortedBy { it?.title }

        // Throws if products has a null bundles or decks list, because of the !! on both sorted
        // lists.
        listSortedBundles!!.forEach {
            val item = ItemBundle()
            if (setSkuDetailsAndFreeStatus(it?.purchaseInfo, item)) {
                item?.id = it?.id.toString()
                item?.status = it?.status.toString()
                item?.title = it?.title.toString()
                item?.category = it?.subjectId.toString()
                item?.purchaseStatus = it?.purchaseInfo?.status.toString()
                item?.skuid = it?.purchaseInfo?.sku.toString()
                // noOfDecks, deckId and previewCardIds are asserted non-null, so a bundle missing
                // any of them throws rather than being skipped.
                item?.noOfDecks = it?.noOfDecks!!
                item?.listDeckIds = it?.deckId!!.toMutableList()
                item?.previewCardIds = it?.previewCardIds!!.toMutableList()
                item?.bookTitle = it?.book?.bookTitle.toString()
                item?.bookAuthor = it?.book?.bookAuthor.toString()
                item?.bookTitle = it?.book?.bookTitle.toString()
                // Joins title, book title and author with spaces, and a missing part becomes the
                // text "null", for example "Biology null null".
                item?.searchKey = it?.title.toString() + " " + it?.book?.bookTitle.toString() + " " + it?.book?.bookAuthor.toString()
                if (it?.status == true) {
                    listProducts.add(item)
                }
            }
        }

        listProducts?.addAll(getItemDeckList(listSortedDecks!!, isNeedToShowPilot))

        return ArrayList<ItemProduct>(listProducts)
    }

    private fun getItemDeckList(listDecks: List<FCDeck?>?, isNeedToShowPilot: Boolean = false): List<ItemDeck> {
        val listItemDecks = ArrayList<ItemDeck>()

        listDecks!!.forEach {
            val item = ItemDeck()

            if (setSkuDetailsAndFreeStatus(it?.purchaseInfo, item)) {
                item?.id = it?.id.toString()
                item?.status = it?.status.toString()
                item?.title = it?.title.toString()
                item?.category = it?.subjectId.toString()
                item?.purchaseStatus = it?.purchaseInfo?.status.toString()
                item?.skuid = it?.purchaseInfo?.sku.toString()
                item?.noOfCards = it?.noOfCards!!
                item?.bookTitle = it?.book?.bookTitle.toString()
                item?.bookAuthor = it?.book?.bookAuthor.toString()
                // The chapter is turned into a Float and then an Int, so 3.7 becomes 3. A missing
                // chapter throws.
                item?.chapter = it?.book?.chapter?.toFloat()?.toInt()!!
                item?.searchKey = it?.title.toString() + " " + it?.book?.bookTitle.toString() + " " + it?.book?.bookAuthor.toString()
                // A pilot deck is kept only when isNeedToShowPilot is true, and a null isPilot
                // throws.
                if (it?.status == "active" && (!it?.isPilot!! || (it?.isPilot!! && isNeedToShowPilot))) {
                    listItemDecks.add(item)
                }
            }
        }

        return listItemDecks
    }

    // Returns false when the product has no SKU or its SKU details are not available
    private fun setSkuDetailsAndFreeStatus(purchaseInfo: FCPurchaseInfo?, product: ItemProduct): Boolean {
        // isFree stays false on every path except the free-SKU branch.
        product.isFree = false
        if (purchaseInfo != null && purchaseInfo.sku != null && !purchaseInfo.sku.isNullOrEmpty()) {
            // Free SKUs skip the billing lookup and get the fixed price text "FREE".
            if (purchaseInfo.sku == BillingController.SKU_FREE_DECK || purchaseInfo.sku == BillingController.SKU_FREE_BUNDLE) {
                product.isFree = true
                product.localizePrice = "FREE"
            } else {
                val skuDetail = BillingController.getSKUDetails(purchaseInfo.sku.toString())
                // Returning false here makes the caller leave the item out of the list.
                if (skuDetail == null) {
                    return false
                } else {
                    product.skuDetails = skuDetail
                    product.localizePrice = skuDetail.price
                }
            }

            return true
        }

        return false
    }
}
