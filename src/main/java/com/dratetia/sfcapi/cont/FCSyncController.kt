package com.dratetia.sfcapi.cont

import android.app.Activity
import com.dratetia.sfcapi.callbacks.FCCallbackSyncCards
import com.dratetia.sfcapi.callbacks.FCCallbackSyncDecks
import com.dratetia.sfcapi.models.sync.FCSyncCardsRequest
import com.dratetia.sfcapi.models.sync.FCSyncDecksRequest
import com.dratetia.sfcapi.net.service.FCSyncService

/**
 * Decks and cards are synced in separate requests with separate callback types; each list is
 * passed unchanged to the service.
 */
object FCSyncController {
    private val service = FCSyncService()

    /**
     * Syncs decks.
     *
     * @param activity The Activity to be used.
     * @param listActivities A list of decks and the action performed on them (creation/update/deletion/purchase).
     * @param callback Callback to be called when the sync is done.
     */
    fun callSyncDecks(activity: Activity, listActivities: List<FCSyncDecksRequest>, callback: FCCallbackSyncDecks) {
        service.requestSyncDecks(activity, listActivities, callback)
    }

    /**
     * Syncs cards.
     *
     * @param activity The Activity to be used.
     * @param listActivities A list of cards and the action performed on them (creation/update/deletion/purchase).
     * @param callback Callback to be called when the sync is done.
     */
    fun callSyncCards(activity: Activity, listActivities: List<FCSyncCardsRequest>, callback: FCCallbackSyncCards) {
        // Same contract as callSyncDecks, applied to card activities.
        service.requestSyncCards(activity, listActivities, callback)
    }
}
