/*
 * Passes account-creation requests straight to PiAccountCreateService with no logic of its own, so
 * return values, nulls and callback timing all come from that service. isUserNameValid takes
 * username first but hands ticket first to the service.
 */
package com.dratetia.authlib.cont

import com.dratetia.authlib.callback.NewUserCallback
import com.dratetia.authlib.net.models.NewUserRequest
import com.dratetia.authlib.net.service.PiAccountCreateService

object PiAccountController {

    fun isUserNameValid(username: String, ticket: String): Boolean? {
        return PiAccountCreateService.isUserNameValid(ticket, username)
    }

    fun createNewUserAccount(ticket: String, userRequest: NewUserRequest, callback: NewUserCallback) {
        PiAccountCreateService.createNewUser(ticket, userRequest, callback)
    }

    fun requestEscrow(): String? {
        return PiAccountCreateService.requestEscrow()
    }

    fun passwordReset(clientId: String, emailAddress: String): Boolean {
        return PiAccountCreateService.passwordReset(clientId, emailAddress)
    }
}
