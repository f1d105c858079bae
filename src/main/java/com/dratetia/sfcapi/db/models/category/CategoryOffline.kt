/*
 * Holds a category's id, name and description as a Realm record, and passes it between Android
 * components as a Parcelable by writing the three strings in one fixed order and reading them back
 * in that same order.
 */
package com.dratetia.sfcapi.db.models.category

import android.os.Parcelable
import io.realm.Realm
import io.realm.RealmObject

/*A realm Object to be saved in real offline for local saving and retrieval
 * This object has a id, name description attribute*/

open class CategoryOffline() : RealmObject(), android.os.Parcelable {

    var id: String = " "
    var name: String = " "
    var description: String = " "

    constructor(parcel: android.os.Parcel) : this() {
        id = parcel.readString()
        name = parcel.readString()
        description = parcel.readString()
    }

    /**
     * Opens the default Realm, detaches this managed record into a plain object and closes that
     * instance, so the result stays usable after the close.
     */
    fun copy(): CategoryOffline {
        val realm = Realm.getDefaultInstance()
        return realm.use { it.copyFromRealm(this) }
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(name)
        parcel.writeString(description)
    }

    override fun describeContents(): Int {
        return 0
    }


    companion object CREATOR : Parcelable.Creator<CategoryOffline> {
        override fun createFromParcel(parcel: android.os.Parcel): CategoryOffline {
            return CategoryOffline(parcel)
        }

        override fun newArray(size: Int): Array<CategoryOffline?> {
            return arrayOfNulls(size)
        }
    }
}
