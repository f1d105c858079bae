/*
 * Delivers a posted activity's Double score, or a PLAErrorEvent on failure.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface PLACallbackActivityPost {
    fun onSuccess(score: Double)
    fun onFailure(error: PLAErrorEvent)
}
