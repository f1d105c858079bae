/*
 * Sync-finish result for creating a deck; deckId stays null when the caller leaves it out.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError

class SyncFinishEventDeckCreate(isSuccessful: Boolean, error: FCError?, var deckId: String? = null) : SyncFinishEventBase(isSuccessful, error)
