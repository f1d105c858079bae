package com.dratetia.sfcapi.db

/**
 * Posted when a single card was created or updated; status tells how it went.
 * Kept apart from SyncFinishEventBase, whose subscribers would otherwise receive it too.
 */
class SyncFinishEvent {
    var status: String? = null
}
