package com.dratetia.sfcapi.db.models.coin

import android.os.Parcel
import android.os.Parcelable
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/*A realm Object to be saved in real offline for local saving and retrieval
* This object holds information on a coin event
*
*/
open class CoinEvent() : RealmObject(), Parcelable{
    @PrimaryKey
    var eventType : String = " "
    var points :Int = 0

    /**
     * Reads eventType then points, the order writeToParcel uses; both sides must change together.
     */
    constructor(parcel: Parcel) : this() {
        eventType = parcel.readString()
        points = parcel.readInt()
    }

    /**
     * Gives an unmanaged copy of this object, detached from the default Realm.
     */
    fun copy(): CoinEvent {
        return Realm.getDefaultInstance().use { realm -> realm.copyFromRealm(this) }
    }


    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(eventType)
        parcel.writeInt(points)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * The CREATOR name is required by the Parcelable contract.
     */
    companion object CREATOR : Parcelable.Creator<CoinEvent> {
        override fun createFromParcel(parcel: Parcel): CoinEvent {
            return CoinEvent(parcel)
        }

        override fun newArray(size: Int): Array<CoinEvent?> {
            return arrayOfNulls(size)
        }
    }
}
