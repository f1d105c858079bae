/*
 * Gson model of a user profile holding only its list of emails, each an address with an isPrimary
 * flag kept as text.
 */
package com.dratetia.authlib.net.models.profile

import com.google.gson.annotations.SerializedName

class ResponseUserProfile {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("emails")
        var emails: List<Email>? = null
    }

    class Email {
        @SerializedName("emailAddress")
        var emailAddress: String? = null

        /**
         * "true" for the user's primary address.
         */
        @SerializedName("isPrimary")
        var isPrimary: String? = null
    }
}
