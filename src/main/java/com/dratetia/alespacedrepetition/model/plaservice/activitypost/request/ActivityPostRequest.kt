package com.dratetia.alespacedrepetition.model.plaservice.activitypost.request

// Learning Analytics - Request for POST Activity
class ActivityPostRequest {

    var person: String? = null
    var deck: String? = null
    var refreshDeck: Boolean? = null
    /**
     * Every field is nullable and starts null until assigned.
     */
    var activities: List<Activity>? = null

}
