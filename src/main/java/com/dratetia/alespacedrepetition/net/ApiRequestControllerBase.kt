package com.dratetia.alespacedrepetition.net

import java.util.concurrent.TimeUnit

import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor

/**
 * Base class for network requests.
 */
open class ApiRequestControllerBase {

    /**
     * Returns the builder, not a client, so callers can add their own settings before build(). All
     * timeouts are in seconds, and 0 means no timeout.
     */
    fun getLoggingHttpClient(loggingLevel: HttpLoggingInterceptor.Level, connectionTimeOutInSeconds: Long, readTimeOutInSeconds: Long, writeTimeOutInSeconds: Long): OkHttpClient.Builder {
        //set the logging level
        val logging = HttpLoggingInterceptor()
        logging.setLevel(loggingLevel)

        //add the interceptor to the http client and return the new http client
        val httpClientBuilder = OkHttpClient.Builder()
        httpClientBuilder.connectTimeout(connectionTimeOutInSeconds, TimeUnit.SECONDS)
        httpClientBuilder.readTimeout(readTimeOutInSeconds, TimeUnit.SECONDS)
        httpClientBuilder.writeTimeout(writeTimeOutInSeconds, TimeUnit.SECONDS)

        // As an application interceptor, it logs once per call rather than once per redirect or
        // retry.
        httpClientBuilder.addInterceptor(logging)

        //return the client
        return httpClientBuilder
    }

    companion object {
        /**
         * Header names are read-only outside this class.
         */
        var HTTP_HEADER_AUTH_KEY = "X-Authorization"
            private set
        var HTTP_HEADER_CONTENT_TYPE = "Content-Type"
            private set
    }

}
