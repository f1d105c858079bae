/*
 * Lists store products in a RecyclerView and filters them by a search keyword. setData stores one
 * list as both the full set and the displayed set. filterResults rebuilds only the displayed set
 * from the full set and redraws. onBindViewHolder shows price or a free label, then fills the row
 * differently for bundles and single decks.
 */
package com.dratetia.smartflashcards.adapter

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.SkuDetails
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct

class AdapterProductsDemo(private val activity: Activity) :
    RecyclerView.Adapter<AdapterProductsDemo.ProductViewHolder>() {
    /**
     * The rows currently shown; getItemCount and onBindViewHolder read only this list.
     */
    var products = ArrayList<ItemProduct>()
    /**
     * The unfiltered list that filterResults searches, so repeated searches never narrow an
     * earlier result.
     */
    var baseProducts = ArrayList<ItemProduct>()
    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var skuDetails: SkuDetails? = null
        var textViewTitle: TextView
        var textViewPrice: TextView
        var textViewAuthor: TextView
        var textViewCount: TextView
        var textViewBookTitle: TextView
        var icon: ImageView

        init {
            textViewTitle = itemView.findViewById(R.id.textViewBundleTitle)
            textViewPrice = itemView.findViewById(R.id.textViewBundlePrice)
            textViewAuthor = itemView.findViewById(R.id.textViewAuthor)
            textViewCount = itemView.findViewById(R.id.textViewDeckCount)
            textViewBookTitle = itemView.findViewById(R.id.textViewBookTitle)
            icon = itemView.findViewById(R.id.imageViewIcon)
            itemView.setOnClickListener { }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdapterProductsDemo.ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_bundle_list, parent, false)
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        // The holder's SkuDetails comes from a BillingController lookup by skuid, while the price
        // text below reads the product's own skuDetails.
        holder.skuDetails = BillingController.getSKUDetails(products[position].skuid)
        // Free products show the localized free label; otherwise the SKU price is split at
        // whitespace, e.g. "1,99 €" shows as "1,99" over "€".
        if (product.isFree) holder.textViewPrice.setText(activity.getString(R.string.common_text_free)) else {
            // Each whitespace in the price is put on its own line
            holder.textViewPrice.text = (product.skuDetails!!.price).toString().replace("\\s".toRegex(), "\n")
        }
        if (product is ItemBundle) {
            holder.textViewBookTitle.setVisibility(View.GONE)
            holder.textViewTitle.text = product.title + ", " + "All Chapters"
            holder.textViewCount.text = product.noOfDecks.toString() + " " + "Decks"
            holder.textViewAuthor.text = "by " + product.bookAuthor
            holder.icon.setImageResource(R.drawable.ic_product_bundle)
        }
        if (product is ItemDeck) {
            holder.textViewBookTitle.setVisibility(View.VISIBLE)
            holder.textViewBookTitle.text = product.bookTitle
            holder.textViewTitle.text = product.title
            holder.textViewAuthor.text = "by " + product.bookAuthor
            holder.icon.setImageResource(R.drawable.ic_product_deck)
        }
        // Runs after both type branches, so the count view is hidden on every row.
        holder.textViewCount.setVisibility(View.GONE)
    }

    /**
     * Matching is a case-insensitive substring test on searchKey, e.g. keyword "Bio" matches
     * "biology", and an empty keyword keeps every product.
     */
    fun filterResults(keyword: String) {
        val filteredProducts = ArrayList<ItemProduct>()
        for (product in baseProducts) {
            if (product.searchKey!!.toLowerCase().contains(keyword.toLowerCase())) filteredProducts.add(
                product
            )
        }
        Log.d("prep", filteredProducts.size.toString())
        // Replaces the displayed list with a new instance; baseProducts is left untouched.
        products = filteredProducts
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return products.size
    }

    /**
     * Both fields point to the same list instance until a filter replaces products.
     */
    fun setData(data: ArrayList<ItemProduct>) {
        baseProducts = data
        products = data
        this.notifyDataSetChanged()
    }
}
