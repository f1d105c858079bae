/*
 * Signals sync completion with no payload, or failure with a PLAErrorEvent.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface PLACallbackSync {
    fun onSuccess()

    fun onFailure(error: PLAErrorEvent)
}
