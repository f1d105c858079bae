package com.dratetia.sfcapi

/**
 * FlashCards.environment defaults to STAGING, not DEV or PRODUCTION.
 */
enum class FlashCardsEnvironment {
    /**
     * API pointed to the dev environment.
     */
    DEV,

    /**
     * API pointed to the qe environment
     */
    QE,
   /**
     * API pointed to the staging environment
     */
    STAGING,

    /**
     * API pointed to the nft environment
     */
    NFT,
  /**
     * API pointed to the prd environment
     */
    PRODUCTION,
}
