package com.dratetia.alespacedrepetition.model.plaservice.activitypost.response

// Learning Analytics - response after post activity.
class ActivityPostResponse {

    var message: String? = null
    /**
     * Each field starts null and stays null until assigned.
     */
    var mastery: Double? = null
    var recommendation: Recommendation? = null

}
