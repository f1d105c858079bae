/*
 * Represents a store bundle product built on ItemProduct: it adds a deck count, a list of deck ids
 * and a list of preview card ids, and passes itself as a Parcelable. The full constructor fills
 * the inherited fields through setters and then its own fields. The parcel constructor starts from
 * the empty constructor and replays each setter in the exact order writeToParcel writes values, so
 * the two methods must be changed together.
 */
package com.dratetia.smartflashcards.model.store

import android.os.Parcel
import android.os.Parcelable
import com.android.billingclient.api.SkuDetails

class ItemBundle : ItemProduct, Parcelable {

    var noOfDecks: Int = 0

    var listDeckIds: List<String> = ArrayList()

    var previewCardIds: List<String> = ArrayList()

    constructor(id: String, status: String, title: String, category: String, purchaseStatus: String,
                skuid: String, skuDetails: SkuDetails?, noOfDecks: Int, listDeckIds: List<String>,
                previewCardIds: List<String>, bookAuthor: String, bookTitle: String) : super() {
        super.setId(id)
        super.setStatus(status)
        super.setTitle(title)
        super.setCategory(category)
        super.setPurchaseStatus(purchaseStatus)
        super.setSkuid(skuid)
        super.setSkuDetails(skuDetails)

        this.noOfDecks = noOfDecks
        this.listDeckIds = listDeckIds
        this.previewCardIds = previewCardIds
        this.setBookAuthor(bookAuthor)
        this.setBookTitle(bookTitle)
    }

    constructor() : super()

    constructor(parcel: Parcel) : this() {
        setId(parcel.readString())
        setStatus(parcel.readString())
        setTitle(parcel.readString())
        setCategory(parcel.readString())
        setPurchaseStatus(parcel.readString())
        setSkuid(parcel.readString())
        setPurchaseToken(parcel.readString())
        // writeValue stores a type tag before the value, so a null verified flag survives;
        // readValue then returns null and as? keeps it null.
        setVerified(parcel.readValue(Boolean::class.java.classLoader) as? Boolean)
        // The free flag travels as a single byte, 1 for true and 0 for false, and any nonzero byte
        // reads back as true.
        setFree(parcel.readByte() != 0.toByte())
        setSearchKey(parcel.readString())

        // The deck count comes after the first ten values; book author is read before book title
        // here, matching writeToParcel.
        noOfDecks = parcel.readInt()
        setBookAuthor(parcel.readString())
        setBookTitle(parcel.readString())
        setLocalizePrice(parcel.readString())
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(getId())
        parcel.writeString(getStatus())
        parcel.writeString(getTitle())
        parcel.writeString(getCategory())
        parcel.writeString(getPurchaseStatus())
        parcel.writeString(getSkuid())
        parcel.writeString(getPurchaseToken())

        parcel.writeValue(isVerified())
        parcel.writeByte(if (isFree()) 1 else 0)
        parcel.writeString(getSearchKey())

        parcel.writeInt(noOfDecks)
        parcel.writeString(getBookAuthor())
        parcel.writeString(getBookTitle())
        parcel.writeString(getLocalizePrice())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemBundle> {
        override fun createFromParcel(parcel: Parcel): ItemBundle {
            return ItemBundle(parcel)
        }

        override fun newArray(size: Int): Array<ItemBundle?> {
            return arrayOfNulls(size)
        }
    }
}
