/*
 * Groups cards into valid and invalid lists and passes the container as a Parcelable; the parcel
 * constructor reads nothing, so a restored instance has two empty lists.
 */
package com.dratetia.smartflashcards.model

import android.os.Parcel
import android.os.Parcelable

class ItemCardValidation() : Parcelable {

    /**
     * Both lists start empty and are mutable, so callers fill them in place.
     */
    var validItemCards: MutableList<ItemCard> = ArrayList()
    var invalidItemCards: MutableList<ItemCard> = ArrayList()

    constructor(parcel: Parcel) : this() {

    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // The card lists are not written to the parcel
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCardValidation> {
        override fun createFromParcel(parcel: Parcel): ItemCardValidation {
            return ItemCardValidation(parcel)
        }

        override fun newArray(size: Int): Array<ItemCardValidation?> {
            return arrayOfNulls(size)
        }
    }
}
