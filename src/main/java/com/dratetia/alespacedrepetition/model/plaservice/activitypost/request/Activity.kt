package com.dratetia.alespacedrepetition.model.plaservice.activitypost.request

// Activity post request (for Learning Analytics) - one card played in a session
class Activity {
    var startTime: String? = null
    var endTime: String? = null
    var sessionId: String? = null
    var cardType: String? = null
    var cardId: String? = null
    var activityId: String? = null
    var events: List<Event>? = null
}
