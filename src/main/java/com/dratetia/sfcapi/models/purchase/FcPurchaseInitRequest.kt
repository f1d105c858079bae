/*
 * Holds the four string fields of a purchase-init request, which Gson maps to JSON keys of the
 * same names, and lets Android pass the request between components as a Parcelable. The parcel
 * constructor reads the strings back in exactly the order writeToParcel writes them, so both must
 * change together.
 */
package com.dratetia.sfcapi.models.purchase

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FcPurchaseInitRequest() : Parcelable {
    @Expose
    @SerializedName("contentId")
    var contentId: String? = null
    @Expose
    @SerializedName("platform")
    var platform: String? = null

    @Expose
    @SerializedName("type")
    var type: String? = null

    @Expose
    @SerializedName("userId")
    var userId: String? = null

    constructor(parcel: Parcel) : this() {
        contentId = parcel.readString()
        platform = parcel.readString()
        type = parcel.readString()
        userId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(contentId)
        parcel.writeString(platform)
        parcel.writeString(type)
        parcel.writeString(userId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework can find it when it rebuilds instances from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<FcPurchaseInitRequest> {
        override fun createFromParcel(parcel: Parcel): FcPurchaseInitRequest {
            return FcPurchaseInitRequest(parcel)
        }

        override fun newArray(size: Int): Array<FcPurchaseInitRequest?> {
            return arrayOfNulls(size)
        }
    }
}
