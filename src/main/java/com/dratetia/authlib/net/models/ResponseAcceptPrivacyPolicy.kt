/*
 * Holds the privacy-policy acceptance reply. With no SerializedName annotations, JSON keys must
 * match the property names exactly, and fault is left untyped as Any.
 */
package com.dratetia.authlib.net.models

class ResponseAcceptPrivacyPolicy {
    internal var code: String? = null
    internal var data: DataP? = null
    internal var message: String? = null
    internal var status: String? = null
    internal var fault: Any? = null

    inner class DataP {
        var accessToken: String? = null
        var loginSuccessUrl: String? = null
        var userId: String? = null
        var expiresIn: String? = null

    }
}
