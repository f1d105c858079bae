/*
 * Chooses the base URL for the aggregation service. The getter first checks the sfc.server.url
 * system property and returns it unchanged if present. Otherwise it maps FlashCards.environment to
 * one of five fixed URLs and falls back to the QE URL. Both values are read on every access, so a
 * change to either takes effect on the next read, with no caching.
 */
package com.dratetia.sfcapi.net

import com.dratetia.sfcapi.FlashCards
import com.dratetia.sfcapi.FlashCardsEnvironment

object ApiEndPoints {

    private var BASE_URL_AGGREGATION_SERVICE_DEV = "https://prep-dev.company.example"
    private var BASE_URL_AGGREGATION_SERVICE_QE = "https://prep-qa.company.example"
    private var BASE_URL_AGGREGATION_SERVICE_STAGING = "https://prep-stg.company.example"
    private var BASE_URL_AGGREGATION_SERVICE_NFT = "https://prep-nft.company.example"
    private var BASE_URL_AGGREGATION_SERVICE_PRODUCTION = "https://prep.company.example"

    val baseAggregationServiceURL: String
        get() {
            System.getProperty("sfc.server.url")?.let { return it } // the stand-in server, when set
            val environment = FlashCards.environment
            if (environment == FlashCardsEnvironment.DEV) {
                return BASE_URL_AGGREGATION_SERVICE_DEV
            } else if (environment == FlashCardsEnvironment.QE) {
                return BASE_URL_AGGREGATION_SERVICE_QE
            } else if (environment == FlashCardsEnvironment.STAGING) {
                return BASE_URL_AGGREGATION_SERVICE_STAGING
            } else if (environment == FlashCardsEnvironment.NFT) {
                return BASE_URL_AGGREGATION_SERVICE_NFT
            } else if (environment == FlashCardsEnvironment.PRODUCTION) {
                return BASE_URL_AGGREGATION_SERVICE_PRODUCTION
            }

            // Reached when the environment equals none of the five constants checked above, so QE
            // is the default.
            return BASE_URL_AGGREGATION_SERVICE_QE
        }
}
