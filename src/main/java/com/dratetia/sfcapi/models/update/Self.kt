/*
 * Gson model for one link, holding its href string as received.
 */
package com.dratetia.sfcapi.models.update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Self {

    @SerializedName("href")
    @Expose
    var href: String? = null

}
