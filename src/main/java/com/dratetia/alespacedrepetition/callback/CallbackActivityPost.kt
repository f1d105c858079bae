/*
 * Receives the outcome of an activity post: the parsed ActivityPostResponse on success, or a
 * PLAErrorEvent on failure.
 */
package com.dratetia.alespacedrepetition.callback

import com.dratetia.alespacedrepetition.model.plaservice.activitypost.response.ActivityPostResponse
import com.dratetia.alespacedrepetition.net.PLAErrorEvent

interface CallbackActivityPost {
    fun onSuccess(activityPostResponse: ActivityPostResponse)
    fun onFailure(error: PLAErrorEvent)
}
