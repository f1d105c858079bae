/*
 * Groups decks and bundles, filled by Gson from JSON, and parcels both lists. Each element is
 * written through its own type's writeToParcel and rebuilt through that type's CREATOR. The decks
 * list is read first, then bundles, matching the write order.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCProduct : Parcelable {

    @SerializedName("decks")
    @Expose
    var decks: List<FCDeck>? = null

    @SerializedName("bundles")
    @Expose
    var bundles: List<FCBundle>? = null

    constructor()
    constructor(parcel: Parcel) : this() {
        // Uses FCDeck's companion CREATOR to rebuild each element; a null list written by
        // writeTypedList comes back as null.
        decks = parcel.createTypedArrayList(FCDeck)
        bundles = parcel.createTypedArrayList(FCBundle)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(decks)
        parcel.writeTypedList(bundles)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCProduct> {
        override fun createFromParcel(parcel: Parcel): FCProduct {
            return FCProduct(parcel)
        }

        override fun newArray(size: Int): Array<FCProduct?> {
            return arrayOfNulls(size)
        }
    }

}
