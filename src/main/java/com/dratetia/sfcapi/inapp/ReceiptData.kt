/*
 * Carries purchase receipt details as JSON through Gson, which uses the listed names and, when
 * exposure filtering is on, only @Expose fields; it also passes between Android components as a
 * Parcelable.
 */
package com.dratetia.sfcapi.inapp

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ReceiptData() : Parcelable {
    @Expose
    @SerializedName("receiptData")
    var receiptData: String? = null

    @Expose
    @SerializedName("orderId")
    var orderId: String? = null

    @Expose
    @SerializedName("environment")
    var environment: String? = null

    @Expose
    @SerializedName("mobilePlatform")
    var mobilePlatform: String? = null

    @Expose
    @SerializedName("transactionId")
    var transactionId: String? = null

    /**
     * Reads the five strings in the same order writeToParcel writes them; changing the order or
     * count on only one side shifts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        receiptData = parcel.readString()
        orderId = parcel.readString()
        environment = parcel.readString()
        mobilePlatform = parcel.readString()
        transactionId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(receiptData)
        parcel.writeString(orderId)
        parcel.writeString(environment)
        parcel.writeString(mobilePlatform)
        parcel.writeString(transactionId)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Android finds this by the name CREATOR when unparceling; newArray returns nulls of the
     * requested size.
     */
    companion object CREATOR : Parcelable.Creator<ReceiptData> {
        override fun createFromParcel(parcel: Parcel): ReceiptData {
            return ReceiptData(parcel)
        }

        override fun newArray(size: Int): Array<ReceiptData?> {
            return arrayOfNulls(size)
        }
    }


}
