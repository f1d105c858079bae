package com.dratetia.alespacedrepetition.model.plaservice.recomendation.response

// Recommendation for Learning Analytics - response for GET RECOMMENDATION
class RecomendationResponse {
    var session: Session? = null
    var mastery: Double = 0.0
    var cards: List<Card>? = null
}
