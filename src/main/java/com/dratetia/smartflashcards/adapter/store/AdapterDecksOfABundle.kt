/*
 * Shows a bundle's store page as a RecyclerView list: one header row for the bundle and one row
 * per deck, with the row type picked from each item's runtime class. Both row holders read the
 * item's purchaseStatus and IABDatabase.isInProgress to choose between a price, a progress bar or
 * an owned state. Data arrives through swapData, which sorts by chapter; updateProduct and
 * disablePurchase then change statuses in place and redraw. The bundle holder sets
 * isBundlePurchaseInProgress while binding, and deck row clicks read it to block the deck dialog
 * during a bundle purchase. Click handlers cast the activity to ActivityBundleDetails, so any
 * other activity type fails with ClassCastException on click.
 */
package com.dratetia.smartflashcards.adapter.store

import android.annotation.SuppressLint
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.sfcapi.inapp.IABRecord
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.view.activity.store.ActivityBundleDetails
import com.dratetia.smartflashcards.view.dialog.DialogAddExpertDeck
import com.dratetia.smartflashcards.view.utils.UIUtils
import kotlinx.android.synthetic.main.item_bundle_details.view.*
import kotlinx.android.synthetic.main.item_deck_of_a_bundle.view.*

class AdapterDecksOfABundle(private val activity: FragmentActivity) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),
    InterfaceAdapterStore {

    // Replaced by swapData with the caller's own list, which is then sorted in place, so the
    // caller sees the new order too.
    var listProducts: ArrayList<ItemProduct> = ArrayList()
    // Written only by BundleViewHolder.bind, so it reflects the bundle as of its last bind and
    // changes only when the bundle row is rebound.
    var isBundlePurchaseInProgress = false

    companion object {
        val VIEW_TYPE_BUNDLE_DETAILS = 1
        val VIEW_TYPE_DECK_DETAILS = 2
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // An unknown viewType, such as the -1 from getItemViewType, yields null and the !! throws,
        // so every item must be an ItemBundle or an ItemDeck.
        return when (viewType) {
            VIEW_TYPE_BUNDLE_DETAILS -> BundleViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_bundle_details,
                    parent, false
                )
            )
            VIEW_TYPE_DECK_DETAILS -> DeckViewHolder(
                LayoutInflater.from(parent.context).inflate(
                    R.layout.item_deck_of_a_bundle,
                    parent, false
                )
            )
            else -> null
        }!!
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val listItem = listProducts[position]
        // The casts hold because getItemViewType picked the holder type from this same item's
        // class.
        if (holder is BundleViewHolder) {
            holder.bind(listItem as ItemBundle)
        } else if (holder is DeckViewHolder) {
            holder.bind(listItem as ItemDeck)
        }
    }

    // For a list of one bundle followed by two decks this returns 1, 2, 2.
    override fun getItemViewType(position: Int): Int {
        return if (listProducts[position] is ItemBundle) {
            VIEW_TYPE_BUNDLE_DETAILS
        } else if (listProducts[position] is ItemDeck) {
            VIEW_TYPE_DECK_DETAILS
        } else {
            -1
        }
    }

    override fun getItemCount(): Int {
        return listProducts.size
    }

    override fun updateProduct(record: IABRecord) {
        // A bundle record marks every row purchased, the bundle item included; a deck record marks
        // only the item whose id equals record.parentID, and no match changes nothing but still
        // redraws.
        if (record.type == "bundle") {
            for (item in listProducts) {
                item.purchaseStatus = ItemProduct.PURCHASE_STATUS_PURCHASED
            }
        } else if (record.type == "deck") {
            val itemDeck = listProducts.firstOrNull { it.id == record.parentID }
            if (itemDeck != null) {
                itemDeck.purchaseStatus = ItemProduct.PURCHASE_STATUS_PURCHASED
            }
        }
        notifyDataSetChanged()
    }

    // Redraws without changing data, so each row asks IABDatabase again whether its purchase is in
    // progress.
    override fun refreshList() {
        notifyDataSetChanged()
    }

    fun swapData(
        products: ArrayList<ItemProduct>
    ) {
        this.listProducts = products
        // sortBy is stable and ascending, so chapters 3, 1, 2 become 1, 2, 3 and equal chapters
        // keep their order.
        if (listProducts.size > 1) {
            listProducts.sortBy { it.chapter }
        }
        notifyDataSetChanged()
    }

    inner class BundleViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        fun bind(bundle: ItemBundle) {
            itemView.apply {
                textViewBundleTitle.text = bundle.title
                textViewBook.text =
                    "${activity.getString(R.string.common_text_book)}: ${bundle.bookTitle}"
                textViewAuthor.text =
                    "${activity.getString(R.string.common_text_author)}: ${bundle.bookAuthor}"
                textViewSubject.text =
                    "${activity.getString(R.string.common_text_subject)}: ${bundle.category}"

                textViewBundlePrice.text = bundle.localizePrice
                // Reset first so the flag stays true only when the bundle is available and its id
                // is in progress.
                isBundlePurchaseInProgress = false

                if (bundle.purchaseStatus == ItemProduct.PURCHASE_STATUS_AVAILABLE) {
                    textViewPurchase.isEnabled = true
                    textViewPurchase.text = activity.getString(R.string.common_text_get_all)
                    textViewPurchase.contentDescription = activity.getString(R.string.cd_get_all)
                    // While the purchase runs, the button is hidden but keeps its space, and the
                    // spinner takes its place.
                    if (IABDatabase.isInProgress(bundle.id)) {
                        textViewPurchase.visibility = View.INVISIBLE
                        this.progressBarBundlePurchase.visibility = View.VISIBLE
                        isBundlePurchaseInProgress = true
                    } else {
                        textViewPurchase.visibility = View.VISIBLE
                        this.progressBarBundlePurchase.visibility = View.INVISIBLE
                    }
                } else if (bundle.purchaseStatus == ItemProduct.PURCHASE_STATUS_PURCHASED) {
                    progressBarBundlePurchase.visibility = View.INVISIBLE
                    textViewPurchase.visibility = View.VISIBLE
                    textViewPurchase.isEnabled = false
                    constraintLayout_purchase.isEnabled = false
                    textViewPurchase.text = activity.getString(R.string.common_text_added)
                    textViewPurchase.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.colorBtnTextPrimaryDisabled
                        )
                    )
                    textViewPurchase.contentDescription = activity.getString(R.string.common_text_added)
                } else if (bundle.purchaseStatus == ItemProduct.PURCHASE_STATUS_ALL_OWNED) {
                    progressBarBundlePurchase.visibility = View.INVISIBLE
                    textViewPurchase.visibility = View.VISIBLE
                    textViewPurchase.isEnabled = false
                    textViewPurchase.setTextColor(
                        ContextCompat.getColor(
                            itemView.context,
                            R.color.white
                        )
                    )
                    constraintLayout_purchase.isEnabled = true
                    textViewPurchase.contentDescription = activity.getString(R.string.cd_get_all)
                }

                // Attached in every state; the purchased and all-owned states rely on isEnabled
                // being false to stop clicks.
                textViewPurchase.setOnClickListener {
                    (activity as ActivityBundleDetails).purchaseBundle()
                }

                textViewCardPreview.setOnClickListener {
                    (activity as ActivityBundleDetails).openPreviewCards()
                }
            }
        }
    }

    @SuppressLint("SetTextI18n")
    inner class DeckViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * Looked up once per holder and reused on every bind, unlike the bundle row which resolves
         * its views through synthetic properties.
         */
        var textViewTitle: TextView = itemView.findViewById(R.id.textViewSortBy)
        var textViewPrice: TextView = itemView.findViewById(R.id.textViewPrce)
        var textViewPurchased: TextView = itemView.findViewById(R.id.textViewPurchased)

        fun bind(deck: ItemDeck) {
            itemView.apply {
                textViewTitle.text = Html.fromHtml(deck.title)
                // Every whitespace character becomes a line break, so a price "4,99 €" is drawn as
                // "4,99" over "€".
                textViewPrice.text = deck.localizePrice.replace("\\s".toRegex(), "\n")

                // Statuses other than available and purchased leave the three views as they were
                // last set on this recycled holder.
                if (deck.purchaseStatus == ItemProduct.PURCHASE_STATUS_AVAILABLE) {
                    textViewPurchased.visibility = View.INVISIBLE
                    if (IABDatabase.isInProgress(deck.id)) {
                        textViewPrice.visibility = View.INVISIBLE
                        progressBarDeckPurchase.visibility = View.VISIBLE
                    } else {
                        textViewPrice.visibility = View.VISIBLE
                        progressBarDeckPurchase.visibility = View.INVISIBLE
                    }
                } else if (deck.purchaseStatus == ItemProduct.PURCHASE_STATUS_PURCHASED) {
                    textViewPrice.visibility = View.INVISIBLE
                    textViewPurchased.visibility = View.VISIBLE
                    progressBarDeckPurchase.visibility = View.INVISIBLE
                }

                // The whole row is the click target; clicks are refused while the last bind saw a
                // bundle purchase in progress.
                setOnClickListener {
                    if (!isBundlePurchaseInProgress) {
                        DialogAddExpertDeck.show(activity, deck)
                    } else {
                        UIUtils.showCustomToast(activity, "Please wait until purchase is complete.", 0)
                    }
                }

                // Passes the navigation id as its integer text together with the deck title to the
                // home screen.
                textViewPurchased.setOnClickListener {
                    UIUtils.openHomeWithAutoScroll(
                        activity,
                        R.id.navigationExpertDecks.toString(),
                        deck.title
                    )
                }
            }
        }
    }

    // firstOrNull returns null when no deck is unpurchased, which includes a list with no decks at
    // all. For decks PURCHASED and PURCHASED with the bundle AVAILABLE, the bundle becomes
    // ALL_OWNED; with one deck still AVAILABLE nothing changes. A bundle already PURCHASED is
    // skipped, and notifyDataSetChanged runs once for each bundle that changes.
    fun disablePurchase() {
        // Once every deck is purchased, the not yet purchased bundle is shown as all owned
        if (listProducts.firstOrNull { it is ItemDeck && it.purchaseStatus != ItemProduct.PURCHASE_STATUS_PURCHASED } == null) {
            for (item in listProducts) {
                if (item is ItemBundle && item.purchaseStatus != ItemProduct.PURCHASE_STATUS_PURCHASED) {
                    item.purchaseStatus = ItemProduct.PURCHASE_STATUS_ALL_OWNED
                    notifyDataSetChanged()
                }
            }
        }
    }
}
