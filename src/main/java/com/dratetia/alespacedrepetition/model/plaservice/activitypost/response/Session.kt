package com.dratetia.alespacedrepetition.model.plaservice.activitypost.response

// Common object for request/response - session
class Session {
    var sessionId: String? = null
    var sessionSize: Int? = null
    /**
     * cards is a list of strings, not Card objects.
     */
    var cards: List<String>? = null
}
