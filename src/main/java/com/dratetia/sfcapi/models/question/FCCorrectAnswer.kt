/*
 * Holds one accepted answer value and an optional case-sensitivity flag. Gson maps both fields,
 * and Android can pass the object as a Parcelable.
 */
package com.dratetia.sfcapi.models.question

import android.os.Parcel
import android.os.Parcelable
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCCorrectAnswer() : Parcelable {
    @Expose
    @SerializedName("value")
    var value: String? = null
    @Expose
    @SerializedName("caseSensitive")
    var caseSensitive: Boolean? = null

    constructor(parcel: Parcel) : this() {
        value = parcel.readString()
        // readValue gives null back when null was written, and the safe cast keeps the flag null
        // instead of throwing.
        caseSensitive = parcel.readValue(Boolean::class.java.classLoader) as? Boolean
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        // Uses writeValue instead of a primitive boolean write, so a null flag survives the round
        // trip.
        parcel.writeValue(caseSensitive)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<FCCorrectAnswer> {
        override fun createFromParcel(parcel: Parcel): FCCorrectAnswer {
            return FCCorrectAnswer(parcel)
        }

        override fun newArray(size: Int): Array<FCCorrectAnswer?> {
            return arrayOfNulls(size)
        }
    }


}
