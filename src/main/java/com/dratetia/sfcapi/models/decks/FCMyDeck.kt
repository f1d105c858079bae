/*
 * Maps a deck summary from JSON with Gson. Unlike FCDeck, its id, parentDeckId and examDate are
 * Ints, it nests an FCSubject, and it is not Parcelable. Fields missing from the JSON stay null.
 */
package com.dratetia.sfcapi.models.decks

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCMyDeck {

    @SerializedName("archived")
    @Expose
    var archived: Boolean? = null

    @SerializedName("examDate")
    @Expose
    var examDate: Int? = null

    @SerializedName("id")
    @Expose
    var id: Int? = null

    @SerializedName("notificationSettings")
    @Expose
    var notificationSettings: FCNotificationSettings? = null

    @SerializedName("parentDeckId")
    @Expose
    var parentDeckId: Int? = null

    /**
     * Typed Any?, so Gson picks the type from the JSON value: a string, a Double for a number, or
     * a map for an object.
     */
    @SerializedName("purchasedDate")
    @Expose
    var purchasedDate: Any? = null

    @SerializedName("starred")
    @Expose
    var starred: Boolean? = null

    @SerializedName("subject")
    @Expose
    var subject: FCSubject? = null

    @SerializedName("tags")
    @Expose
    var tags: List<String>? = null

    @SerializedName("title")
    @Expose
    var title: String? = null

    @SerializedName("userId")
    @Expose
    var userId: String? = null

}
