/*
 * Holds one shared string constant, TAG, in a single object.
 */
package com.dratetia.sfcapi.conf

object Conf {
    val TAG = "FLASHCARDSDK_LOG"
}
