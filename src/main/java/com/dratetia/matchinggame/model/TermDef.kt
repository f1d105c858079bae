/*
 * Pairs a term with its definition, along with a starred flag, optional media, a card type and
 * answer choices, and writes all of these to and reads them from a Parcel. Equality and hashing
 * depend only on the term and definition, and getDefinitionContents turns the definition tree into
 * a flat list of content nodes.
 */
package com.dratetia.matchinggame.model

import android.os.Parcel
import android.os.Parcelable
import android.text.TextUtils
import java.util.Collections

data class TermDef (val id: String = "",
                    val term: Content,
                    val definition: Content,
                    var isStarred: Boolean = false,
                    val media: SimpleMediaItem? = null,
                    val cardType: String? = "",
                    var choices: MutableList<String>? = null) : Parcelable {

    /**
     * Reads in the order that writeToParcel writes; the starred flag is stored as a byte, and any
     * nonzero value reads back as true.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readParcelable(Content::class.java.classLoader),
            parcel.readParcelable(Content::class.java.classLoader),
            parcel.readByte() != 0.toByte(),
            parcel.readParcelable(SimpleMediaItem::class.java.classLoader),
            parcel.readString(),
            parcel.createStringArrayList())

    /**
     * Two TermDefs are equal when their term strings and definition strings match; id, starred
     * flag, media, card type and choices are ignored.
     */
    override fun equals(other: Any?) = this === other
            || (other is TermDef
            && TextUtils.equals(term.toString(), other.term.toString())
            && TextUtils.equals(definition.toString(), other.definition.toString()))

    override fun hashCode(): Int {
        // A term whose string is empty hashes to 0; any other term uses its own hash.
        return if (TextUtils.isEmpty(term.toString())) 0 else term.hashCode()
    }

    override fun toString(): String {
        return "TermDef { $term, $isStarred }"
    }

    /**
     * A text definition becomes a one-element list. A definition whose first child is a paragraph
     * yields only that paragraph's children. Any other definition yields its direct children,
     * which may be null.
     */
    fun getDefinitionContents(): List<Content>? {
        return if ("text" == definition.type) {
            Collections.singletonList(definition)
        } else if ("paragraph" == definition.content?.firstOrNull()?.type) {
            // Support (index 0) paragraphs only
            definition.content?.get(0)?.content
        } else {
            definition.content
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeParcelable(term, flags)
        parcel.writeParcelable(definition, flags)
        // Writes 1 for starred and 0 otherwise, which the Parcel constructor reads back as a
        // nonzero check.
        parcel.writeByte(if (isStarred) 1 else 0)
        parcel.writeParcelable(media, flags)
        parcel.writeString(cardType)
        parcel.writeStringList(choices)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<TermDef> {
        override fun createFromParcel(parcel: Parcel): TermDef = TermDef(parcel)
        override fun newArray(size: Int): Array<TermDef?> = arrayOfNulls(size)
    }
}
