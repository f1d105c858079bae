/*
 * Picks base URLs for server calls from the writable environment setting. getSfcAggregationURL
 * first returns the sfc.server.url system property when it is set; otherwise it maps the
 * environment to one of five aggregation URLs. getPiURL returns the staging auth URL whatever the
 * environment. Both read environment on every call, so changing it affects the next result.
 */
package com.dratetia.alespacedrepetition.net

/**
 * Class that stores API endpoints.
 */
object APIEndPoints {
    /**
     * Defaults to QE and can be changed from any caller.
     */
    var environment = PLAEnvironment.QE
    var SFC_AGGREGATION_URL_DEV = "https://prep-dev.publisher.example"
        private set
    var SFC_AGGREGATION_URL_QA = "https://prep-qa.publisher.example"
        private set
    var SFC_AGGREGATION_URL_STAGING = "https://prep-stg.publisher.example"
        private set
    var SFC_AGGREGATION_URL_NFT = "https://prep-nft.publisher.example"
        private set
    var SFC_AGGREGATION_URL_PRODUCTION = "https://prep.publisher.example"
        private set
    var BASE_AUTH_URL_STAGGING = "https://int-authapi.stg-platform.example"
        private set
    private const val BASE_AUTH_URL_PRODUCTION = ""

    fun getSfcAggregationURL():String?
    {
        System.getProperty("sfc.server.url")?.let { return it } // the stand-in server, when set
        // Read once into a local, so the when below works on a single value.
        val selectedEnvironment = environment
        var cloudURL:String? = null
        when (selectedEnvironment) {
            PLAEnvironment.DEV -> {
                cloudURL = SFC_AGGREGATION_URL_DEV
            }
            PLAEnvironment.QE -> {
                cloudURL = SFC_AGGREGATION_URL_QA
            }
            PLAEnvironment.STAGING -> {
                cloudURL = SFC_AGGREGATION_URL_STAGING

            }

            PLAEnvironment.NFT -> {
                cloudURL = SFC_AGGREGATION_URL_NFT
            }
            PLAEnvironment.PRODUCTION -> {
                cloudURL = SFC_AGGREGATION_URL_PRODUCTION
            }
            else ->{
                cloudURL = SFC_AGGREGATION_URL_QA
            }
        }

        return cloudURL
    }

    fun getPiURL():String?
    {
        val selectedEnvironment = environment
        var cloudURL:String? = null
        //Every environment uses the staging auth URL.
        when (selectedEnvironment) {

            else ->{
                cloudURL = BASE_AUTH_URL_STAGGING
            }
        }

        return cloudURL

    }
}
