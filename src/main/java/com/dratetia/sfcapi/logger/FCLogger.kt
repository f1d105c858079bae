/*
 * Logs error messages by printing them to standard output.
 */
package com.dratetia.sfcapi.logger

object FCLogger {
    fun logError(e: String) {
        println(e)
    }
}
