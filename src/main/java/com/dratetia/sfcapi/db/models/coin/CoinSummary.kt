package com.dratetia.sfcapi.db.models.coin

import android.os.Parcelable
import io.realm.Realm
import io.realm.RealmObject
import io.realm.annotations.PrimaryKey

/*A realm Object to be saved in real offline for local saving and retrieval
 * This object holds a user's total coins and the coins earned today
 * */


open class CoinSummary() : RealmObject(), android.os.Parcelable {
    /**
     * userId is the only nullable field; writeString and readString carry a null through.
     */
    @PrimaryKey
    var userId: String? = null
    var totalCoins: Int = 0
    var todayCoins: Int = 0

    /**
     * Fields are read in the order writeToParcel writes them: userId, totalCoins, todayCoins.
     */
    constructor(parcel: android.os.Parcel) : this() {
        userId = parcel.readString()
        totalCoins = parcel.readInt()
        todayCoins = parcel.readInt()
    }

    /**
     * Returns an unmanaged copy of this summary, detached from the default Realm.
     */
    fun copy(): CoinSummary {
        val realm = Realm.getDefaultInstance()
        return realm.use { it.copyFromRealm(this) }
    }

    override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
        parcel.writeString(userId)
        parcel.writeInt(totalCoins)
        parcel.writeInt(todayCoins)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<CoinSummary> {
        override fun createFromParcel(parcel: android.os.Parcel): CoinSummary {
            return CoinSummary(parcel)
        }

        override fun newArray(size: Int): Array<CoinSummary?> {
            return arrayOfNulls(size)
        }
    }
}
