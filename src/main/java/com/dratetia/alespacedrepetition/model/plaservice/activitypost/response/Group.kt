package com.dratetia.alespacedrepetition.model.plaservice.activitypost.response

// Common object for request/response - for each group in Recommendation, for sub sequence of the cards, ...
class Group {
    var groupId: Int? = null
    var groupType: String? = null
    /**
     * Both bounds are nullable, so a group can carry no percent range.
     */
    var minPercent: Double? = null
    var maxPercent: Double? = null
}
