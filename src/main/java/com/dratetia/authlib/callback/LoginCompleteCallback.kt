/*
 * Receives the outcome of a login, either a success or an error response.
 */
package com.dratetia.authlib.callback

import com.dratetia.authlib.net.models.LoginErrorResponse
import com.dratetia.authlib.net.models.LoginSuccessResponse

interface LoginCompleteCallback{
    public fun onSuccess(response: LoginSuccessResponse)
    fun onFailure(error: LoginErrorResponse)
}
