/*
 * Delivers a PLASession when obtaining one succeeds, or a PLAErrorEvent when it fails.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.model.PLASession
import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface PLACallbackSession {
    fun onSuccess(session: PLASession)

    fun onFailure(error: PLAErrorEvent)
}
