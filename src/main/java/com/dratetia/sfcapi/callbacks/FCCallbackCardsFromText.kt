/*
 * Reports success with no payload, or failure carrying an FCError.
 */
package com.dratetia.sfcapi.callbacks

interface FCCallbackCardsFromText {
    fun onSuccess()
    fun onFailure(error: FCError)
}
