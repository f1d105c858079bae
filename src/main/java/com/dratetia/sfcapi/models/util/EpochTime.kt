package com.dratetia.sfcapi.models.util

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

/**
 * Creation and update times as epoch timestamps
 */
class EpochTime {
    /**
     * Both times default to 0 when the JSON omits them.
     */
    @SerializedName("createdAt")
    @Expose
    var createdAt: Long = 0
    @SerializedName("updatedAt")
    @Expose
    var updatedAt: Long = 0
}
