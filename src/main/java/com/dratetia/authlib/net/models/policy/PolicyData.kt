/*
 * Carries policy query data that Gson reads from JSON and that Android can pass between components
 * as a Parcelable. The parcel constructor and writeToParcel copy the three fields in one fixed
 * order, and CREATOR rebuilds instances through that constructor.
 */
package com.dratetia.authlib.net.models.policy

import android.os.Parcel
import android.os.Parcelable

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class PolicyData() : Parcelable {
    @SerializedName("queryParams")
    @Expose
    var queryParams: String? = null

    @SerializedName("policyId")
    @Expose
    var policyId: List<Policy>? = null

    @SerializedName("client_id")
    @Expose
    var clientId: String? = null

    /**
     * Reads fields in exactly the order writeToParcel writes them (queryParams, then the policyId
     * list, then clientId), so reordering either side puts values into the wrong fields.
     */
    constructor(parcel: Parcel) : this() {
        queryParams = parcel.readString()
        policyId = parcel.createTypedArrayList(Policy)
        clientId = parcel.readString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(queryParams)
        parcel.writeTypedList(policyId)
        parcel.writeString(clientId)
    }

    /**
     * Zero means no file descriptors are written.
     */
    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<PolicyData> {
        override fun createFromParcel(parcel: Parcel): PolicyData {
            return PolicyData(parcel)
        }

        override fun newArray(size: Int): Array<PolicyData?> {
            return arrayOfNulls(size)
        }
    }

}
