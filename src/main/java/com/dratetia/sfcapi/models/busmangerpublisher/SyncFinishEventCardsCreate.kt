/*
 * Sync-finish result for creating cards. It carries the list of cards involved and a
 * cardCreationStatus code. The companion codes are 1 for online success, 2 for offline success and
 * 3 for failure.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError
import com.dratetia.sfcapi.db.models.card.Card

class SyncFinishEventCardsCreate(var lisCard: List<Card>, isSuccessful: Boolean, error: FCError?, var cardCreationStatus: Int) : SyncFinishEventBase(isSuccessful, error) {

    companion object {

        val CARD_CREATION_SUCCESS_ONLINE = 1
        val CARD_CREATION_SUCCESS_OFFLINE = 2
        val CARD_CREATION_FAIL = 3
    }
}
