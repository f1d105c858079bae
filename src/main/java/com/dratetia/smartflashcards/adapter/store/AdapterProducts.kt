/*
 * Lists store products, both decks and bundles, in a RecyclerView, showing each one's price,
 * author and purchase state. setData stores the full list in baseProducts and shows it.
 * filterResults narrows the shown products by a case-insensitive substring match on searchKey, and
 * it keeps the keyword so it can be sent with click analytics. Binding fills the text for each
 * item type, then handlePurchaseStatus switches the price, spinner and purchased markers on or
 * off. updateProduct marks the matching item as purchased and redraws every row.
 */
package com.dratetia.smartflashcards.adapter.store

import android.app.Activity
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.android.billingclient.api.SkuDetails
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.analytics.SFCAnalyticsManager
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.dialog.DialogAddExpertDeck
import com.dratetia.smartflashcards.view.utils.UIUtils

import java.util.Locale

class AdapterProducts(private val activity: Activity) :
    RecyclerView.Adapter<AdapterProducts.ProductViewHolder>(), InterfaceAdapterStore {
    /**
     * Rows show this list. After setData it is the same object as baseProducts, and after
     * filterResults it is a new list that holds the same item objects.
     */
    var products = ArrayList<ItemProduct>()
    var baseProducts = ArrayList<ItemProduct>()
    /**
     * Holds the last filter text, which each row click sends to analytics.
     */
    var keyword = ""

    inner class ProductViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewBundleTitle)
        var textViewPrice: TextView = itemView.findViewById(R.id.textViewBundlePrice)
        var textViewAuthor: TextView = itemView.findViewById(R.id.textViewAuthor)
        var textViewCount: TextView = itemView.findViewById(R.id.textViewDeckCount)
        var textViewBookTitle: TextView = itemView.findViewById(R.id.textViewBookTitle)
        var icon: ImageView = itemView.findViewById(R.id.imageViewIcon)
        var imageViewPurchased: ImageView = itemView.findViewById(R.id.imageViewPurchased)
        var textViewPurchased: TextView = itemView.findViewById(R.id.textViewPurchased)
        var progressBar: ProgressBar = itemView.findViewById(R.id.progressBarPurchase)
        var skuDetails: SkuDetails? = null

        init {
            itemView.setOnClickListener {
                SFCAnalyticsManager.pushSearchCategoryEvent(activity, keyword)
                // The position is read when the click happens, so the click uses the list that is
                // current then, not the one from binding time.
                when (products[adapterPosition]) {
                    is ItemDeck -> {
                        DialogAddExpertDeck.show(activity, products[adapterPosition])
                    }
                    is ItemBundle -> {
                        UIUtils.openBundleDetailsView(activity, products[adapterPosition] as ItemBundle)
                    }
                }
            }

            // Only deck rows react to this label. Each one opens the home screen and scrolls to
            // the deck's title under the expert-decks navigation id, which is passed as a string.
            textViewPurchased.setOnClickListener {
                when (products[adapterPosition]) {
                    is ItemDeck -> {
                        UIUtils.openHomeWithAutoScroll(
                            activity,
                            R.id.navigationExpertDecks.toString(), products[adapterPosition].title
                        )
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ProductViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(
            R.layout.item_bundle_list,
            parent,
            false
        )
        return ProductViewHolder(view)
    }

    override fun onBindViewHolder(holder: ProductViewHolder, position: Int) {
        val product = products[position]
        // A paid item must carry its own skuDetails, because the price is read from it with !! and
        // a null value throws. Each whitespace becomes a line break, so "4,99 €" shows as "4,99"
        // above "€".
        holder.skuDetails = BillingController.getSKUDetails(products[position].skuid)
        if (product.isFree)
            holder.textViewPrice.text = activity.getString(R.string.common_text_free)
        else holder.textViewPrice.text = product.skuDetails!!.price.toString()
            .replace("\\s".toRegex(), "\n")
        if (product is ItemBundle) {
            holder.textViewBookTitle.visibility = View.GONE
            holder.textViewTitle.text = product.title
            holder.textViewCount.text = product.noOfDecks.toString() + " Decks"
            holder.textViewAuthor.text = "by " + product.bookAuthor
            holder.icon.setImageResource(R.drawable.ic_product_bundle)
            // Bundles never show the spinner, because handlePurchaseStatus only drives it for
            // decks.
            holder.progressBar.visibility = View.INVISIBLE
        }
        if (product is ItemDeck) {
            // Visibility is set on both branches because holders are reused, and a holder last
            // used for a bundle still has this view GONE.
            holder.textViewBookTitle.visibility = View.VISIBLE
            holder.textViewBookTitle.text = product.bookTitle
            holder.textViewTitle.text = product.title
            holder.textViewAuthor.text = "by " + product.bookAuthor
            holder.icon.setImageResource(R.drawable.ic_product_deck)
        }
        // The count view is hidden for every item whatever its type, so the bundle count text set
        // above does not show.
        holder.textViewCount.visibility = View.GONE
        handlePurchaseStatus(holder, product)
    }

    /**
     * A purchased deck shows the tappable "purchased" label, and a purchased bundle shows the
     * purchased image instead. In both cases the price and spinner are hidden.
     */
    private fun handlePurchaseStatus(holder: ProductViewHolder, product: ItemProduct) {
        if (product.purchaseStatus == "PURCHASED") {
            holder.textViewPrice.visibility = View.INVISIBLE
            holder.progressBar.visibility = View.INVISIBLE
            when (product) {
                is ItemDeck -> {
                    holder.textViewPurchased.visibility = View.VISIBLE
                    holder.imageViewPurchased.visibility = View.INVISIBLE
                }
                is ItemBundle -> {
                    holder.textViewPurchased.visibility = View.INVISIBLE
                    holder.imageViewPurchased.visibility = View.VISIBLE
                }
            }
        } else {
            holder.textViewPrice.visibility = View.VISIBLE
            holder.textViewPurchased.visibility = View.INVISIBLE
            holder.imageViewPurchased.visibility = View.INVISIBLE
            if (product is ItemDeck) {
                if (product.purchaseStatus == "PURCHASED") {
                    holder.progressBar.visibility = View.INVISIBLE
                    holder.textViewPrice.visibility = View.VISIBLE
                } else if (IABDatabase.isInProgress(product.id)) {
                    holder.progressBar.visibility = View.VISIBLE
                    holder.textViewPrice.visibility = View.INVISIBLE
                } else {
                    holder.progressBar.visibility = View.INVISIBLE
                    holder.textViewPrice.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Both sides are lowercased with the default locale, so the keyword "bio" matches the
     * searchKey "Biology Basics". An empty keyword matches every item.
     */
    fun filterResults(keyword: String) {
        this.keyword = keyword
        val list = baseProducts.filter {
            it.searchKey.lowercase(Locale.getDefault())
                .contains(keyword.lowercase(Locale.getDefault()))
        }
        Log.d("prep",list.size.toString())
        // Making a copy leaves baseProducts whole, so a later, wider keyword can bring back items
        // that were filtered out.
        products = ArrayList(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return products.size
    }

    fun setData(data:ArrayList<ItemProduct>) {
        // The caller's list is stored without a copy, so later changes to it show up here.
        this.baseProducts = data
        products = this.baseProducts
        notifyDataSetChanged()
    }

    override fun updateProduct(record: IABRecord) {
        // Only the first shown item whose id equals record.parentID is marked. If none matches,
        // nothing changes, but every row is still redrawn.
        products.find { it.id == record.parentID }?.purchaseStatus = "PURCHASED"
        notifyDataSetChanged()
    }

    /**
     * Redraws every row so that a changed in-progress state shows up in the spinners.
     */
    override fun refreshList() {
        notifyDataSetChanged()
    }
}
