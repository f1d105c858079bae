/*
 * Bundle record that Gson fills from JSON and Android passes between components as a Parcelable.
 * Writing to a Parcel covers the eleven fields from id to authorIdUserId, in declaration order,
 * and the Parcel constructor reads them back in the same order. epochTime, book and purchaseInfo
 * are not written, so a copy rebuilt from a Parcel holds a fresh EpochTime and null for book and
 * purchaseInfo.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dratetia.sfcapi.models.util.EpochTime

class FCBundle() : Parcelable {
    @SerializedName("id")
    @Expose
    var id: String? = null
    @SerializedName("subjectId")
    @Expose
    var subjectId: String? = null
    @SerializedName("title")
    @Expose
    var title: String? = null
    @SerializedName("status")
    @Expose
    var status: Boolean? = null
    @SerializedName("description")
    @Expose
    var description: String? = null
    @SerializedName("deckId")
    @Expose
    var deckId: List<String>? = null
    @SerializedName("previewCardIds")
    @Expose
    var previewCardIds: List<String>? = null
    @SerializedName("noOfDecks")
    @Expose
    var noOfDecks: Int = 0
    @SerializedName("createdAt")
    @Expose
    var createdAt: String? = null
    @SerializedName("updatedAt")
    @Expose
    var updatedAt: String? = null
    /**
     * The JSON key is the literal string with the slash in it.
     */
    @SerializedName("authorId/userId")
    @Expose
    var authorIdUserId: String? = null

    /**
     * Starts as a new EpochTime rather than null, so it is never null unless the JSON sets it to
     * null.
     */
    @SerializedName("epochTime")
    @Expose
    var epochTime: EpochTime =EpochTime()

    @SerializedName("book")
    @Expose
    var book: FCBook? = null

    @SerializedName("purchaseInfo")
    @Expose
    var purchaseInfo: FCPurchaseInfo? = null

    /**
     * Each read must mirror the matching write in writeToParcel; inserting or reordering a field
     * on one side only shifts every later value.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        subjectId = parcel.readString()
        title = parcel.readString()
        // writeValue/readValue keep the three states true, false and null, which a plain boolean
        // write would lose.
        status = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        description = parcel.readString()
        // A list written as null comes back as null; an empty list comes back empty.
        deckId = parcel.createStringArrayList()
        previewCardIds = parcel.createStringArrayList()
        noOfDecks = parcel.readInt()
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        authorIdUserId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(subjectId)
        parcel.writeString(title)
        parcel.writeValue(status)
        parcel.writeString(description)
        parcel.writeStringList(deckId)
        parcel.writeStringList(previewCardIds)
        parcel.writeInt(noOfDecks)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeString(authorIdUserId)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCBundle> {
        override fun createFromParcel(parcel: Parcel): FCBundle {
            return FCBundle(parcel)
        }

        override fun newArray(size: Int): Array<FCBundle?> {
            return arrayOfNulls(size)
        }
    }
}
