/*
 * Delivers server time with an FCFCard list, or an FCError.
 */
package com.dratetia.sfcapi.callbacks

import com.dratetia.sfcapi.models.question.FCCard

interface FCCallbackSyncCards {
    fun onSuccess(serverTime: Long, listDecks: List<FCCard>)
    fun onFailure(error: FCError)
}
