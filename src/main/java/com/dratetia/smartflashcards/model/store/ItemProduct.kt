/*
 * Holds one store product as a Parcelable record: product identity, a purchase status string, book
 * details, a display price and verification flags, plus an optional Play Billing SkuDetails. Each
 * property's generated JVM accessor is renamed so that the explicit getX, setX and isX functions
 * below can exist beside it without signature clashes. The Parcel constructor must read fields in
 * the same order and with the same types that writeToParcel writes them, because a Parcel carries
 * no field names. skuDetails is never written, so an unparceled copy always has it null.
 */
package com.dratetia.smartflashcards.model.store

import android.os.Parcel
import android.os.Parcelable

import com.android.billingclient.api.SkuDetails

open class ItemProduct() : Parcelable {

    /**
     * Renaming the accessors (for example, getId becomes idValue) frees the JVM name getId for the
     * explicit function further down. Without the annotation, both would compile to the same
     * signature.
     */
    @get:JvmName("idValue") @set:JvmName("idValue")
    var id: String = ""
    @get:JvmName("statusValue") @set:JvmName("statusValue")
    var status: String = ""
    @get:JvmName("titleValue") @set:JvmName("titleValue")
    var title: String = ""
    @get:JvmName("categoryValue") @set:JvmName("categoryValue")
    var category: String = ""
    @get:JvmName("purchaseStatusValue") @set:JvmName("purchaseStatusValue")
    var purchaseStatus: String = ""
    @get:JvmName("skuidValue") @set:JvmName("skuidValue")
    var skuid: String = ""
    @get:JvmName("bookAuthorValue") @set:JvmName("bookAuthorValue")
    var bookAuthor: String? = ""
    @get:JvmName("bookTitleValue") @set:JvmName("bookTitleValue")
    var bookTitle: String? = ""
    @get:JvmName("searchKeyValue") @set:JvmName("searchKeyValue")
    var searchKey: String = ""
    @get:JvmName("localizePriceValue") @set:JvmName("localizePriceValue")
    var localizePrice: String = ""
    @get:JvmName("purchaseTokenValue") @set:JvmName("purchaseTokenValue")
    var purchaseToken: String? = null
    /**
     * This is nullable and so has three states: null, true or false. writeValue and readValue
     * carry all three across a Parcel, where a single byte would lose the null.
     */
    @get:JvmName("isVerifiedValue") @set:JvmName("isVerifiedValue")
    var isVerified: Boolean? = null
    @get:JvmName("isFreeValue") @set:JvmName("isFreeValue")
    var isFree: Boolean = false
    @get:JvmName("chapterValue") @set:JvmName("chapterValue")
    var chapter: Int = 0
    /**
     * Only the setter is renamed, so Kotlin's getter keeps the name getSkuDetails. This field is
     * left out of writeToParcel.
     */
    @set:JvmName("skuDetailsValue")
    var skuDetails: SkuDetails? = null

    fun getId() = id
    fun setId(v: String) { id = v }
    fun getStatus() = status
    fun setStatus(v: String) { status = v }
    fun getTitle() = title
    fun setTitle(v: String) { title = v }
    fun getCategory() = category
    fun setCategory(v: String) { category = v }
    fun getPurchaseStatus() = purchaseStatus
    fun setPurchaseStatus(v: String) { purchaseStatus = v }
    fun getSkuid() = skuid
    fun setSkuid(v: String) { skuid = v }
    fun getBookAuthor() = bookAuthor
    fun setBookAuthor(v: String?) { bookAuthor = v }
    fun getBookTitle() = bookTitle
    fun setBookTitle(v: String?) { bookTitle = v }
    fun getSearchKey() = searchKey
    fun setSearchKey(v: String) { searchKey = v }
    fun getLocalizePrice() = localizePrice
    fun setLocalizePrice(v: String) { localizePrice = v }
    fun getPurchaseToken() = purchaseToken
    fun setPurchaseToken(v: String?) { purchaseToken = v }
    fun isVerified() = isVerified
    fun setVerified(v: Boolean?) { isVerified = v }
    fun isFree() = isFree
    fun setFree(v: Boolean) { isFree = v }
    fun getChapter() = chapter
    fun setChapter(v: Int) { chapter = v }
    fun setSkuDetails(v: SkuDetails?) { skuDetails = v }

    /**
     * Fields are read back in write order: six strings, purchaseToken, the boxed isVerified, a
     * byte for isFree, four strings, then chapter. Reordering only one side would shift every
     * later field.
     */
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
        parcel.writeValue(isVerified)
        // isFree is packed as one byte, 1 or 0. It is read back as true for any nonzero byte.
        parcel.writeByte(if (isFree) 1 else 0)
        parcel.writeString(bookAuthor)
        parcel.writeString(bookTitle)
        parcel.writeString(searchKey)
        parcel.writeString(localizePrice)
        parcel.writeInt(chapter)
    }

    override fun describeContents(): Int = 0

    /**
     * Naming the companion CREATOR makes Kotlin emit the static CREATOR field that Android looks
     * up to rebuild an ItemProduct from a Parcel. The purchase status constants also live here.
     */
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
