/*
 * Holds shared, mutable HTTP header values and the 401 status code.
 */
package com.dratetia.mediashare.base.net

object HeadersHttp {
    val UNAUTHORIZED_HTTP_CODE = 401
    var Content_type = "application/json"
    var X_Platform = "android"
    var X_CorrelationId = "0a0066ae-b584-432f-a212-9dc1bb84d61e"

}
