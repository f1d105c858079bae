package com.dratetia.sfcapi.models.busmangerpublisher

import com.dratetia.sfcapi.callbacks.FCError

/**
 * Base class for all SyncFinish event responses.
 */
open class SyncFinishEventBase(var isSuccessful: Boolean = false, var error: FCError? = null)
