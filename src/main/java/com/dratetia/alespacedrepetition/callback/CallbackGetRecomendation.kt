/*
 * Receives the outcome of a recommendation request: the RecomendationResponse on success, or a
 * PLAErrorEvent on failure.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.model.plaservice.recomendation.response.RecomendationResponse
import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface CallbackGetRecomendation {
    fun onSuccess(recomendationResponse: RecomendationResponse)
    fun onFailure(error: PLAErrorEvent)
}
