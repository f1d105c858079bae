/*
 * Reports accepting a policy: a token and user id, or an error event.
 */
package com.dratetia.authlib.callback

import com.dratetia.authlib.net.RetrofitErrorEvent

interface PolicyAcceptCallback {
    fun onSuccess(token:String, userId:String)
    fun onFailure(retrofitErrorEvent: RetrofitErrorEvent)
}
