/*
 * Per-deck notification options stored as an embedded Realm object. In a parcel they are written
 * as one nullable Boolean followed by two strings and read back in the same order.
 */
package com.dratetia.sfcapi.db.models.deck

import android.os.Parcel
import android.os.Parcelable
import io.realm.RealmObject

open class NotificationSettings : RealmObject, Parcelable {

    var areNotificationsEnabled: Boolean? = null

    var notificationTime: String? = null

    var notificationFrequency: String? = null

    /**
     * New settings start with notifications switched off, while time and frequency stay null.
     */
    constructor() {
        areNotificationsEnabled = false
    }

    constructor(parcel: Parcel) : this() {
        // readValue restores a null that writeValue wrote, and the safe cast turns anything
        // non-Boolean into null instead of throwing.
        this.areNotificationsEnabled = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
        this.notificationTime = parcel.readString()
        this.notificationFrequency = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeValue(areNotificationsEnabled)
        parcel.writeString(notificationTime)
        parcel.writeString(notificationFrequency)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<NotificationSettings> {
        override fun createFromParcel(parcel: Parcel): NotificationSettings {
            return NotificationSettings(parcel)
        }

        override fun newArray(size: Int): Array<NotificationSettings?> {
            return arrayOfNulls(size)
        }
    }


}
