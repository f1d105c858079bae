/*
 * Delivers server time with a typed response, or an FCError.
 */
package com.dratetia.sfcapi.callbacks

interface FCCallback<T> {

    fun onSuccess(severTime: Long, response: FCResponse<T>)
    fun onFailure(error: FCError)
}
