/*
 * Receives a login result: a LoginSuccessResponse when login succeeds, otherwise a PLAErrorEvent.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.model.pi.LoginSuccessResponse
import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface CallbackLoginComplete {
    fun onSuccess(loginSuccess: LoginSuccessResponse)
    fun onFailure(error: PLAErrorEvent)
}
