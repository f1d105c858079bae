/*
 * Builds a Feedback object from the given fields and returns the Boolean result of
 * FCDataService.postUserFeedback, called with the auth token.
 */
package com.dratetia.sfcapi.cont

import com.dratetia.sfcapi.models.feedback.Feedback
import com.dratetia.sfcapi.net.service.FCDataService

object FCDataController {

    fun postFeedback(authToken: String, username: String, email: String, rating: String, comment: String) : Boolean {
        val feedback = Feedback()
        feedback.username = username
        feedback.email = email
        feedback.comment = comment
        feedback.rating = rating

        return FCDataService.postUserFeedback(authToken, feedback)
    }
}
