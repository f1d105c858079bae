/*
 * Declares Gson models for a server message: two empty subclasses inherit every field from
 * Details, so dev and production entries parse the same way and differ only in type.
 */
package com.dratetia.smartflashcards.model.config

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class ServerMessage() {

    class MessageProduction()  : Details()
    class MessageDev()  : Details()

    open class Details() {

        @SerializedName("isMessageEnable")
        @Expose
        var isMessageEnable: Boolean = false

        /**
         * The start and end times are kept as raw strings, and nothing here parses them.
         */
        @SerializedName("startDateTime")
        @Expose
        var startDateTime: String? = null

        @SerializedName("endDateTime")
        @Expose
        var endDateTime: String? = null

        @SerializedName("body")
        @Expose
        var body: String? = null

        @SerializedName("title")
        @Expose
        var title: String? = null
    }
}
