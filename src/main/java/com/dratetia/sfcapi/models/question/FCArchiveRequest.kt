/*
 * Carries a list of archive entries plus the user deck ID and user ID, which Gson serializes under
 * matching keys.
 */
package com.dratetia.sfcapi.models.question

import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName

class FCArchiveRequest {
    @Expose
    @SerializedName("archive")
    var archive: List<FCArchive>? = null
    @Expose
    @SerializedName("userDeckId")
    var userDeckId: String? = null
    @Expose
    @SerializedName("userId")
    var userId: String? = null

}
