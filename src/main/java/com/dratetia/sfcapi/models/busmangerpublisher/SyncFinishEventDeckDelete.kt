/*
 * Sync-finish result for deleting a deck, with only the inherited success flag and error.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError

class SyncFinishEventDeckDelete(isSuccessful: Boolean, error: FCError?) : SyncFinishEventBase(isSuccessful, error)
