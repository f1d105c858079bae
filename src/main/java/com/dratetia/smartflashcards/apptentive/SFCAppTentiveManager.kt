/*
 * Wraps the Apptentive SDK. Events are forwarded directly, while the message center opens only
 * after the SDK's asynchronous check reports that it can be shown.
 */
package com.dratetia.smartflashcards.apptentive

import android.content.Context

import com.apptentive.android.sdk.Apptentive
import com.dratetia.sfcapi.cont.FCUserController
import com.dratetia.smartflashcards.conf.Constants

object SFCAppTentiveManager {

    fun sendEvent(context : Context,eventName: String) {
        Apptentive.engage(context, eventName)
    }

    fun showMessageCenter(context: Context) {

        Apptentive.canShowMessageCenter(object : Apptentive.BooleanCallback {
            override fun onFinish(canShow: Boolean) {
                if (canShow) {
                    Apptentive.showMessageCenter(context)
                    // Attaches the current user id as custom person data, but only on the path
                    // where the message center was actually shown.
                    Apptentive.addCustomPersonData(Constants.KEY_USER_PI_ID,"${FCUserController.currentUserId}")
                }
            }

        })
    }


}
