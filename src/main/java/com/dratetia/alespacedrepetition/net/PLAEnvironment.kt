package com.dratetia.alespacedrepetition.net

/**
 * Enum that determines what network environment to use
 */
enum class PLAEnvironment {
    /**
     * getSfcAggregationURL maps each constant to a host. A constant without its own branch gets
     * the QA URL.
     */
    DEV,
    QE,
    STAGING,
    NFT,
    PRODUCTION
}
