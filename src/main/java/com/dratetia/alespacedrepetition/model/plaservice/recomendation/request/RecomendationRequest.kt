package com.dratetia.alespacedrepetition.model.plaservice.recomendation.request

// Recommendation for Learning Analytics - request for GET RECOMMENDATION
class RecomendationRequest {
    var person: String? = null
    var deck: String? = null
}
