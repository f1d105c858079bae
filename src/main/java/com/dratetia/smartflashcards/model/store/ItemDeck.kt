/*
 * Represents a store deck product built on ItemProduct, adding a card count and using the
 * inherited book title, author and chapter. The full constructor sets fields through setters. The
 * parcel constructor starts from the empty constructor and reads fifteen values in the order
 * writeToParcel writes them, so both methods must change together.
 */
package com.dratetia.smartflashcards.model.store

import android.os.Parcel
import android.os.Parcelable
import com.android.billingclient.api.SkuDetails

class ItemDeck : ItemProduct, Parcelable {

    var noOfCards: Int = 0

    constructor(id: String, status: String, title: String, category: String, purchaseStatus: String,
                skuid: String, skuDetails: SkuDetails?, bookTitle: String, noOfCards: Int,
                bookAuthor: String, chapter: Int)  : super() {
        super.setId(id)
        super.setStatus(status)
        super.setTitle(title)
        super.setCategory(category)
        super.setPurchaseStatus(purchaseStatus)
        super.setSkuid(skuid)
        super.setSkuDetails(skuDetails)
        super.setBookTitle(bookTitle)

        this.noOfCards = noOfCards
        this.setBookAuthor(bookAuthor)
        this.setBookTitle(bookTitle)
        this.setChapter(chapter)
    }

    constructor() : super()

    constructor(parcel: Parcel) : this() {
        this.setId(parcel.readString())
        setStatus(parcel.readString())
        setTitle(parcel.readString())
        setCategory(parcel.readString())
        setPurchaseStatus(parcel.readString())
        setSkuid(parcel.readString())
        setPurchaseToken(parcel.readString())
        // readValue returns the tagged value as Any?, and as? Boolean yields null when a null
        // verified flag was written.
        setVerified(parcel.readValue(Boolean::class.java.classLoader) as? Boolean)
        setFree(parcel.readByte() != 0.toByte())
        setSearchKey(parcel.readString())

        // Here book title is read before author, the reverse of ItemBundle, so each class must
        // keep its own read order aligned with its own write order.
        noOfCards = parcel.readInt()
        setBookTitle(parcel.readString())
        setBookAuthor(parcel.readString())
        setLocalizePrice(parcel.readString())
        // Chapter comes last on both sides, after the localized price string.
        setChapter(parcel.readInt())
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
        parcel.writeInt(noOfCards)
        parcel.writeString(getBookTitle())
        parcel.writeString(getBookAuthor())
        parcel.writeString(getLocalizePrice())
        parcel.writeInt(getChapter())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemDeck> {
        override fun createFromParcel(parcel: Parcel): ItemDeck {
            return ItemDeck(parcel)
        }

        override fun newArray(size: Int): Array<ItemDeck?> {
            return arrayOfNulls(size)
        }
    }

}
