package com.dratetia.sfcapi.models.feedback

/**
 * The user's feedback on the app.
 */
class Feedback {
    var username: String? = null
    var email: String? = null
    var comment: String? = null
    var rating: String? = null
}
