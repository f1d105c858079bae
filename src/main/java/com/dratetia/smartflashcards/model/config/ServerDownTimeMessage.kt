/*
 * Gson model that pairs the "dev" and "prd" JSON entries of a downtime notice; a missing key
 * leaves its field null.
 */
package com.dratetia.smartflashcards.model.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServerDownTimeMessage() {

    @SerializedName("dev")
    @Expose
    var dev: ServerMessage.MessageDev? = null

    @SerializedName("prd")
    @Expose
    var prd: ServerMessage.MessageProduction? = null


}
