/*
 * Gson model for a links object whose self entry holds the resource link.
 */
package com.dratetia.sfcapi.models.update

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class Links {

    @SerializedName("self")
    @Expose
    var self: Self? = null

}
