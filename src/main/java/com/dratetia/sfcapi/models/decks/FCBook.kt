/*
 * Book details (title, author, chapter) that Gson can fill from JSON and Android can pass between
 * components as a Parcelable. The three strings are written in a fixed order and read back in that
 * same order by the Parcel constructor.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/////////////////////////////////////////////////////////////////////////////
//Book
//////////////////////////////////////////////////////////////////////////////

class FCBook() : Parcelable
{
    @SerializedName("bookTitle")
    @Expose
    var bookTitle: String? = null

    @SerializedName("bookAuthor")
    @Expose
    var bookAuthor: String? = null

    @SerializedName("chapter")
    @Expose
    var chapter : String? = null

    // Reads must follow writeToParcel's order exactly, or values land in the wrong fields; null
    // strings round-trip as null.
    constructor(parcel: Parcel) : this() {
        bookTitle = parcel.readString()
        bookAuthor = parcel.readString()
        chapter = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bookTitle)
        parcel.writeString(bookAuthor)
        parcel.writeString(chapter)
    }

    override fun describeContents(): Int {
        return 0
    }

    // A companion object named CREATOR gives the class the static CREATOR field Android needs to
    // rebuild instances from a Parcel.
    companion object CREATOR : Parcelable.Creator<FCBook> {
        override fun createFromParcel(parcel: Parcel): FCBook {
            return FCBook(parcel)
        }

        override fun newArray(size: Int): Array<FCBook?> {
            return arrayOfNulls(size)
        }
    }

}
