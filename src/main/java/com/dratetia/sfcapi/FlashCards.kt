package com.dratetia.sfcapi

/**
 * Use this class to set up the environments of the Flash cards API.
 */

object FlashCards {
    /**
     * set this property to point the API to a pre-defined environment.
     */
    var environment = FlashCardsEnvironment.STAGING
    /**
     * These string environments are separate from environment, so each one has to be switched on
     * its own.
     */
    var analyticsEnvironment = "dev"
    var storeEnvironment = "Prd"
    var mpnsEnvironment = "qa"
    var firebaseConfigEnvironment = "dev"
    var fireStoreConfigEnvironment = "dev"
}
