package com.dratetia.alespacedrepetition.model.plaservice.recomendation.response

// Recommendation for Learning Analytics - response for GET RECOMMENDATION - session
class Session {
    var sessionId: String? = null
    var sessionSize: Int? = null
    /**
     * cards holds strings rather than Card objects, as in activitypost Session.
     */
    var cards: List<String>? = null

}
