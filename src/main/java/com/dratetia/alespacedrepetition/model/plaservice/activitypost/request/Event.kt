package com.dratetia.alespacedrepetition.model.plaservice.activitypost.request

// Event post request (for Learning Analytics) - events of the activity
class Event {

    var eventType: String? = null
    var eventTime: String? = null
    /**
     * score is nullable, so an event can be sent without one.
     */
    var score: Int? = null

}
