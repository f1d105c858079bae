/*
 * Holds a single skin string as a Realm object that can also cross parcel boundaries; the parcel
 * holds only that string.
 */
package com.dratetia.sfcapi.db.models.deck

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class Preference : RealmObject, Parcelable {

    var skin: String? = null

    /**
     * Realm needs this no-argument constructor; skin stays null until it is set or read from a
     * parcel.
     */
    constructor()

    constructor(parcel: Parcel) : this() {
        skin = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skin)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<Preference> {
        override fun createFromParcel(parcel: Parcel): Preference {
            return Preference(parcel)
        }

        override fun newArray(size: Int): Array<Preference?> {
            return arrayOfNulls(size)
        }
    }


}
