/*
 * Carries one API failure as a type, a category (HTTP -1 or other -2), a message and an HTTP
 * status code.
 */
package com.dratetia.authlib.net

class RetrofitErrorEvent(
    var errorType: Int,
    var errorCategory: Int,
    var errorMessage: String,
    var httpErrorCode: Int
) {
    companion object {
        var ERROR_CATEGORY_HTTP: Int = -1
        var ERROR_CATEGORY_OTHER: Int = -2
    }
}
