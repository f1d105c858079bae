/*
 * Holds one deck's data, filled by Gson from JSON using the SerializedName keys, and lets a deck
 * be passed between Android components as a Parcelable. writeToParcel writes the fields in a fixed
 * order, and the Parcel constructor reads them back in that same order. The companion CREATOR
 * rebuilds an instance through that constructor. Nested book, purchase, notification and
 * preference objects are parcelled through their own writeToParcel and CREATOR. isPilot and
 * epochTime are not written to the parcel, so a rebuilt deck has false and a fresh EpochTime
 * there.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import com.dratetia.sfcapi.models.util.EpochTime

open class FCDeck: Parcelable {
    @SerializedName("id") @Expose
    var id: String? = null

    @SerializedName("tempDeckId") @Expose
    var tempDeckId: String? = null

    @SerializedName("title") @Expose
    var title: String? = null

    @SerializedName("description") @Expose
    var description: String? = null

    @SerializedName("tags") @Expose
    var tags: List<String>? = null

    @SerializedName("keywords") @Expose
    var keywords: List<String>? = null

    @SerializedName("subjectId") @Expose
    var subjectId: String? = null

    @SerializedName("book") @Expose
    var book: FCBook? = null

    @SerializedName("purchaseInfo") @Expose
    var purchaseInfo: FCPurchaseInfo? = null

    @SerializedName("notificationSettings") @Expose
    var notificationSettings: FCNotificationSettings? = null

    @SerializedName("examDate") @Expose
    var examDate: String? = null

    @SerializedName("userId") @Expose
    var userId: String? = null

    @SerializedName("parentDeckId") @Expose
    var parentDeckId: String? = null

    @SerializedName("archived") @Expose
    var archived: Boolean? = null

    /**
     * Non-null and false by default, so it is parcelled as a single byte rather than as a nullable
     * value.
     */
    @SerializedName("deleted") @Expose
    var deleted: Boolean = false

    @SerializedName("cardPreview") @Expose
    var cardPreview: Boolean? = null

    /**
     * Stays 0 when the JSON has no "noOfCards" key.
     */
    @SerializedName("noOfCards") @Expose
    var noOfCards: Int = 0

    @SerializedName("progress") @Expose
    var progress: Int? = null

    @SerializedName("downloads") @Expose
    var downloads: String? = null

    @SerializedName("deckAuthor") @Expose
    var deckAuthor: String? = null

    @SerializedName("deckAuthorId") @Expose
    var deckAuthorId: String? = null

    @SerializedName("thumbnailUrl") @Expose
    var thumbnailUrl: String? = null

    @SerializedName("status") @Expose
    var status: String? = null

    @SerializedName("expert") @Expose
    var expert: Boolean? = null

    @SerializedName("starred") @Expose
    var starred: Boolean? = null

    @SerializedName("createdAt") @Expose
    var createdAt: String? = null

    @SerializedName("updatedAt") @Expose
    var updatedAt: String? = null

    @SerializedName("preference") @Expose
    var preference: FCPreference? = null

    /**
     * The JSON key is "pilot", not "isPilot".
     */
    @SerializedName("pilot") @Expose
    var isPilot: Boolean = false

    /**
     * Starts as a new EpochTime for every deck, so it is never null even when the JSON omits it.
     */
    @SerializedName("epochTime") @Expose
    var epochTime: EpochTime = EpochTime()

    constructor()

    /**
     * Each read must match the write at the same position in writeToParcel. Adding, removing or
     * reordering a field on one side only makes every later field read the wrong bytes.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        tempDeckId = parcel.readString()
        title = parcel.readString()
        description = parcel.readString()
        // writeStringList marks a null list, so a null tags or keywords comes back as null, not as
        // an empty list.
        tags = parcel.createStringArrayList()
        keywords = parcel.createStringArrayList()
        subjectId = parcel.readString()
        // Passes the class loader of the nested type so its CREATOR can be found; a null written
        // by writeParcelable reads back as null.
        book = parcel.readParcelable(FCBook::class.java.classLoader)
        purchaseInfo = parcel.readParcelable(FCPurchaseInfo::class.java.classLoader)
        notificationSettings = parcel.readParcelable(FCNotificationSettings::class.java.classLoader)
        examDate = parcel.readString()
        userId = parcel.readString()
        parentDeckId = parcel.readString()
        // writeValue keeps null, so archived can come back as true, false or null. The safe cast
        // also leaves null if the value is not a Boolean.
        archived = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        // Any non-zero byte means deleted; writeToParcel only writes 1 or 0.
        deleted = parcel.readByte() != 0.toByte()
        cardPreview = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        noOfCards = parcel.readInt()
        // Nullable Int kept through writeValue and readValue, so a missing progress stays null
        // instead of becoming 0.
        progress = parcel.readValue(Int::class.java.classLoader) as? Int
        downloads = parcel.readString()
        deckAuthor = parcel.readString()
        deckAuthorId = parcel.readString()
        thumbnailUrl = parcel.readString()
        status = parcel.readString()
        expert = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        starred = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        createdAt = parcel.readString()
        updatedAt = parcel.readString()
        preference = parcel.readParcelable(FCPreference::class.java.classLoader)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tempDeckId)
        parcel.writeString(title)
        parcel.writeString(description)
        parcel.writeStringList(tags)
        parcel.writeStringList(keywords)
        parcel.writeString(subjectId)
        parcel.writeParcelable(book, flags)
        parcel.writeParcelable(purchaseInfo, flags)
        parcel.writeParcelable(notificationSettings, flags)
        parcel.writeString(examDate)
        parcel.writeString(userId)
        parcel.writeString(parentDeckId)
        parcel.writeValue(archived)
        parcel.writeByte(if (deleted) 1 else 0)
        parcel.writeValue(cardPreview)
        parcel.writeInt(noOfCards)
        parcel.writeValue(progress)
        parcel.writeString(downloads)
        parcel.writeString(deckAuthor)
        parcel.writeString(deckAuthorId)
        parcel.writeString(thumbnailUrl)
        parcel.writeString(status)
        parcel.writeValue(expert)
        parcel.writeValue(starred)
        parcel.writeString(createdAt)
        parcel.writeString(updatedAt)
        parcel.writeParcelable(preference, flags)
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android looks up this CREATOR to rebuild decks. newArray gives an array of nulls that the
     * framework fills.
     */
    companion object CREATOR : Parcelable.Creator<FCDeck> {
        override fun createFromParcel(parcel: Parcel): FCDeck {
            return FCDeck(parcel)
        }

        override fun newArray(size: Int): Array<FCDeck?> {
            return arrayOfNulls(size)
        }
    }

}
