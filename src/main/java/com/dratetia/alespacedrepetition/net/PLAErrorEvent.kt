/*
 * Carries one failed request's error code, category, message and HTTP status. The companion
 * defines negative constants for categories, a no-HTTP-status value and codes for three network
 * operations.
 */
package com.dratetia.alespacedrepetition.net

class PLAErrorEvent(var errorCode: Int, var errorCategory: Int, var errorMessage:String, var httpErrorCode: Int) {
    companion object {
        //Categories
        var ERROR_CATEGORY_HTTP = -1
        var ERROR_CATEGORY_SERVER = -2

        //HTTP Values
        var HTTP_ERROR_CODE_NA = -3
            private set

        //Error codes per category - Network
        var ERROR_CODE_LOAD_SESSION = -4
            private set
        var ERROR_CODE_POST_ACTIVITY = -5
            private set
        var ERROR_CODE_GET_PI_TOKEN = -6
            private set
    }

}
