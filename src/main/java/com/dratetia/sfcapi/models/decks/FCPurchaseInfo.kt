/*
 * Holds a deck's purchase details, filled by Gson from JSON and parcelled inside FCDeck. The price
 * is kept as a String, so it is passed through unchanged rather than parsed as a number. The
 * Parcel constructor reads sku, price and status in the same order writeToParcel writes them.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCPurchaseInfo : Parcelable {

    @SerializedName("sku")
    @Expose
    var sku: String? = null

    @SerializedName("price")
    @Expose
    var price: String? = null

    @SerializedName("status")
    @Expose
    var status: String? = null

    constructor()
    /**
     * Changing this read order without changing writeToParcel swaps the field values.
     */
    constructor(parcel: Parcel) : this() {
        sku = parcel.readString()
        price = parcel.readString()
        status = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(sku)
        parcel.writeString(price)
        parcel.writeString(status)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCPurchaseInfo> {
        override fun createFromParcel(parcel: Parcel): FCPurchaseInfo {
            return FCPurchaseInfo(parcel)
        }

        override fun newArray(size: Int): Array<FCPurchaseInfo?> {
            return arrayOfNulls(size)
        }
    }

}
