/*
 * Signals success without data, or failure described by an FCError.
 */
package com.dratetia.sfcapi.callbacks

interface FCCallbackRegisterMpnsToken {
    fun onSuccess()
    fun onFailure(error:FCError)
}
