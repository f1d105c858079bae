/*
 * Gson model wrapping a response's appVersions array, left null when the key is absent.
 */
package com.dratetia.sfcapi.models.update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Embedded {

    @SerializedName("appVersions")
    @Expose
    var appVersions: List<AppVersion>? = null

}
