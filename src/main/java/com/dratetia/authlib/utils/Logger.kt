/*
 * Holds one constant string, TAG, as a read-only property.
 */
package com.dratetia.authlib.utils

object Logger {
    val TAG: String = "PiAuthLib"
}
