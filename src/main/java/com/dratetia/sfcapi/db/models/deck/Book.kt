/*
 * Persists a book reference (title, author, chapter) as a Realm object and lets it cross Android
 * Parcel boundaries.
 */
package com.dratetia.sfcapi.db.models.deck

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class Book : RealmObject, Parcelable {

    var bookTitle: String? = null

    var bookAuthor: String? = null

    var chapter: String? = null

    /**
     * Starts every field as an empty string rather than null.
     */
    constructor() {
        bookTitle = ""
        bookAuthor = ""
        chapter = ""
    }

    /**
     * Reads the three strings in the same order writeToParcel writes them; changing one order
     * without the other would swap fields.
     */
    constructor(parcel: Parcel) : this() {
        this.bookTitle = parcel.readString()
        this.bookAuthor = parcel.readString()
        this.chapter = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(this.bookTitle)
        parcel.writeString(this.bookAuthor)
        parcel.writeString(this.chapter)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Book> {
        override fun createFromParcel(parcel: Parcel): Book {
            return Book(parcel)
        }

        override fun newArray(size: Int): Array<Book?> {
            return arrayOfNulls(size)
        }
    }
}
