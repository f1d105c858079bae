/*
 * Holds a skin's id, display name and drawable int, and passes them as a Parcelable; the parcel
 * constructor reads the three fields in the same order writeToParcel writes them.
 */
package com.dratetia.smartflashcards.model.skin

import android.os.Parcel
import android.os.Parcelable

class ItemSkin : Parcelable {

    var skinId: String
    var skinName: String
    var skinDrawableInt: Int

    constructor(skinId: String, skinName: String, skinDrawableInt: Int) {
        this.skinId = skinId
        this.skinName = skinName
        this.skinDrawableInt = skinDrawableInt
    }

    /**
     * A Parcel holds values by position, not by name, so reading them out of order would swap or
     * corrupt fields.
     */
    constructor(parcel: Parcel) {
        skinId = parcel.readString()
        skinName = parcel.readString()
        skinDrawableInt = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skinId)
        parcel.writeString(skinName)
        parcel.writeInt(skinDrawableInt)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemSkin> {
        override fun createFromParcel(parcel: Parcel): ItemSkin {
            return ItemSkin(parcel)
        }

        override fun newArray(size: Int): Array<ItemSkin?> {
            return arrayOfNulls(size)
        }
    }
}
