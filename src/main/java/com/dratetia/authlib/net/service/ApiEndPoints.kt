package com.dratetia.authlib.net.service

import com.dratetia.authlib.conf.PIAuthEnvironment
import com.dratetia.authlib.conf.PIAuthLib

object ApiEndPoints {
    private var BASE_AUTH_URL_STAGGING = "https://auth-int.example/v1/piapi-int/"
    private var BASE_AUTH_URL_PRODUCTION = "https://auth.example/v1/piapi/"
    val baseAuthenticationURL: String
        get() = System.getProperty("sfc.server.url")?.plus("auth/") // the stand-in server, when set
            ?: if (PIAuthLib.environment == PIAuthEnvironment.PRODUCTION) BASE_AUTH_URL_PRODUCTION else BASE_AUTH_URL_STAGGING

    private var BASE_ACCOUNT_CREATION_STAGING = "https://auth-int.example/v1/piapi-int/"
    private var BASE_ACCOUNT_CREATION_PRODUCTION = "https://auth.example/v1/piapi/"
    /**
     * Resolves the same way as baseAuthenticationURL, and with the constants shown both getters
     * return the same URLs.
     */
    val baseAccountCreateURL: String
        get() = System.getProperty("sfc.server.url")?.plus("auth/") // the stand-in server, when set
            ?: if (PIAuthLib.environment == PIAuthEnvironment.PRODUCTION) BASE_ACCOUNT_CREATION_PRODUCTION else BASE_ACCOUNT_CREATION_STAGING


}
