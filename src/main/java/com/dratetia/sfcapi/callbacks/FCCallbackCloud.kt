/*
 * Delivers a mutable QuestionResponse list, or an FCError on failure.
 */
package com.dratetia.sfcapi.callbacks

import com.dratetia.sfcapi.models.cloudupload.QuestionResponse

interface FCCallbackCloud {
    fun onSuccess(list: MutableList<QuestionResponse>)
    fun onFailure(error: FCError)
}
