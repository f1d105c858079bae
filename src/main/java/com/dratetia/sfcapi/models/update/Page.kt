/*
 * Gson model for paging data: page size, total element and page counts, and page number. Every
 * field is a nullable Int left null when the JSON omits its key.
 */
package com.dratetia.sfcapi.models.update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Page {

    @SerializedName("size")
    @Expose
    var size: Int? = null
    @SerializedName("totalElements")
    @Expose
    var totalElements: Int? = null
    @SerializedName("totalPages")
    @Expose
    var totalPages: Int? = null
    @SerializedName("number")
    @Expose
    var number: Int? = null

}
