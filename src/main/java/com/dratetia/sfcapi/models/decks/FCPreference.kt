/*
 * Holds a deck's display preferences, filled by Gson and parcelled inside FCDeck. The Parcel
 * constructor reads skin, then isDeckViewed, in the same order writeToParcel writes them.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCPreference : Parcelable {


        @SerializedName("skin")
        @Expose
        var skin: String? = null


    /**
     * Defaults to false, but a JSON null or a parcelled null leaves it null.
     */
    @SerializedName("isDeckViewed") @Expose
    var isDeckViewed : Boolean?=false

    constructor()
    constructor(parcel: Parcel) : this() {
        skin = parcel.readString()
        isDeckViewed = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(skin)
        parcel.writeValue(isDeckViewed)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCPreference> {
        override fun createFromParcel(parcel: Parcel): FCPreference {
            return FCPreference(parcel)
        }

        override fun newArray(size: Int): Array<FCPreference?> {
            return arrayOfNulls(size)
        }
    }

}
