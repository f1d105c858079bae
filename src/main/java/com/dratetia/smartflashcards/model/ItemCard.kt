/*
 * Holds a flashcard's question and answer text, its view type and its selected side, and passes
 * them across Android components as a Parcelable whose read order mirrors writeToParcel.
 */
package com.dratetia.smartflashcards.model

import android.os.Parcel
import android.os.Parcelable

class ItemCard : Parcelable {
    var viewType = 0
    var questionText: String?
    var answerText: String?
    var selectedOption = SELECTED_OPTION_QUESTION

    /**
     * Neither validity flag is parcelled, so a restored card has both flags set to true.
     */
    var isQuestionValid = true
    var isAnswerValid = true

    constructor(questionText: String?, answerText: String?, viewType: Int) {
        this.questionText = questionText
        this.answerText = answerText
        this.viewType = viewType
    }

    /**
     * Reads question, answer and view type through the main constructor, then reads the selected
     * option, which matches the order writeToParcel uses.
     */
    constructor(parcel: Parcel) : this(parcel.readString(), parcel.readString(), parcel.readInt()) {
        selectedOption = parcel.readInt()
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(questionText)
        parcel.writeString(answerText)
        parcel.writeInt(viewType)
        parcel.writeInt(selectedOption)
    }

    fun isQuestionEmpty(): Boolean{
        // Whitespace-only text such as "  " counts as empty, the same as null.
        return (questionText == null || questionText!!.isBlank())
    }

    fun isAnswerEmpty(): Boolean{
        return (answerText == null || answerText!!.isBlank())
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ItemCard> {
        override fun createFromParcel(parcel: Parcel): ItemCard {
            return ItemCard(parcel)
        }

        override fun newArray(size: Int): Array<ItemCard?> {
            return arrayOfNulls(size)
        }

        val VIEW_TYPE_CARD = 1
        val VIEW_TYEP_FILE_UPLOAD = 2
        val SELECTED_OPTION_QUESTION = 3
        val SELECTED_OPTION_ANSWER = 4
    }
}
