/*
 * Provides a search suggestion whose body is the suggestion text in lowercase, with a flag that
 * marks it as a history entry. It can be passed through a Parcel via a static CREATOR field.
 */
package com.dratetia.smartflashcards.model.store

import android.os.Parcel
import android.os.Parcelable

import com.arlib.floatingsearchview.suggestions.model.SearchSuggestion

import java.util.Locale

class KeyWord : SearchSuggestion {

    private var name: String?
    var isHistory: Boolean = false


    constructor(suggestion: String) {
        // Lowercasing uses the device locale, so "Biology" becomes "biology", and the result can
        // differ between locales.
        this.name = suggestion.lowercase(Locale.getDefault())
    }

    constructor(source: Parcel) {
        this.name = source.readString()
        // Text read from a Parcel is used as is, without lowercasing. isHistory is true for any
        // nonzero int.
        this.isHistory = source.readInt() != 0
    }

    override fun getBody(): String? {
        return name
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeString(name)
        dest.writeInt(if (isHistory) 1 else 0)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object {

        @JvmField val CREATOR : Parcelable.Creator<KeyWord> = object : Parcelable.Creator<KeyWord> {
            override fun createFromParcel(source: Parcel): KeyWord {
                return KeyWord(source)
            }

            override fun newArray(size: Int): Array<KeyWord?> {
                return arrayOfNulls(size)
            }
        }

    }
}
