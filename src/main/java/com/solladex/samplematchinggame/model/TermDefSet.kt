/*
 * A mutable, parcelable set of TermDef entries with an id, title, caption and optional thumbnail.
 * It is written to a Parcel and read back by the secondary constructor in the same field order.
 * Indexed access and removal give null instead of throwing for positions at or beyond the size,
 * and adding null is ignored. As a TransformableTermDefSet it returns itself.
 */
package com.solladex.samplematchinggame.model

import android.os.Parcel
import android.os.Parcelable

import com.dratetia.matchinggame.model.SimpleMediaItem
import com.dratetia.matchinggame.model.TermDef

data class TermDefSet(
        var id: String = "",
        var title: String = "",
        var caption: String = "",
        var thumbnail: SimpleMediaItem? = null,
        var items: ArrayList<TermDef> = arrayListOf()

) : Parcelable, TransformableTermDefSet  {

    fun size() = items.size

    /**
     * Only the upper bound is checked: with 3 items, get(3) gives null, while a negative position
     * still reaches items.
     */
    operator fun get(position: Int) = if (size() > position) items[position] else null

    operator fun plusAssign(termDef: TermDef?) = add(termDef)

    fun add(termDef: TermDef?) {
        termDef?.let { items.add(it) }
    }

    /**
     * Returns the removed TermDef, or null when the position is at or beyond the size.
     */
    fun remove(position: Int) = if (size() > position) items.removeAt(position) else null

    override fun transform(): TermDefSet = this

    companion object CREATOR : Parcelable.Creator<TermDefSet> {
        override fun createFromParcel(parcel: Parcel) : TermDefSet {

            return TermDefSet(parcel)
        }

        override fun newArray(size: Int): Array<TermDefSet?> {
            return arrayOfNulls(size)
        }

        val EMPTY = TermDefSet()
    }

    /**
     * id, title, caption, thumbnail and items are read in the order writeToParcel writes them.
     */
    constructor(parcel: Parcel) : this(
            parcel.readString(),
            parcel.readString(),
            parcel.readString(),
            parcel.readParcelable(SimpleMediaItem::class.java.classLoader),
            @Suppress("UNCHECKED_CAST")
            (parcel.readArrayList(TermDef::class.java.classLoader) as java.util.ArrayList<TermDef>)
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        with(parcel) {
            writeString(id)
            writeString(title)
            writeString(caption)
            writeParcelable(thumbnail, flags)
            // The items are written as a plain list, which the reading constructor casts back to
            // ArrayList<TermDef>.
            writeList(items as List<Any?>)
        }
    }

    override fun describeContents(): Int {
        // The parcel holds no file descriptors, so no content flags are reported.
        return 0
    }
}
