/*
 * Carries cards back from a card sync; questions starts as an empty list.
 */
package com.dratetia.sfcapi.models.sync

import com.dratetia.sfcapi.models.question.FCCard

/**
 * Sync cards response
 */
class FCSyncCardsResponse {
    var questions: List<FCCard> = ArrayList()
}
