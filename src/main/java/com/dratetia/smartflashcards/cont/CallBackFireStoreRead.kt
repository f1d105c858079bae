/*
 * Callback for a read that either delivers a nullable string-keyed map or fails without detail.
 */
package com.dratetia.smartflashcards.cont

interface CallBackFireStoreRead {
    fun onSuccess(documentMap: Map<String, Any>?)
    fun onFail()
}
