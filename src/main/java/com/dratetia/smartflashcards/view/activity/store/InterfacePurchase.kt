/*
 * Callbacks a store screen gives BillingController to receive purchase results and errors.
 */
package com.dratetia.smartflashcards.view.activity.store

import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.inapp.IABRecord

interface InterfacePurchase {
    fun onPurchaseStatusChanged(record: IABRecord)
    fun onPurchaseError(error: FCError)
}
