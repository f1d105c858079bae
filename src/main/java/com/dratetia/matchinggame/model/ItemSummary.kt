/*
 * Carries a question, an answer, a score, an attempt count and a row type that tells header
 * entries from data entries, and writes them to and reads them from a Parcel one field at a time.
 */
package com.dratetia.matchinggame.model

import android.os.Parcel
import android.os.Parcelable

class ItemSummary() : Parcelable {

    companion object CREATOR : Parcelable.Creator<ItemSummary> {
        /**
         * The private setters mean code outside the companion can read the type constants but
         * cannot reassign them.
         */
        var ITEM_TYPE_HEADER = 1
            private set
        var ITEM_TYPE_DATA = 2
            private set

        override fun createFromParcel(parcel: Parcel): ItemSummary = ItemSummary(parcel)
        override fun newArray(size: Int): Array<ItemSummary?> = arrayOfNulls(size)
    }

    /**
     * Must read in the same order that writeToParcel writes: question and answer as strings, then
     * score, attempts and type as ints.
     */
    public constructor(parcel: Parcel) : this() {
        question = parcel.readString()
        answer = parcel.readString()
        score = parcel.readInt()
        attempts = parcel.readInt()
        type = parcel.readInt()
    }

    public var question : String = ""
    public var answer : String = " "
    /**
     * A new item is a data row by default; an item built from a Parcel takes its type from the
     * Parcel instead.
     */
    public var type = ITEM_TYPE_DATA
    public var score : Int = 0
    public var attempts : Int = 0

    override fun describeContents() : Int {
        return 0
    }

    override fun writeToParcel(parcel : Parcel, flags : Int) {
        parcel.writeString(question)
        parcel.writeString(answer)
        parcel.writeInt(score)
        parcel.writeInt(attempts)
        parcel.writeInt(type)
    }

}
