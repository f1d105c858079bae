package com.dratetia.alespacedrepetition.model.plaservice.recomendation.response

// Recommendation for Learning Analytics - response for GET RECOMMENDATION - for each group in Recommendation, for sub sequence of the cards, ...
class Group {
    var groupId: Int? = null
    var groupType: String? = null
    /**
     * Same shape as the activitypost response Group, kept as a separate type.
     */
    var minPercent: Double? = null
    var maxPercent: Double? = null
}
