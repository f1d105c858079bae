/*
 * Holds numeric error codes, currently only the privacy-policy acceptance code -4.
 */
package com.dratetia.authlib.net

object RetrofitErrorCodes {
    val ACCEPT_PRIVCY_POLICY = -4

}
