/*
 * Receives the outcome of creating a new user, either a success or an error response.
 */
package com.dratetia.authlib.callback

import com.dratetia.authlib.net.models.NewUserResponseError
import com.dratetia.authlib.net.models.NewUserResponseSuccess

interface NewUserCallback{
    fun onResponse(newUserResponseSuccess: NewUserResponseSuccess)
    fun onError(newUserResponseError: NewUserResponseError)
}
