/*
 * Deck record stored in Realm and passed between Android components as a Parcelable, embedding
 * Book, NotificationSettings and Preference, which write themselves into the same parcel. The
 * parcel constructor must read fields in exactly the order writeToParcel writes them. copy()
 * detaches a managed instance from the default Realm.
 */
package com.dratetia.sfcapi.db.models.deck

import android.os.Parcel
import android.os.Parcelable
import io.realm.Realm
import io.realm.RealmObject

open class Deck : RealmObject, Parcelable {

    var id: String? = null

    var tempId: String? = null

    var title: String? = null

    var examDate: String = ""

    var userId: String? = null

    var parentDeckId: String? = null

    var archived: Boolean? = null

    var starred: Boolean? = null

    var book: Book? = null

    var createdAt: Long = 0L

    var updatedAt: Long = 0L

    var lastSyncedTime: Long = 0L

    var notificationSettings: NotificationSettings? = null

    var noOfCards: Int = 0

    var isExpert: Boolean = false

    var subjectId: String? = null

    var progress: Int = 0

    var preference: Preference? = null

    var isDeckViewed: Boolean = true


    /**
     * Defaults: not archived, not starred, empty exam date and subject id, and marked as viewed.
     */
    constructor() {
        examDate = ""
        archived = false
        starred = false
        subjectId = ""
        isDeckViewed = true
    }

    /**
     * Runs the no-argument constructor first so the defaults apply, then overwrites every field
     * from the parcel.
     */
    constructor(parcel: Parcel) : this() {
        id = parcel.readString()
        tempId = parcel.readString()
        title = parcel.readString()
        // examDate is always written as a non-null String, so the read here returns a string.
        examDate = parcel.readString()!!
        userId = parcel.readString()
        parentDeckId = parcel.readString()
        // archived and starred go through writeValue and readValue so that a null Boolean survives
        // the trip; the safe cast leaves null for anything else.
        archived = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        starred = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        book = parcel.readParcelable(Book::class.java.classLoader)
        createdAt = parcel.readLong()
        updatedAt = parcel.readLong()
        lastSyncedTime = parcel.readLong()
        notificationSettings = parcel.readParcelable(NotificationSettings::class.java.classLoader)
        noOfCards = parcel.readInt()
        // isExpert travels as one byte: 1 for true, 0 for false.
        isExpert = parcel.readByte() != 0.toByte()
        subjectId = parcel.readString()
        progress = parcel.readInt()
        preference = parcel.readParcelable(Preference::class.java.classLoader)
        // isDeckViewed is non-null, so writeValue always stores a Boolean and the hard cast holds.
        isDeckViewed = parcel.readValue(Boolean::class.java.classLoader) as Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(tempId)
        parcel.writeString(title)
        parcel.writeString(examDate)
        parcel.writeString(userId)
        parcel.writeString(parentDeckId)
        parcel.writeValue(archived)
        parcel.writeValue(starred)
        parcel.writeParcelable(book, flags)
        parcel.writeLong(createdAt)
        parcel.writeLong(updatedAt)
        parcel.writeLong(lastSyncedTime)
        parcel.writeParcelable(notificationSettings, flags)
        parcel.writeInt(noOfCards)
        parcel.writeByte(if (isExpert) 1 else 0)
        parcel.writeString(subjectId)
        parcel.writeInt(progress)
        parcel.writeParcelable(preference, flags)
        parcel.writeValue(isDeckViewed)
    }

    /**
     * Make a deep copy of the object possible in Realm
     */
    fun copy(): Deck = Realm.getDefaultInstance().use { it.copyFromRealm(this) }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Deck> {
        override fun createFromParcel(parcel: Parcel): Deck {
            return Deck(parcel)
        }

        override fun newArray(size: Int): Array<Deck?> {
            return arrayOfNulls(size)
        }
    }


}
