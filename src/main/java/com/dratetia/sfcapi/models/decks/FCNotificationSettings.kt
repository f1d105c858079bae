/*
 * Holds a deck's notification settings, filled by Gson from JSON and parcelled as part of FCDeck.
 * The Parcel constructor reads the fields in the order writeToParcel writes them.
 */
package com.dratetia.sfcapi.models.decks

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

open class FCNotificationSettings : Parcelable {

    /**
     * Starts as false but stays nullable. It is parcelled with writeValue, so an explicit null
     * survives a round trip.
     */
    @SerializedName("areNotificationsEnabled") @Expose
    var areNotificationsEnabled: Boolean? = false

    @SerializedName("notificationTime") @Expose
    var notificationTime: String? = null

    @SerializedName("notificationFrequency") @Expose
    var notificationFrequency: String? = null

    constructor()
    /**
     * The read order must match writeToParcel: the flag first, then time, then frequency.
     */
    constructor(parcel: Parcel) : this() {
        areNotificationsEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        notificationTime = parcel.readString()
        notificationFrequency = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(areNotificationsEnabled)
        parcel.writeString(notificationTime)
        parcel.writeString(notificationFrequency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCNotificationSettings> {
        override fun createFromParcel(parcel: Parcel): FCNotificationSettings {
            return FCNotificationSettings(parcel)
        }

        override fun newArray(size: Int): Array<FCNotificationSettings?> {
            return arrayOfNulls(size)
        }
    }

}
