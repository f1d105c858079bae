/*
 * Integer codes 0 to 12 for the stages and outcomes of an in-app purchase, from pre-validation and
 * payment through verification to unlock or failure.
 */
package com.dratetia.sfcapi.inapp

object IABStatus {
    const val PRE_VALIDATION_IN_PROGRESS = 0
    const val PAYMENT_IN_PROGRESS = 1
    const val PAYMENT_RECEIVED = 2
    const val PAYMENT_CANCELLED = 3
    const val ALREADY_OWNED = 4
    const val PAYMENT_ERROR = 5
    const val ITEM_CONSUMED = 6
    const val VERIFICATION_IN_PROGRESS = 7
    const val INVALID_PURCHASE = 8
    const val CONTENT_UNLOCKED = 9
    const val SERVER_ERROR = 10
    const val NETWORK_ERROR = 11
    const val INVALID_PRODUCT = 12
}
