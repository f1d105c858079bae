package com.dratetia.alespacedrepetition.model.plaservice.recomendation.response

import java.util.Date

// Recommendation for Learning Analytics - response for GET RECOMMENDATION
class Card {
    var cardId: String? = null
    var cardType: String? = null
    var cardTypes: List<String>? = null
    /**
     * lastPlayed is a Date here, unlike the String in activitypost Card.
     */
    var lastPlayed: Date? = null
    var group: Int? = null
}
