/*
 * Category with an id, name and description. Gson maps it from JSON keys of the same names, and it
 * can travel through an Android Parcel. The parcel constructor and writeToParcel must handle the
 * three strings in the same order.
 */
package com.dratetia.sfcapi.models.categories

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.SerializedName

class FCCategory(
    @SerializedName("id") val id: String,
    @SerializedName("name") val name: String,
    @SerializedName("description") val description: String
) : Parcelable {
    /**
     * Reads id, name and description in the order writeToParcel writes them, so swapping either
     * side would mix up the values.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readString(),
        parcel.readString()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android uses CREATOR to rebuild instances from a parcel; newArray returns an array of nulls
     * that the caller fills.
     */
    companion object CREATOR : Parcelable.Creator<FCCategory> {
        override fun createFromParcel(parcel: Parcel): FCCategory {
            return FCCategory(parcel)
        }

        override fun newArray(size: Int): Array<FCCategory?> {
            return arrayOfNulls(size)
        }
    }
}
