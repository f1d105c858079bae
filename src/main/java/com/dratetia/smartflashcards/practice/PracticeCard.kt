/*
 * Records one answered practice card: the card, whether the answer was correct, the chosen
 * answer's index and text, and its summary position. It can be passed through a Parcel.
 */
package com.dratetia.smartflashcards.practice

import android.os.Parcel
import android.os.Parcelable

import com.dratetia.sfcapi.db.models.card.Card

class PracticeCard() : Parcelable {
    var position: Int = 0
    var answerString: String = ""
        get() = field
    /**
     * Reading always derives the value from isCorrect, giving "correct" or "incorrect". An
     * assigned value is stored but never returned.
     */
    var status: String = "incorrect"
        get() = if (isCorrect) "correct" else "incorrect"
        set(value) {field = value}

    var card: Card? = null
    var isCorrect: Boolean = false
    var answerIndex: Int = 0

    /**
     * position and status are not parceled, so a rebuilt card has position 0. A null answer string
     * becomes empty.
     */
    constructor(parcel: Parcel) : this() {
        card = parcel.readParcelable(Card::class.java.classLoader)
        isCorrect = parcel.readByte() != 0.toByte()
        answerIndex = parcel.readInt()
        answerString = parcel.readString() ?: ""
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(card, flags)
        parcel.writeByte(if (isCorrect) 1 else 0)
        parcel.writeInt(answerIndex)
        parcel.writeString(answerString)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<PracticeCard> {
        override fun createFromParcel(parcel: Parcel): PracticeCard {
            return PracticeCard(parcel)
        }

        override fun newArray(size: Int): Array<PracticeCard?> {
            return arrayOfNulls(size)
        }
    }

}
