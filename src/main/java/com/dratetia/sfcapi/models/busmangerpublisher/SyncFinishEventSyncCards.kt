/*
 * Sync-finish result for syncing cards; the optional deckProgress value defaults to null.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError

class SyncFinishEventSyncCards(isSuccessful: Boolean, error: FCError?, var deckProgress: Double? = null) : SyncFinishEventBase(isSuccessful, error)
