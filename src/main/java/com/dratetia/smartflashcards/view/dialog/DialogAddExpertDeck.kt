/*
 * Builds and shows a purchase dialog for one store product. It inflates a fresh layout on each
 * call and fills the title, author, book, subject and price from the product. It then sets the
 * purchase control from the product's in-progress and purchase status, and wires the purchase and
 * close controls. Nothing is kept between calls. A click on the purchase control checks the
 * network, then either starts a billing purchase or shows a network error dialog, and in both
 * cases it dismisses this dialog.
 */
package com.dratetia.smartflashcards.view.dialog

import android.app.Activity
import android.view.View
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import com.dratetia.sfcapi.inapp.IABDatabase
import com.dratetia.smartflashcards.R
import com.dratetia.smartflashcards.inapp.BillingController
import com.dratetia.smartflashcards.model.store.ItemBundle
import com.dratetia.smartflashcards.model.store.ItemDeck
import com.dratetia.smartflashcards.model.store.ItemProduct
import com.dratetia.smartflashcards.util.bl.NetworkUtils

/**
 * Expert deck purchase dialog controller.
 *
 * The dialog ui contains author, subject and book, and deck price fields, cancel control
 * and progress indicator
 */
object DialogAddExpertDeck {

    /**
     * Show dialog
     *
     * @param activity the activity context
     * @param product the product object to show
     */
    fun show(activity: Activity, product: ItemProduct) {
        val builder = AlertDialog.Builder(activity)
        val inflater = activity.layoutInflater
        // The layout is inflated with a null parent because the AlertDialog provides the container
        // once setView attaches the view.
        val dialogLayout = inflater.inflate(R.layout.dialog_add_expert_deck, null)
        builder.setView(dialogLayout)
        builder.setCancelable(true)

        // purchase progress indicator
        val progressBarPurchase = dialogLayout.findViewById<View>(R.id.progressBarPurchase) as ProgressBar
        // The spinner starts hidden and is only shown below when a purchase of this product id is
        // already in progress.
        progressBarPurchase.visibility = View.INVISIBLE
        val textViewPurchase = dialogLayout.findViewById<View>(R.id.textViewPurchase) as TextView
        val imageButtonClose = dialogLayout.findViewById<View>(R.id.imageButtonClose) as ImageButton
        val textBundleTitle = dialogLayout.findViewById<View>(R.id.textViewBundleTitle) as TextView
        textBundleTitle.text = product.title

        // ItemBundle and ItemDeck fill the same four fields. A product of any other ItemProduct
        // type keeps the layout's own text for author, book, subject and price.
        if (product is ItemBundle) {
            val textViewAuthor = dialogLayout.findViewById<View>(R.id.textViewAuthor) as TextView
            textViewAuthor.text = activity.getString(R.string.expert_deck_dialog_author,
                    product.bookAuthor)

            val textViewBook = dialogLayout.findViewById<View>(R.id.textViewBook) as TextView
            textViewBook.text = activity.getString(R.string.expert_deck_dialog_book,
                    product.bookTitle)

            val textViewSubject = dialogLayout.findViewById<View>(R.id.textViewSubject) as TextView
            textViewSubject.text = activity.getString(R.string.expert_deck_dialog_subject,
                    product.category)

            val textViewPrice = dialogLayout.findViewById<View>(R.id.textViewPrice) as TextView
            // The price comes from skuDetails. If those details are not loaded, the safe call
            // yields null and the price field is set empty.
            textViewPrice.text = product.skuDetails?.price
        }

        if (product is ItemDeck) {
            val textViewAuthor = dialogLayout.findViewById<View>(R.id.textViewAuthor) as TextView
            textViewAuthor.text = activity.getString(R.string.expert_deck_dialog_author,
                    product.bookAuthor)

            val textViewBook = dialogLayout.findViewById<View>(R.id.textViewBook) as TextView
            textViewBook.text = activity.getString(R.string.expert_deck_dialog_book,
                    product.bookTitle)

            val textViewSubject = dialogLayout.findViewById<View>(R.id.textViewSubject) as TextView
            textViewSubject.text = activity.getString(R.string.expert_deck_dialog_subject,
                    product.category)

            val textViewPrice = dialogLayout.findViewById<View>(R.id.textViewPrice) as TextView
            textViewPrice.text = product.skuDetails?.price
        }

        // Purchase button state depends on the purchase status of the product
        if (IABDatabase.isInProgress(product.id)) {
            progressBarPurchase.visibility = View.VISIBLE
            textViewPurchase.visibility = View.INVISIBLE
        } else {
            progressBarPurchase.visibility = View.INVISIBLE
            textViewPurchase.visibility = View.VISIBLE

            // A status other than available or purchased leaves the layout defaults for label,
            // enabled state and color.
            if (product.purchaseStatus == ItemProduct.PURCHASE_STATUS_AVAILABLE) {
                textViewPurchase.text = activity.getString(R.string.text_add_to_expert_decks)
                textViewPurchase.contentDescription = activity.getString(R.string.text_add_to_expert_decks)
                textViewPurchase.isEnabled = true
                textViewPurchase.setTextColor(ContextCompat.getColor(activity, R.color.white))
            } else if (product.purchaseStatus == ItemProduct.PURCHASE_STATUS_PURCHASED) {
                textViewPurchase.text = activity.getString(R.string.text_added_to_expert_decks)
                textViewPurchase.contentDescription = activity.getString(R.string.text_added_to_expert_decks)
                // Disabling the control stops its click listener from firing, so an owned product
                // can't start a second purchase from here.
                textViewPurchase.isEnabled = false
                textViewPurchase.setTextColor(ContextCompat.getColor(activity, R.color.colorBtnTextPrimaryDisabled))
            }
        }

        // This runs after the type branches, so for a free product the "free" text replaces any
        // price read from skuDetails.
        if (product.isFree) {
            val textViewPrice = dialogLayout.findViewById<View>(R.id.textViewPrice) as TextView
            textViewPrice.text = activity.getString(R.string.common_text_free)
        }

        // The dialog is created before the click listener is set so the listener can capture it
        // and dismiss it.
        val dialog = builder.create()
        dialog.show()
        dialog.setCanceledOnTouchOutside(true)

        // start purchase sequence
        textViewPurchase.setOnClickListener {
            // Connectivity is checked before billing starts. With no network only the error dialog
            // appears, and this dialog still closes.
            if (NetworkUtils.isNetworkConnected(activity)) {
                BillingController.startPurchase(activity, product)
                dialog.dismiss()
            } else {
                NetworkUtils.showNetworkErrorDialog(activity)
                dialog.dismiss()
            }
        }

        // Closing only dismisses the dialog and changes no purchase state.
        imageButtonClose.setOnClickListener { dialog.dismiss() }
    }
}
