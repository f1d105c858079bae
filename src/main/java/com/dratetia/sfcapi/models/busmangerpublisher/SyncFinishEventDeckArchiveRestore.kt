/*
 * Sync-finish result for archiving or restoring a deck. The operation field uses the companion
 * codes: 1 for archive and 2 for restore.
 */
package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError

class SyncFinishEventDeckArchiveRestore(var operation: Int, isSuccessful: Boolean, error: FCError?) : SyncFinishEventBase(isSuccessful, error) {

    companion object {

        val OPERATION_ARCHIVE = 1
        val OPERATION_RESTORE = 2
    }
}
