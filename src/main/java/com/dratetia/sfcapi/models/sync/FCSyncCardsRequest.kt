package com.dratetia.sfcapi.models.sync

import com.dratetia.sfcapi.models.question.FCCard

/**
 * Contains fields that are required to sync a card to the server
 */
class FCSyncCardsRequest {
    var serverDate: Long = 0
    var activityType: String? = null
    var activityId: String? = null
    var questionId: String? = null
    var question: FCCard? = null
}
