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
    @get:JvmName("analyticsEnvironmentValue") @set:JvmName("analyticsEnvironmentValue")
    var analyticsEnvironment = "dev"
    var storeEnvironment = "Prd"
    @get:JvmName("mpnsEnvironmentValue") @set:JvmName("mpnsEnvironmentValue")
    var mpnsEnvironment = "qa"
    @get:JvmName("firebaseConfigEnvironmentValue")
    var firebaseConfigEnvironment = "dev"
    @get:JvmName("fireStoreConfigEnvironmentValue")
    var fireStoreConfigEnvironment = "dev"

    fun getAnalyticsEnvironment() = analyticsEnvironment
    fun setAnalyticsEnvironment(environment: String) { analyticsEnvironment = environment }
    fun getMpnsEnvironment() = mpnsEnvironment
    fun setMpnsEnvironment(environment: String) { mpnsEnvironment = environment }
    fun getFirebaseConfigEnvironment() = firebaseConfigEnvironment
    fun getFireStoreConfigEnvironment() = fireStoreConfigEnvironment
}
