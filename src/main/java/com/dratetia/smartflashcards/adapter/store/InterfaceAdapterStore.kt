/*
 * Callbacks a store adapter exposes to redraw rows after purchase changes.
 */
package com.dratetia.smartflashcards.adapter.store

import com.dratetia.sfcapi.inapp.IABRecord

interface InterfaceAdapterStore {
    fun updateProduct(record: IABRecord)
    fun refreshList()
}
