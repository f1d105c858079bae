package com.dratetia.smartflashcards.model.store

import android.os.Parcel
import android.os.Parcelable

import com.android.billingclient.api.SkuDetails

/**
 * Parcelable store item. The Parcel constructor must read fields in exactly the order
 * writeToParcel writes them. That order differs from declaration order, with purchaseToken and the
 * flags before the book fields.
 */
class ItemProduct() : Parcelable {

    var id: String = ""
    var status: String = ""
    var title: String = ""
    var category: String = ""
    var purchaseStatus: String = ""
    var skuid: String = ""
    var bookAuthor: String? = ""
    var bookTitle: String? = ""
    var searchKey: String = ""
    var localizePrice: String = ""
    var purchaseToken: String? = null
    var isVerified: Boolean? = null
    var isFree: Boolean = false
    var chapter: Int = 0
    /**
     * Not written to the parcel, so it is always null on an item rebuilt from a Parcel.
     */
    var skuDetails: SkuDetails? = null

    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        status = parcel.readString()
        title = parcel.readString()
        category = parcel.readString()
        purchaseStatus = parcel.readString()
        skuid = parcel.readString()
        purchaseToken = parcel.readString()
        isVerified = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        isFree = parcel.readByte() != 0.toByte()
        bookAuthor = parcel.readString()
        bookTitle = parcel.readString()
        searchKey = parcel.readString()
        localizePrice = parcel.readString()
        chapter = parcel.readInt()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(status)
        parcel.writeString(title)
        parcel.writeString(category)
        parcel.writeString(purchaseStatus)
        parcel.writeString(skuid)
        parcel.writeString(purchaseToken)
        // writeValue tags the type, so a null isVerified survives the round trip instead of
        // becoming false.
        parcel.writeValue(isVerified)
        parcel.writeByte(if (isFree) 1 else 0)
        parcel.writeString(bookAuthor)
        parcel.writeString(bookTitle)
        parcel.writeString(searchKey)
        parcel.writeString(localizePrice)
        parcel.writeInt(chapter)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<ItemProduct> {
        val PURCHASE_STATUS_PURCHASED = "PURCHASED"
        val PURCHASE_STATUS_AVAILABLE = "AVAILABLE"
        val PURCHASE_STATUS_ALL_OWNED = "OWNED"
        override fun createFromParcel(parcel: Parcel): ItemProduct {
            return ItemProduct(parcel)
        }

        override fun newArray(size: Int): Array<ItemProduct?> {
            return arrayOfNulls(size)
        }
    }
}
