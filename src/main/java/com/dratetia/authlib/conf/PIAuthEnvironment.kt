/*
 * Backends the library can target; PIAuthLib starts with STAGING.
 */
package com.dratetia.authlib.conf

enum class PIAuthEnvironment {
    STAGING,
    PRODUCTION,
    MOCK
}
