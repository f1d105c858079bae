/*
 * Shows store search results (decks and bundles) as rows that slide up from the bottom of the
 * screen and reflect each product's purchase state. swapData replaces the backing list, and the
 * two InterfaceAdapterStore callbacks redraw rows after purchase changes. ResultViewHolder.bind
 * fills the text, icon and price/progress/purchased views, and attaches click handlers. Those
 * handlers read listStoreItems at click time, so the list must still match the shown rows.
 */
package com.dratetia.smartflashcards.adapter.store

import android.content.Context
import android.text.Html
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView

import com.arlib.floatingsearchview.util.Util
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.dialog.DialogAddExpertDeck
import com.dratetia.smartflashcards.view.utils.UIUtils

class AdapterSearchResults(
        context: Context,
        private val activity: FragmentActivity
) : RecyclerView.Adapter<AdapterSearchResults.ResultViewHolder>(), InterfaceAdapterStore {

    var listStoreItems = ArrayList<ItemProduct>()
    /**
     * Highest position animated so far. swapData does not reset it, so after new data arrives only
     * rows beyond the old maximum slide in.
     */
    var mLastAnimatedItemPosition = -1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ResultViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_search_result, parent, false)
        return ResultViewHolder(view)
    }

    override fun onBindViewHolder(holder: ResultViewHolder, position: Int) {
        val item = listStoreItems[position]
        holder.bind(holder.itemView, item)
        // Each position animates only the first time it is bound. For example, after reaching row
        // 10, scrolling back to row 3 binds it without animation.
        if (mLastAnimatedItemPosition < position) {
            animateItem(holder.itemView, position.toLong())
            mLastAnimatedItemPosition = position
        }
    }

    override fun getItemCount(): Int {
        return listStoreItems.size
    }

    fun swapData(mNewDataSet: ArrayList<ItemProduct>) {
        // Stores the given list itself rather than a copy, so later changes to that list are seen
        // by the adapter.
        this.listStoreItems = mNewDataSet
        notifyDataSetChanged()
    }

    override fun updateProduct(record: IABRecord) {
        // Only the first product whose id equals the record's parentID is marked as purchased. If
        // none matches, the whole list is still redrawn.
        val product = listStoreItems.firstOrNull { it.id == record.parentID }
        product?.purchaseStatus = ItemProduct.PURCHASE_STATUS_PURCHASED
        notifyDataSetChanged()
    }

    override fun refreshList() {
        notifyDataSetChanged()
    }

    // Slides the item up from the bottom of the screen; later items take longer, capped at 1400 ms
    private fun animateItem(view: View, position: Long) {
        // For example, position 3 gives 700 + 300 = 1000 ms, and position 7 or any later row gets
        // 1400 ms.
        var duration = Math.min(1400L, (700L + (position * 100L)))

        // Starting one full screen height below its resting place keeps the row off screen until
        // the animation moves it to 0.
        view.translationY = Util.getScreenHeight(activity).toFloat()
        view.animate()
                .translationY(0f)
                .setInterpolator(DecelerateInterpolator(3f))
                .setDuration(duration)
                .start()
    }

    inner class ResultViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        fun bind(itemView: View, itemProduct: ItemProduct) {
            itemView.findViewById<TextView>(R.id.textViewCategory).text = Html.fromHtml(itemProduct.category)
            itemView. findViewById<TextView>(R.id.textViewTitle).text = Html.fromHtml(itemProduct.title)
            // Every whitespace character becomes a line break, so a price such as "4,99 €" is
            // shown on two lines.
            itemView. findViewById<TextView>(R.id.textViewPrice).text = itemProduct.localizePrice.replace("\\s".toRegex(), "\n")

            // Rows are recycled. A status other than available or purchased leaves these views as
            // the previous binding set them.
            if (itemProduct.purchaseStatus == ItemProduct.PURCHASE_STATUS_AVAILABLE) {
                itemView. findViewById<TextView>(R.id.textViewPurchased).visibility = View.INVISIBLE

                // While a deck's purchase is in progress according to IABDatabase, a progress bar
                // takes the place of the price.
                if(itemProduct is ItemDeck && IABDatabase.isInProgress(itemProduct.id)) {
                    itemView. findViewById<TextView>(R.id.textViewPrice).visibility = View.INVISIBLE
                    itemView. findViewById<ProgressBar>(R.id.progressBarPurchase).visibility = View.VISIBLE
                } else {
                    itemView. findViewById<TextView>(R.id.textViewPrice).visibility = View.VISIBLE
                    itemView. findViewById<ProgressBar>(R.id.progressBarPurchase).visibility = View.INVISIBLE
                }
            }
            else if (itemProduct.purchaseStatus == ItemProduct.PURCHASE_STATUS_PURCHASED) {
                itemView. findViewById<TextView>(R.id.textViewPrice).visibility = View.INVISIBLE
                itemView. findViewById<TextView>(R.id.textViewPurchased).visibility = View.VISIBLE
                itemView. findViewById<ProgressBar>(R.id.progressBarPurchase).visibility = View.INVISIBLE
            }

            // A product that is neither a deck nor a bundle keeps the book text and icon left from
            // the recycled row.
            if(itemProduct is ItemDeck) {
                itemView. findViewById<TextView>(R.id.textViewBook).visibility = View.VISIBLE
                itemView. findViewById<TextView>(R.id.textViewBook).text = Html.fromHtml(itemProduct.bookTitle)
                itemView. findViewById<ImageView>(R.id.imageViewIcon).setImageDrawable(activity.getDrawable(R.drawable.ic_product_deck))
            } else if(itemProduct is ItemBundle) {
                itemView. findViewById<TextView>(R.id.textViewBook).visibility = View.GONE
                itemView. findViewById<ImageView>(R.id.imageViewIcon).setImageDrawable(activity.getDrawable(R.drawable.ic_product_bundle))
            }

            // The bundle check uses the product captured at bind time, while the logging and the
            // dialog look up the item at the current adapterPosition.
            itemView.setOnClickListener {
                Log.d("Purchase", "Item id"+listStoreItems[adapterPosition].id)
                Log.d("Purchase", "Item SKU"+listStoreItems[adapterPosition].skuid)
                Log.d("Purchase", "Item Title"+listStoreItems[adapterPosition].title)

                if(itemProduct is ItemBundle) {
                    UIUtils.openBundleDetailsView(activity, itemProduct)
                } else {
                    DialogAddExpertDeck.show(activity, listStoreItems[adapterPosition])
                }
            }

            itemView. findViewById<TextView>(R.id.textViewPurchased).setOnClickListener {
                // Opens home on the expert decks tab, passing the tab id as a string and the item
                // title as the scroll target.
                UIUtils.openHomeWithAutoScroll(activity, R.id.navigationExpertDecks.toString(), listStoreItems[adapterPosition].title)
            }
        }
    }

}
