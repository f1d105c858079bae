package com.dratetia.sfcapi.cont

import android.app.Activity
import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.callbacks.FCCallbackRegisterMpnsToken
import com.dratetia.sfcapi.models.mpns.DeviceInfo
import com.dratetia.sfcapi.models.mpns.Group
import com.dratetia.sfcapi.models.mpns.RegisterTokenRequest
import com.dratetia.sfcapi.models.mpns.UserInfo
import com.dratetia.sfcapi.net.service.FCMPNSService
import java.util.TimeZone

/**
 * Both register overloads build the same request and differ only in how the call is authenticated.
 * Keep the two bodies in step when changing fields.
 */
object FCMPNSController {
    private val service: FCMPNSService = FCMPNSService()

    /**
     * Register the Firebase token with server.
     *
     * @param activity To be used to get the access token from the account manager.
     * @param currentUser ID of the current logged in user.
     * @param fireBaseToken Firebase token.
     * @param callback To be invoked once the Firebase token is registered.
     */
    fun callRegisterMPNSToken(activity: Activity, currentUser: String, fireBaseToken: String, callback: FCCallbackRegisterMpnsToken) {
        val request = RegisterTokenRequest()
        request.token = fireBaseToken
        request.groups = Group()
        // This must match the platform string passed when unregistering, or the delete will not
        // refer to the same registration.
        request.platform = "android"

        // Device fields are always sent as empty strings, never as null.
        val deviceInfo = DeviceInfo()
        deviceInfo.brand = ""
        deviceInfo.deviceId = ""
        deviceInfo.ime = ""
        deviceInfo.model = ""
        request.deviceInfo = deviceInfo

        val userInfo = UserInfo()
        userInfo.userId = currentUser
        // An IANA zone id such as "America/New_York", read at call time, so it follows the
        // device's current setting.
        userInfo.timeZone = TimeZone.getDefault().id
        request.userInfo = userInfo

        request.environment = FlashCards.getMpnsEnvironment()

        service.requestRegisterMPNSToken(activity, request, callback)
    }

    /**
     * Register the Firebase token with server.
     *
     * @param authToken Auth token to be added to the header to authenticate about an existing session.
     * @param currentUser ID of the current logged in user.
     * @param fireBaseToken Firebase token.
     * @param callback To be invoked once the Firebase token is registered.
     */
    fun callRegisterMPNSToken(authToken: String, currentUser: String, fireBaseToken: String, callback: FCCallbackRegisterMpnsToken) {
        val request = RegisterTokenRequest()
        request.token = fireBaseToken
        request.groups = Group()
        request.platform = "android"

        val deviceInfo = DeviceInfo()
        deviceInfo.brand = ""
        deviceInfo.deviceId = ""
        deviceInfo.ime = ""
        deviceInfo.model = ""
        request.deviceInfo = deviceInfo

        val userInfo = UserInfo()
        userInfo.userId = currentUser
        userInfo.timeZone = TimeZone.getDefault().id
        request.userInfo = userInfo

        request.environment = FlashCards.getMpnsEnvironment()

        // Authenticates with the supplied token rather than obtaining one through an Activity, so
        // it can run without a UI.
        service.registerMPNSToken(authToken, request, callback)
    }

    /**
     * Deletes the mobile token from the server.
     *
     * @param activity To be used to get the access token from the account manager.
     * @param fireBaseToken Firebase token.
     * @param callback To be invoked once the Firebase token is deleted.
     */
    fun deleteMPNSToken(activity: Activity, fireBaseToken: String, callback: FCCallbackRegisterMpnsToken) {
        // Removal needs only the token and platform; user and device details are not sent.
        service.unregisterMPNSToken(activity, fireBaseToken, "android", callback)
    }
}
